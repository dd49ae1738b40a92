/*
 * Supplies a license strategy that reports no device identifier and, when it is given a non-null
 * license ID, forwards that ID to the system in a broadcast with the "license" extra. It sends the
 * broadcast through the context kept by LicenseBaseContext.
 */
package com.beltenor.base.util.licenses;

import android.content.Context;
import android.content.Intent;

import com.beltenor.base.util.LicenseBaseContext;
import com.beltenor.base.util.LicenseByFactory;

public class BoeLicenseByFactory extends LicenseBaseContext implements LicenseByFactory {

    public BoeLicenseByFactory(Context context) {
        super(context);
    }

    @Override
    protected boolean isRegisterSubmit() {
        // Returns true, whereas DemoLicenceFacotory returns false here.
        return true;
    }

    @Override
    public String getMethodLicenseMethod() {
        // No identifier is read here, so this method always returns null.
        return null;
    }

    @Override
    public void endActionOver(String licenseID) {
        if (null != licenseID) {
            // hand the license over to the system so it can be burned into the device
            Intent intent = new Intent();
            intent.setAction("com.amlogic.BURN_IGRS_LICENSE");
            intent.putExtra("license", licenseID);
            context.sendBroadcast(intent);
        }
    }
}
