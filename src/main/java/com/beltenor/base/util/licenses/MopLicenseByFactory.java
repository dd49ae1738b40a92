/*
 * Returns the MAC address from WifiManager's current connection info as the license identifier.
 * Finishing a license does nothing.
 */
package com.beltenor.base.util.licenses;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.beltenor.base.util.LicenseBaseContext;
import com.beltenor.base.util.LicenseByFactory;

public class MopLicenseByFactory extends LicenseBaseContext implements LicenseByFactory {

    public MopLicenseByFactory(Context content) {
        super(content);
    }

    @Override
    protected boolean isRegisterSubmit() {
        return true;
    }

    @Override
    public String getMethodLicenseMethod() {
        String macAddress = null;
        // Any failure, such as a null WifiManager or connection info, is caught and logged, and
        // the method then returns null.
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddress = info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    @Override
    public void endActionOver(String licenseID) {
    }
}
