/*
 * Defines a Binder interface for a LAN service together with both ends of its marshalling. The
 * service subclasses Stub, whose onTransact unpacks each incoming Parcel by transaction code and
 * calls the matching abstract method. Clients get a Proxy that packs the arguments into a Parcel,
 * calls transact on the remote binder and reads back the reply. For every code, both sides must
 * write and read fields in exactly the same order, with an int 1/0 presence flag ahead of each
 * nullable Parcelable. asInterface hands back the local object when it is in the same process, so
 * those callers skip marshalling.
 */
package com.beltenor.base.services.lantransfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.lan.IgrsLanInfo;
import com.beltenor.base.parcelable.LanReferenceCmdInfoBean;
import com.beltenor.base.parcelable.LanReferenceCommonInfoBean;
import com.beltenor.base.services.callbacks.IFetchLanFriendsListCallback;
import com.beltenor.base.services.callbacks.IFetchMultimediaResourceCallback;
import com.beltenor.base.services.commend.CommonInfoRecommendBean;

import java.util.List;
import java.util.Map;

public interface IgrsBaseExporterLanService extends IInterface{

	/**
	 * Server-side base: the service extends this and implements the interface methods, which
	 * onTransact then invokes on a binder thread for remote callers.
	 */
	public static abstract class Stub extends Binder implements IgrsBaseExporterLanService{
		/**
		 * Interface token that every Proxy call writes first and that enforceInterface checks in
		 * onTransact; a mismatch makes the stub throw SecurityException, so both ends must use the
		 * same string.
		 */
		private static final String DESCRIPTOR = "com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService";
		/**
		 * Transaction codes are shared by Stub and Proxy and form the wire protocol, so both ends
		 * must be built with the same numbers; code 1 equals IBinder.FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_getLocalLanInfo = 1;
		static final int TRANSACTION_getFriendsList = 2;
		static final int TRANSACTION_sendLanCommonMessage = 3;
		static final int TRANSACTION_sendLanCmdMessage = 4;
		static final int TRANSACTION_sendLanDevicePlayerMessage = 5;
		static final int TRANSACTION_registerIFetchLanFriendsListCallback = 6;
		static final int TRANSACTION_unregisterIFetchLanFriendsListCallback = 7;
		static final int TRANSACTION_getLocalResourceList = 8;
		static final int TRANSACTION_requestMultimediaResourceList = 9;
		
		public Stub(){
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// can return it directly inside the same process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns null for a null binder, and the binder's own object when it is local and
		 * implements this interface; otherwise it wraps the binder in a new Proxy on every call.
		 */
		public static IgrsBaseExporterLanService asInterface(IBinder iBinder){
			if(iBinder == null)
				return null;
			IInterface iface = iBinder.queryLocalInterface(DESCRIPTOR);
			if(iface != null && (iface instanceof IgrsBaseExporterLanService)){
				return (IgrsBaseExporterLanService)iface;
			}else{
				return new Proxy(iBinder);
			}
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch(code){
			// The framework's descriptor query; answering with DESCRIPTOR lets the binder report
			// which interface it serves.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getLocalLanInfo:
				data.enforceInterface(DESCRIPTOR);
				IgrsLanInfo lanInfo = getLocalLanInfo();
				// writeNoException must come before the payload, because Proxy calls readException
				// before it reads anything else; a null result is sent as a lone 0 flag, otherwise
				// as 1 followed by the object.
				reply.writeNoException();
				if(lanInfo != null){
					reply.writeInt(1);
					// The flag tells the object it is being written as a return value, so types
					// that support it may release resources.
					lanInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}else{
					reply.writeInt(0);
				}
				return true;
			case TRANSACTION_getFriendsList:
				data.enforceInterface(DESCRIPTOR);
				List<IgrsLanInfo> list = getFriendsList();
				reply.writeNoException();
				// writeTypedList writes a count, -1 for a null list, and then each element;
				// Proxy's createTypedArrayList turns -1 back into null and 0 into an empty list.
				reply.writeTypedList(list);
				return true;
			case TRANSACTION_sendLanCommonMessage:
				data.enforceInterface(DESCRIPTOR);
				LanReferenceCommonInfoBean bean = null;
				// The bean's flag and fields must be read before the Messenger's flag, matching
				// the order Proxy writes them; a 0 flag leaves the argument null.
				if(data.readInt() != 0){
					bean = LanReferenceCommonInfoBean.CREATOR.createFromParcel(data);
				}
				Messenger msger = null;
				if(data.readInt() != 0){
					msger = Messenger.CREATOR.createFromParcel(data);
				}
				// The int returned by the implementation follows the exception header, and Proxy
				// reads it as the call's result.
				int result = sendLanCommonMessage(bean, msger);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case TRANSACTION_sendLanCmdMessage:
				data.enforceInterface(DESCRIPTOR);
				LanReferenceCmdInfoBean cmdBean = null;
				if(data.readInt() != 0){
					cmdBean = LanReferenceCmdInfoBean.CREATOR.createFromParcel(data);
				}
				// Reuses locals declared in earlier cases, since all cases share the switch's
				// scope.
				msger = null;
				if(data.readInt() != 0){
					msger = Messenger.CREATOR.createFromParcel(data);
				}
				result = sendLanCmdMessage(cmdBean, msger);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case TRANSACTION_sendLanDevicePlayerMessage:
				data.enforceInterface(DESCRIPTOR);
				CommonInfoRecommendBean messageBean = null;
				if(data.readInt() != 0){
					messageBean = CommonInfoRecommendBean.CREATOR.createFromParcel(data);
				}
				msger = null;
				if(data.readInt() != 0){
					msger = Messenger.CREATOR.createFromParcel(data);
				}
				// Nothing is written after the exception header, matching the Proxy, which reads
				// no value for this call.
				sendLanDevicePlayerMessage(messageBean, msger);
				reply.writeNoException();
				return true;
			case TRANSACTION_registerIFetchLanFriendsListCallback:
				data.enforceInterface(DESCRIPTOR);
				// The callback arrives as a binder; asInterface turns it into a local object or a
				// Proxy back to the caller, and a null binder becomes null.
				IFetchLanFriendsListCallback callback = IFetchLanFriendsListCallback.Stub.asInterface(data.readStrongBinder());
				String applicationID = data.readString();
				this.registerIFetchLanFriendsListCallback(callback, applicationID);
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterIFetchLanFriendsListCallback:
				data.enforceInterface(DESCRIPTOR);
				callback = IFetchLanFriendsListCallback.Stub.asInterface(data.readStrongBinder());
				applicationID = data.readString();
				this.unregisterIFetchLanFriendsListCallback(callback, applicationID);
				reply.writeNoException();
				return true;
			case TRANSACTION_getLocalResourceList:
				data.enforceInterface(DESCRIPTOR);
				// Three ints read in the order Proxy writes them (start, page size, type); reading
				// them out of order would silently swap the values.
				int nbegin = data.readInt();
				int npageSize = data.readInt();
				int ntype = data.readInt();
				List<ResourceInfo> listResource = getLocalResourceList(nbegin, npageSize, ntype);
				reply.writeNoException();
				reply.writeTypedList(listResource);
				return true;
			case TRANSACTION_requestMultimediaResourceList:
				data.enforceInterface(DESCRIPTOR);
				String deviceID = data.readString();
				IFetchMultimediaResourceCallback mcallBack = IFetchMultimediaResourceCallback.Stub.asInterface(data.readStrongBinder());
				// readHashMap needs a class loader to rebuild any Parcelable values in the map;
				// this uses the loader that loaded the stub class.
				ClassLoader classLoader = this.getClass().getClassLoader();
				Map conditons = data.readHashMap(classLoader);
				requestMultimediaResourceList(deviceID, mcallBack, conditons);
				reply.writeNoException();
				return true;
			}
			// Unknown codes go to Binder's default handling, which returns false for codes it does
			// not recognise.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation that asInterface returns for a binder in another process;
		 * each method mirrors one onTransact case.
		 */
		private static class Proxy implements IgrsBaseExporterLanService{
			/**
			 * Every call is a synchronous transact with flags 0, so the calling thread blocks
			 * until the service replies.
			 */
			private IBinder mRemote;
			Proxy(IBinder iBinder){
				mRemote = iBinder;
			}
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			/**
			 * Not part of the interface; it returns the same token the Stub checks.
			 */
			public String getInterfaceDescriptor(){
				return DESCRIPTOR;
			}
			
			@Override
			public IgrsLanInfo getLocalLanInfo() throws RemoteException {
				// Parcels come from the framework's pool, and the finally block returns them with
				// recycle even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
	            IgrsLanInfo result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
	                mRemote.transact(Stub.TRANSACTION_getLocalLanInfo, data, reply, 0);
	                // Rethrows any exception the stub wrote in place of writeNoException, before
	                // any payload is read.
	                reply.readException();
	                // A 0 flag means the service returned null.
	                if (0 != reply.readInt()) {
	                	result = IgrsLanInfo.CREATOR
	                            .createFromParcel(reply);
	                } else {
	                	result = null;
	                }
				}finally{
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public List<IgrsLanInfo> getFriendsList() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List<IgrsLanInfo> result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getFriendsList, data, reply, 0);
					reply.readException();
					result = reply.createTypedArrayList(IgrsLanInfo.CREATOR);
				}finally{
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int sendLanCommonMessage(LanReferenceCommonInfoBean commonInfo,
					Messenger toMessenger) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					// Flag 1 followed by the bean's fields, or flag 0 alone for null; Stub reads
					// them back in this order.
					if(commonInfo != null){
						data.writeInt(1);
						commonInfo.writeToParcel(data, 0);
					}else{
						data.writeInt(0);
					}
					if(toMessenger != null){
						data.writeInt(1);
						toMessenger.writeToParcel(data, 0);
					}else{
						data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_sendLanCommonMessage, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int sendLanCmdMessage(LanReferenceCmdInfoBean cmdInfo,
					Messenger toMsg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					if(cmdInfo != null){
						data.writeInt(1);
						cmdInfo.writeToParcel(data, 0);
					}else{
						data.writeInt(0);
					}
					if(toMsg != null){
						data.writeInt(1);
						toMsg.writeToParcel(data, 0);	
					}else{
						data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_sendLanCmdMessage, data, reply, 0);
					reply.readException();
					// The status int that the service's sendLanCmdMessage returned.
					result = reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void sendLanDevicePlayerMessage(CommonInfoRecommendBean msgBean,
					Messenger toMessenger) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					if(msgBean != null){
						data.writeInt(1);
						msgBean.writeToParcel(data, 0);
					}else{
						data.writeInt(0);
					}
					if(toMessenger != null){
						data.writeInt(1);
						toMessenger.writeToParcel(data, 0);
					}else{
						data.writeInt(0);
					}
					// No value follows the exception header for this call.
					mRemote.transact(Stub.TRANSACTION_sendLanDevicePlayerMessage, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void registerIFetchLanFriendsListCallback(
					IFetchLanFriendsListCallback callback,
					String applicationID) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, and the stub turns it back into
					// null.
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					data.writeString(applicationID);
					mRemote.transact(Stub.TRANSACTION_registerIFetchLanFriendsListCallback, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unregisterIFetchLanFriendsListCallback(
					IFetchLanFriendsListCallback callback,
					String applicationID) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					data.writeString(applicationID);
					mRemote.transact(Stub.TRANSACTION_unregisterIFetchLanFriendsListCallback, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public List<ResourceInfo> getLocalResourceList(int nbegin,
					int npageSize, int ntype) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List<ResourceInfo> result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					// Written in the same order Stub reads them; swapping any two would silently
					// mix up the paging and type values.
					data.writeInt(nbegin);
					data.writeInt(npageSize);
					data.writeInt(ntype);
					mRemote.transact(Stub.TRANSACTION_getLocalResourceList, data, reply, 0);
					reply.readException();
					result = reply.createTypedArrayList(ResourceInfo.CREATOR);
				}finally{
					reply.recycle();
					data.recycle();
				}
				return result;
			}
			
			@Override
			public void requestMultimediaResourceList(String deviceID,
					IFetchMultimediaResourceCallback callBack,
					Map condition) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(deviceID);
					data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
					// writeMap writes each key and value with writeValue, so any type Parcel
					// cannot write makes this throw at runtime.
					data.writeMap(condition);
					mRemote.transact(Stub.TRANSACTION_requestMultimediaResourceList, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}	
			
		}
	}
	
	/**
	 * Returns null when the service has no info, carried over the wire as a 0 flag.
	 */
	public IgrsLanInfo getLocalLanInfo() throws RemoteException;
	
	/**
	 * May be null if the service returns a null list, since that is sent as count -1.
	 */
	public List<IgrsLanInfo> getFriendsList() throws RemoteException;
	
	/** 发送局域网通用消息 */
	public int sendLanCommonMessage(LanReferenceCommonInfoBean commonInfo,Messenger toMessenger) throws RemoteException;

	/** 发送局域网命令消息 */
	public int sendLanCmdMessage(LanReferenceCmdInfoBean cmdInfo,Messenger toMsg) throws RemoteException;
	
	/** 发送点播信息 */
	public void sendLanDevicePlayerMessage(CommonInfoRecommendBean msgBean,Messenger toMessenger)  throws RemoteException;
	
	/** 注册好友列表回调事件 */
	public void registerIFetchLanFriendsListCallback(IFetchLanFriendsListCallback callback,String applicationID) throws RemoteException;
	
	/** 反注册好友列表回调事件 */
	public void unregisterIFetchLanFriendsListCallback(IFetchLanFriendsListCallback callback,String applicationID) throws RemoteException;
	
	/** 取局域网本地 资源清单 */
	public List<ResourceInfo> getLocalResourceList(int nbegin,int npageSize,int ntype)throws RemoteException;
	
	/** 取资源清单 */
	public void requestMultimediaResourceList(String deviceID,
			IFetchMultimediaResourceCallback callBack,Map condition)throws RemoteException;	

}
