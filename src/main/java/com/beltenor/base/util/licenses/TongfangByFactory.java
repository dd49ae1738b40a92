/*
 * Returns the same Settings.System value as C2LicenseByFactory for the identifier. When a license
 * finishes, it ignores the license ID and copies a user ID setting. It reads the key that has the
 * "getSystemProp." prefix and stores the value, through this object's context, under the key
 * without "get".
 */
package com.beltenor.base.util.licenses;

import android.content.Context;
import android.provider.Settings;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.util.LicenseBaseContext;
import com.beltenor.base.util.LicenseByFactory;

public class TongfangByFactory extends LicenseBaseContext implements LicenseByFactory {

    public TongfangByFactory(Context context) {
        super(context);
    }

    @Override
    protected boolean isRegisterSubmit() {
        return true;
    }

    @Override
    public String getMethodLicenseMethod() {

        String macAddress = null;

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
        String userIDS = "";
        try {
            userIDS =
                    Settings.System.getString(
                            null,
                            "getSystemProp.persist.sys.bestv.userid");

            // The first read uses a null resolver. Only when that read yields null is it repeated
            // with the application context from ProviderRemoteService.
            if (null == userIDS) {
                userIDS =
                        Settings.System.getString(ProviderRemoteService
                                .getAroundApplicatinContext()
                                .getContentResolver(),
                                "getSystemProp.persist.sys.bestv.userid");
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        // If the first read throws, userIDS keeps its empty string and that is stored. If the
        // first read returns null and the second returns null or throws, null is stored.
        Settings.System.putString(context.getContentResolver(),
                "SystemProp.persist.sys.bestv.userid", userIDS);

    }
}
