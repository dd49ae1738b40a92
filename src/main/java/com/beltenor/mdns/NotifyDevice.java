/*
 * Defines the Binder interface that a device-list service exposes across processes. On the client
 * side, Proxy packs each call into a Parcel that starts with the interface token. It sends the
 * Parcel with transact and a per-method code, then reads the exception header and the result. On
 * the server side, Stub.onTransact checks the token, dispatches by code to the implementing
 * object, and writes the reply in the order the Proxy reads it. asInterface returns the local Stub
 * when caller and service share a process and otherwise wraps the remote binder in a Proxy.
 */
package com.beltenor.mdns;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface NotifyDevice extends IInterface {
	public List<DeviceInfo> getCurrentDeviceList() throws RemoteException;
	public void registerCallBack(DeivceMsgCallBack callback) throws RemoteException;
	public void unregisterCallBack(DeivceMsgCallBack callback) throws RemoteException;
	public boolean isServiceRunning() throws RemoteException;
	public void setCurrentOffline() throws RemoteException;

	abstract class Stub extends Binder implements NotifyDevice {
		 
		/**
		 * Both ends must use this exact string: the Proxy writes it as the token, and
		 * enforceInterface on the Stub side rejects any parcel whose token differs.
		 */
		private static final String DESCRIPTOR = "com.beltenor.mdns.NotifyDevice";

		/**
		 * These codes form the wire contract between the two sides, each an offset from
		 * FIRST_CALL_TRANSACTION. For example, +3 runs isServiceRunning, so renumbering changes
		 * which method an already-built caller reaches.
		 */
		static final int TRANSACTION_getCurrentDeviceList = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_registerCallBack = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_unregisterCallBack = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_isServiceRunning = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_setCurrentOffline = (IBinder.FIRST_CALL_TRANSACTION + 4);

		public Stub() {
			// Registering the descriptor here is what lets queryLocalInterface(DESCRIPTOR) hand
			// back this same object to callers inside the process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static NotifyDevice asInterface(IBinder obj) {
			if (obj == null){
				return null;
			}
			// A non-null result means the service lives in this process, so its methods are called
			// directly without parcelling. A remote binder yields null and gets wrapped in a
			// Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof NotifyDevice ){
				return (NotifyDevice) iin;
			}
			return new Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// This is the framework's descriptor query, so it replies without checking any
			// interface token.
			case INTERFACE_TRANSACTION: {
				reply. writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getCurrentDeviceList: {
				data.enforceInterface(DESCRIPTOR);
				List<DeviceInfo> _result = this.getCurrentDeviceList();
				reply.writeNoException();
				// The exception header is written first and the list second, which matches the
				// Proxy's readException followed by createTypedArrayList.
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_registerCallBack: {
				data.enforceInterface(DESCRIPTOR);
				DeivceMsgCallBack _arg0;
				// The callback crosses the process boundary as a binder and is rewrapped here, so
				// the implementation receives a DeivceMsgCallBack it can call back through.
				_arg0 = DeivceMsgCallBack.Stub.asInterface(data .readStrongBinder());
				this.registerCallBack(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallBack: {
				data.enforceInterface(DESCRIPTOR);
				DeivceMsgCallBack _arg0;
				_arg0 = DeivceMsgCallBack.Stub.asInterface(data .readStrongBinder());
				this.unregisterCallBack(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isServiceRunning: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isServiceRunning();
				reply.writeNoException();
				// The boolean goes over the wire as an int, 1 or 0, and the Proxy treats any
				// non-zero value as true.
				reply.writeInt(((_result) ? 1 : 0));
				return true;
			}
			case TRANSACTION_setCurrentOffline:
				data.enforceInterface(DESCRIPTOR);
				this.setCurrentOffline();
				reply.writeNoException();
				return true;
			default:
				break;
			}
			// Codes not handled above fall through to Binder.onTransact, which serves framework
			// codes and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements NotifyDevice{
			/**
			 * The remote service's binder handle; every proxied call goes through its transact.
			 */
			private IBinder mRemote;
			
			Proxy(IBinder remote){
				mRemote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			@Override
			public List<DeviceInfo> getCurrentDeviceList() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<DeviceInfo> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCurrentDeviceList, _data, _reply, 0);
					// This rethrows any exception the service wrote into the reply, before any
					// result is read.
					_reply.readException();
					// A new list is built through DeviceInfo.CREATOR; a null list written by the
					// Stub comes back as null.
					_result = _reply.createTypedArrayList(DeviceInfo.CREATOR);
				} finally {
					// The finally block returns both parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void registerCallBack(DeivceMsgCallBack callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder instead of failing on asBinder.
					_data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					// Flags 0 make this a blocking call that waits for the Stub to fill _reply.
					mRemote.transact(Stub.TRANSACTION_registerCallBack, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallBack(DeivceMsgCallBack callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_unregisterCallBack, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isServiceRunning() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isServiceRunning, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
			} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setCurrentOffline() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_setCurrentOffline, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
		}
	}
}
