/*
 * Acts as a stub strategy: isRegisterSubmit returns false, the identifier is always null, and the
 * finished license ID is ignored.
 */
package com.beltenor.base.util.licenses;

import android.content.Context;

import com.beltenor.base.util.LicenseBaseContext;
import com.beltenor.base.util.LicenseByFactory;

public class DemoLicenceFacotory extends LicenseBaseContext implements LicenseByFactory {

    public DemoLicenceFacotory(Context context) {
        super(context);
    }

    @Override
    protected boolean isRegisterSubmit() {
        return false;
    }

    @Override
    public String getMethodLicenseMethod() {
        return null;
    }

    @Override
    public void endActionOver(String licenseID) {
    }
}
