/*
 * Declares device operations: renaming or relocating a device by id, listing devices and reading
 * device info, binding or unbinding a user, requesting a verify code, and managing device
 * listeners.
 */
package com.beltenor.base.android;

import com.beltenor.base.android.listener.IgrsDeviceListener;

/**
 * Igrs 设备相关接口方法
 * IgrsDevice
 *
 */
public interface IgrsDevice
{
    public int igrs_Modify_DeviceName(String deviceId, String deviceName);

    public void igrs_Modify_DeviceLocation(String deviceId, String deviceLocation);

    /**
     * The list and info queries take no arguments and return void. Only igrs_Get_Local_DeviceId
     * among these getters hands back data directly.
     */
    public void igrs_Get_Device_List();

    public void igrs_Get_Device_Info();

    public void igrs_User_Bind_Device(String userName, String password);

    public void igrs_User_UnBind_Device(String userName, String deviceId);

    public String igrs_Get_Local_DeviceId();

    public void addIgrsDeviceListener(IgrsDeviceListener igrsDeviceListener);

    public void removeIgrsDeviceListener(IgrsDeviceListener igrsDeviceListener);
    
    public int igrs_GetVerifyCode(String info);
}
