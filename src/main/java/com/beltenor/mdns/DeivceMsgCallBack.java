/*
 * Binder interface through which the discovery service pushes device events to bound clients:
 * newNotifyMsg with a DeviceInfo and an event type, and exitWithErro with an error number. A
 * sender holds a Proxy that writes the arguments into a Parcel; the receiver's Stub subclass reads
 * them back in onTransact in the same order and dispatches to its own implementation. Both calls
 * are one-way, so the sender does not wait and gets no reply.
 */
package com.beltenor.mdns;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeivceMsgCallBack extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements DeivceMsgCallBack {

        private static final String DESCRIPTOR = "com.beltenor.mdns.DeivceMsgCallBack";

        /** Construct the stub at attach it to the interface. */
        public Stub(){
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an DeivceMsgCallBack interface,
         * generating a proxy if needed.
         */
        public static DeivceMsgCallBack asInterface(IBinder obj){
            if ((obj == null)) {
                return null;
            }
            // Returns the local object directly when the binder lives in this process, avoiding
            // marshalling; otherwise wraps the remote binder in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DeivceMsgCallBack))) {
                return ((DeivceMsgCallBack) iin);
            }
            return new DeivceMsgCallBack.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder(){
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException{
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_newNotifyMsg: {
                    // Rejects a parcel whose interface token does not match DESCRIPTOR, pairing
                    // with writeInterfaceToken in the Proxy.
                    data.enforceInterface(DESCRIPTOR);
                    DeviceInfo _arg0;
                    // A leading int of 1 means a DeviceInfo follows and 0 means null, mirroring
                    // the flag the Proxy writes.
                    if ((0 != data.readInt())) {
                        _arg0 = DeviceInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _arg1;
                    _arg1 = data.readInt();
                    this.newNotifyMsg(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_exitWithErro: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.exitWithErro(_arg0);
                    return true;
                }
            }
            // Unknown transaction codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements DeivceMsgCallBack {

            private IBinder mRemote;

            Proxy(IBinder remote){
                mRemote = remote;
            }

            @Override
            public IBinder asBinder(){
                return mRemote;
            }

            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }

            /** 新状态回调通知该函数为非阻塞函数 */
            @Override
            public void newNotifyMsg(DeviceInfo info, int type) throws RemoteException{
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(type);
                    // FLAG_ONEWAY with a null reply parcel returns once the data is sent; the
                    // receiver's outcome and exceptions are not reported back.
                    mRemote.transact(Stub.TRANSACTION_newNotifyMsg, _data, null,
                        IBinder.FLAG_ONEWAY);
                }finally {
                    // Recycled in finally so the pooled parcel is returned even when transact
                    // throws.
                    _data.recycle();
                }
            }

            /** 异常退出回调 */
            @Override
            public void exitWithErro(int errorNo) throws RemoteException{
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorNo);
                    mRemote.transact(Stub.TRANSACTION_exitWithErro, _data, null,
                        IBinder.FLAG_ONEWAY);
                }finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Proxy sends and Stub dispatches on these two codes, counted up from
         * FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_newNotifyMsg = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_exitWithErro = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /** 新状态回调通知该函数为非阻塞函数 */
    public void newNotifyMsg(DeviceInfo info, int type) throws RemoteException;

    /** 异常退出回调 */
    public void exitWithErro(int errorNo) throws RemoteException;
}
