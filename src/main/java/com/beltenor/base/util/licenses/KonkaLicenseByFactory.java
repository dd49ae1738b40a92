/*
 * Binds two remote services on construction, then waits one second so their connection callbacks
 * can store the interfaces in fields. getMethodLicenseMethod asks the user-info interface for a
 * serial. When the auth connection comes up authenticated, it copies the profile user ID into
 * Settings.System. endActionOver releases both bindings, so call it after every identifier lookup.
 */
package com.beltenor.base.util.licenses;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.bestv.ott.online.auth.IBesTVAuthService;
import com.beltenor.base.util.LicenseBaseContext;
import com.beltenor.base.util.LicenseByFactory;
import com.konka.passport.service.UserInfo;

public class KonkaLicenseByFactory extends LicenseBaseContext implements LicenseByFactory {

    /**
     * conn's callbacks set this on connect and clear it on disconnect. It stays null until binding
     * completes.
     */
    private UserInfo iPerson;
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public synchronized void onServiceConnected(ComponentName name, IBinder service) {
            iPerson = UserInfo.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iPerson = null;
        }
    };
    private IBesTVAuthService ibesTVAuthService;
    private ServiceConnection bestvConn = new ServiceConnection() {
        @Override
        public synchronized void onServiceConnected(ComponentName name, IBinder service) {
            ibesTVAuthService = IBesTVAuthService.Stub.asInterface(service);
            try {
                // The user ID is written only when the service reports successful authentication;
                // otherwise the setting is left untouched.
                if(ibesTVAuthService.ifAuthOK()) {
                    String userId = ibesTVAuthService.getProfile("userid");

                    // A missing profile value is stored as an empty string, not null.
                    if(userId == null)
                        userId = "";

                    Settings.System.putString(context.getContentResolver(), "SystemProp.persist.sys.bestv.userid", userId);

                    Log.e("KonkaLicenseByFactory", userId);
                }
            }catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("KonkaLicenseByFactory", e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ibesTVAuthService = null;
        }
    };

    private String serial;

    public KonkaLicenseByFactory(Context content) {
        super(content);
        bindKonka();
    }

    @Override
    protected boolean isRegisterSubmit() {
        return true;
    }

    private void bindKonka() {
        Intent intent = new Intent();
        intent.setAction("com.konka.passport.service.USERINFO_SERVICE");
        try {
            // Both bindings share one try block, so if the first call throws, the second is never
            // attempted and the exception is only logged.
            context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            context.bindService(new Intent("com.bestv.ott.BesTVAuthService"), bestvConn, Context.BIND_AUTO_CREATE);

            // give the services time to connect
            Thread.sleep(1000);

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("KonkaLicenseByFactory", e.getMessage());
        }

    }

    @Override
    public String getMethodLicenseMethod() {
        // If the interface is not connected yet, or the remote call throws, the serial from an
        // earlier call is returned, which is null the first time.
        if (null != iPerson) {
            try {
                serial = iPerson.GetSerial();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return serial;
    }

    @Override
    public void endActionOver(String licenseID) {
        // Unbinds both connections whatever licenseID holds. Call it once per instance: Android
        // rejects unbinding a connection that is no longer registered.
        context.unbindService(bestvConn);
        context.unbindService(conn);
    }
}
