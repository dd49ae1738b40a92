// Stands in for the AIDL interface of the BesTV OTT app (service action
// com.bestv.ott.BesTVAuthService), which cannot be had. Hand-written with only the members
// KonkaLicenseByFactory calls; the transaction codes are not known to match the real ones.
package com.bestv.ott.online.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBesTVAuthService extends IInterface {

	boolean ifAuthOK() throws RemoteException;

	String getProfile(String key) throws RemoteException;

	/**
	 * This Stub does not override onTransact, so an instance served to another process answers
	 * neither call. An AIDL-generated Stub, by contrast, dispatches each transaction code to its
	 * method.
	 */
	public abstract class Stub extends Binder implements IBesTVAuthService {
		private static final String DESCRIPTOR = "com.bestv.ott.online.auth.IBesTVAuthService";
		static final int TRANSACTION_ifAuthOK = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getProfile = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IBesTVAuthService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IBesTVAuthService) {
				return (IBesTVAuthService) iin;
			}
			return new IBesTVAuthService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements IBesTVAuthService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean ifAuthOK() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_ifAuthOK, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getProfile(String key) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					mRemote.transact(Stub.TRANSACTION_getProfile, _data, _reply, 0);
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
