/*
 * Defines a Binder interface for subscribing and unsubscribing a callback to a node on a pubsub
 * device, with the Stub and Proxy pair used for Android IPC. A client calls asInterface on an
 * IBinder. In the same process it gets the Stub implementation itself; otherwise it gets a Proxy
 * that writes the interface token, the callback binder and two strings into a Parcel and
 * transacts. On the service side, onTransact checks the token, reads the values in the same order
 * and calls the Stub's own subscribe or unsubscribe.
 */
package com.beltenor.base.services.pubsub;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPubSubService extends IInterface {
	public abstract class Stub extends Binder implements IPubSubService {
		/**
		 * The Proxy writes this token and enforceInterface checks it, so both sides must agree on
		 * it exactly. It is also the reply to INTERFACE_TRANSACTION.
		 */
		private static final String DESCRIPTOR = "com.beltenor.base.services.pubsub.IPubSubService";
		/**
		 * Proxy and onTransact share these codes; a code changed on one side only falls through to
		 * super.onTransact on the other.
		 */
		static final int TRANSACTION_subscribe = 1;
		static final int TRANSACTION_unsubscribe = 2;
		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
			// return it directly, with no Proxy.
			attachInterface(this, DESCRIPTOR);
		}

		public static com.beltenor.base.services.pubsub.IPubSubService asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.beltenor.base.services.pubsub.IPubSubService))) {
				return ((com.beltenor.base.services.pubsub.IPubSubService) iin);
			}
			// When there is no local implementation, the binder is wrapped so that each call is
			// marshalled through transact.
			return new com.beltenor.base.services.pubsub.IPubSubService.Stub.Proxy(
					obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@SuppressWarnings("static-access")
		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_subscribe: {
				data.enforceInterface(DESCRIPTOR);
				// The reads must mirror the Proxy's write order: callback binder first, then
				// pubsubDeviceJID, then node.
				com.beltenor.base.services.callbacks.ISubscribeCallback _arg0;
				_arg0 = com.beltenor.base.services.callbacks.ISubscribeCallback.Stub
						.asInterface(data.readStrongBinder());
				java.lang.String _arg1;
				_arg1 = data.readString();
				java.lang.String _arg2;
				_arg2 = data.readString();
				this.subscribe(_arg0, _arg1, _arg2);
				// Writing no exception lets the Proxy's readException return normally.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unsubscribe: {
				data.enforceInterface(DESCRIPTOR);
				com.beltenor.base.services.callbacks.ISubscribeCallback _arg0;
				_arg0 = com.beltenor.base.services.callbacks.ISubscribeCallback.Stub
						.asInterface(data.readStrongBinder());
				java.lang.String _arg1;
				_arg1 = data.readString();
				java.lang.String _arg2;
				_arg2 = data.readString();
				this.unsubscribe(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements
				com.beltenor.base.services.pubsub.IPubSubService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void subscribe(
					com.beltenor.base.services.callbacks.ISubscribeCallback sc,
					java.lang.String pubsubDeviceJID, java.lang.String node)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder.
					_data.writeStrongBinder((((sc != null)) ? (sc.asBinder())
							: (null)));
					_data.writeString(pubsubDeviceJID);
					_data.writeString(node);
					mRemote.transact(Stub.TRANSACTION_subscribe, _data, _reply,
							0);
					// Any exception the service recorded in the reply is rethrown here on the
					// caller's side.
					_reply.readException();
				} finally {
					// Both pooled parcels are recycled in finally, even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unsubscribe(
					com.beltenor.base.services.callbacks.ISubscribeCallback sc,
					java.lang.String pubsubDeviceJID, java.lang.String node)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((sc != null)) ? (sc.asBinder())
							: (null)));
					_data.writeString(pubsubDeviceJID);
					_data.writeString(node);
					mRemote.transact(
							Stub.TRANSACTION_unsubscribe, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void subscribe(
			com.beltenor.base.services.callbacks.ISubscribeCallback sc,
			java.lang.String pubsubDeviceJID, java.lang.String node)
			throws android.os.RemoteException;

	public void unsubscribe(
			com.beltenor.base.services.callbacks.ISubscribeCallback sc,
			java.lang.String pubsubDeviceJID, java.lang.String node)
			throws android.os.RemoteException;

}
