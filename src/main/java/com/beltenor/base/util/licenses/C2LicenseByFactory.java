/*
 * Reads an identifier string from Settings.System under a fixed key and returns it as the license
 * identifier. Finishing a license does nothing, and nothing is cached between calls.
 */
package com.beltenor.base.util.licenses;

import android.content.Context;
import android.provider.Settings;

import com.beltenor.base.util.LicenseBaseContext;
import com.beltenor.base.util.LicenseByFactory;

public class C2LicenseByFactory extends LicenseBaseContext implements LicenseByFactory {

    public C2LicenseByFactory(Context context) {
        super(context);
    }

    @Override
    protected boolean isRegisterSubmit() {
        return true;
    }

    @Override
    public String getMethodLicenseMethod() {

        String macAddress = null;

        // The lookup passes a null ContentResolver. If it raises a NullPointerException, the
        // exception is caught and logged and the method returns null.
        try {
            macAddress =
                    Settings.System.getString(null,
                            "ro.ubootenv.varible.prefix.ethaddr");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return macAddress;
    }

    @Override
    public void endActionOver(String licenseID) {
    }

}
