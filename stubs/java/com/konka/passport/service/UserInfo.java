// Stands in for the AIDL interface of the Konka passport app (service action
// com.konka.passport.service.USERINFO_SERVICE), which cannot be had. Hand-written with only the
// members KonkaLicenseByFactory calls; the transaction code is not known to match the real one.
package com.konka.passport.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UserInfo extends IInterface {

	String GetSerial() throws RemoteException;

	public abstract class Stub extends Binder implements UserInfo {
		private static final String DESCRIPTOR = "com.konka.passport.service.UserInfo";
		static final int TRANSACTION_GetSerial = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static UserInfo asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof UserInfo) {
				return (UserInfo) iin;
			}
			return new UserInfo.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements UserInfo {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public String GetSerial() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_GetSerial, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
