/*
 * Mutable holder pairing a DeviceAsset with a new password string; setters store values unchecked,
 * so either field may be null.
 */
package com.beltenor.base.wan.assets;

public class DeviceForm {
    private DeviceAsset device;
    private String newPassword;
    
    public DeviceAsset getDeviceAsset(){
        return device;
    }
    public void setDeviceAsset(DeviceAsset device){
        this.device = device;
    }
    public String getNewPassword(){
        return newPassword;
    }
    public void setNewPassword(String newPassword){
        this.newPassword = newPassword;
    }
}
