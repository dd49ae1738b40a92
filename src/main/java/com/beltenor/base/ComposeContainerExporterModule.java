/*
 * Serves the binder that client apps bind to and keeps the callback lists that other modules
 * deliver to; WriterThread, for one, broadcasts connection changes to mConnectionCallbacks.
 * Connect and disconnect requests become messages with what 10 and 11 on the XMPP writer's handler
 * thread. IQs and messages are packed into a Bundle under PAYLOAD, MSN_ACK and MSN_RESULT and
 * handed to the packet processor's runners on the TaskEngine. Binding and unbinding a device turn
 * its node into a DeviceAsset whose host comes from hostEntrysMap or, on a miss, from the portal,
 * and a found host is cached. initialize must run before any binder call, since every path goes
 * through providerRemoteService.
 */
package com.beltenor.base;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.appcallbacks.IConnectionCallback;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.appcallbacks.IgrsBaseMessageCallback;
import com.beltenor.base.common.BaseModule;
import com.beltenor.base.parcelable.IgrsBaseMessage;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.protocol.IQImplFilter;
import com.beltenor.base.protocol.IQImplProvider;
import com.beltenor.base.protocol.IgrsBaseIdentFilter;
import com.beltenor.base.services.callbacks.IPickupNetFriendsCallBack;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;
import com.beltenor.base.util.FilteredCallbackList;
import com.beltenor.base.wan.AccountAccessManager;
import com.beltenor.base.wan.assets.DeviceAsset;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Owns the binder that clients get and the callback lists the other modules deliver to. Binding
 * with the LAN binder's own action hands out the LAN service's binder instead.
 */
public class ComposeContainerExporterModule extends BaseModule {

	/**
	 * After a successful login, WriterThread calls onConnectionChanged(true) on each of these
	 * listeners. RemoteCallbackList drops an entry when its client process dies.
	 */
	public final RemoteCallbackList<IConnectionCallback> mConnectionCallbacks = new RemoteCallbackList<IConnectionCallback>();

	/**
	 * Each message callback is stored with an IgrsBaseIdentFilter built from the namespace and
	 * element given when it registered.
	 */
	public final FilteredCallbackList<IgrsBaseMessageCallback> mMsgCallbacks = new FilteredCallbackList<IgrsBaseMessageCallback>();

	/**
	 * Each IQ callback is paired with an IQImplFilter on its element and namespace; registering
	 * also installs an IQImplProvider for that pair.
	 */
	public final FilteredCallbackList<IgrsBaseIgrsQueryCallback> mIQCallbacks = new FilteredCallbackList<IgrsBaseIgrsQueryCallback>();

	/** Device or user node → the server domain that hosts it. */
	public final ConcurrentHashMap<String, String> hostEntrysMap = new ConcurrentHashMap<String, String>();

	public final AccountAccessManager accountAccessManager = AccountAccessManager.getInstance();

	/**
	 * Set by initialize, and used by every binder method and helper.
	 */
	private ProviderRemoteService providerRemoteService;

	/**
	 * The same setting_infos preferences WriterThread reads; they are handed to initServerConfig
	 * before a portal lookup.
	 */
	private SharedPreferences mPreferences;

	private TaskEngine taskEngine = TaskEngine.getInstance();

	public ComposeContainerExporterModule(String name) {
		super(name);
	}

	@Override
	public void initialize(ProviderRemoteService packetServer) {
		providerRemoteService = packetServer;
		mPreferences = packetServer.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// An intent whose action is the LAN service's class name gets that service's binder; any
		// other intent, or a null one, gets mBinder.
		if (intent != null && IgrsBaseExporterLanService.class.getName().equals(intent.getAction())) {
			return providerRemoteService.getIgrsBaseLanService().onBind(intent);
		}
		return mBinder;
	}

	/**
	 * The domain that hosts a node: known already, or asked of the portal.
	 */
	private String hostOf(String node) {
		String host = hostEntrysMap.get(node);
		// The portal is asked only on a cache miss and only when the server config loads;
		// otherwise host stays null.
		if (host == null && accountAccessManager.initServerConfig(mPreferences)) {
			// parseServer keeps the domain part of the full address, so a@b/c gives b.
			host = StringUtils.parseServer(accountAccessManager.queryfullHostName(node));
			// An empty or null answer is not cached, so the next call asks the portal again, and
			// this caller gets null.
			if (host != null && host.length() > 0) {
				hostEntrysMap.put(node, host);
			} else {
				host = null;
			}
		}
		return host;
	}

	private DeviceAsset assetOf(String node) {
		// The host is null when neither the cache nor the portal knows the node.
		DeviceAsset deviceAsset = new DeviceAsset(hostOf(node));
		deviceAsset.setName(node);
		return deviceAsset;
	}

	/**
	 * Only the ack Messenger is carried. WriterThread copies it into its reply, with arg1 21 on
	 * success or 23 on failure for a connect, and always 21 for a disconnect.
	 */
	private void sendToWriter(int what, Messenger ack) {
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		data.putParcelable("MSN_ACK", ack);
		msg.setData(data);
		// All these messages go to the one writer handler thread, so connects and disconnects run
		// one at a time, in the order they arrive.
		providerRemoteService.getXmppWriteWorker().mHandler.sendMessage(msg);
	}

	private final IProviderExporterService.Stub mBinder = new IProviderExporterService.Stub() {

		@Override
		public void connect(Messenger ack) throws RemoteException {
			sendToWriter(10, ack);
		}

		@Override
		public void disconnect(Messenger ack) throws RemoteException {
			sendToWriter(11, ack);
		}

		@Override
		public void sendIQ(IgrsBaseQuery query, Messenger ack, Messenger result) throws RemoteException {
			// The IQ runs on the TaskEngine pool rather than on the binder thread; the query and
			// both Messengers travel in the Message's Bundle.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putParcelable("PAYLOAD", query);
			data.putParcelable("MSN_ACK", ack);
			data.putParcelable("MSN_RESULT", result);
			msg.setData(data);
			taskEngine.submit(providerRemoteService.getFronterPacketProcesser().new IQRunner(msg));
		}

		@Override
		public void sendMessage(IgrsBaseMessage message, int networkType, Messenger ack) throws RemoteException {
			Message msg = new Message();
			// arg2 carries the network type the client chose; what and arg1 stay 0.
			msg.arg2 = networkType;
			Bundle data = new Bundle();
			data.putParcelable("PAYLOAD", message);
			data.putParcelable("MSN_ACK", ack);
			msg.setData(data);
			taskEngine.submit(providerRemoteService.getFronterPacketProcesser().new MessageRunner(msg));
		}

		@Override
		public void registerIQCallback(IgrsBaseIgrsQueryCallback callback, String element, String namespace)
				throws RemoteException {
			// Each registration adds a provider, so registering the same element and namespace
			// again replaces the earlier provider in ProviderManager. WriterThread's connect later
			// installs its own providers for some WAN namespaces, and those replace any installed
			// here.
			ProviderManager.getInstance().addIQProvider(element, namespace, new IQImplProvider());
			mIQCallbacks.register(callback, new IQImplFilter(element, namespace));
		}

		@Override
		public void registerMessageCallback(IgrsBaseMessageCallback callback, String namespace, String element)
				throws RemoteException {
			mMsgCallbacks.register(callback, new IgrsBaseIdentFilter(namespace, element));
		}

		@Override
		public void registerConnectionCallback(IConnectionCallback callback) throws RemoteException {
			mConnectionCallbacks.register(callback);
		}

		@Override
		public void registerIPickupNetFriendsCallBack(IPickupNetFriendsCallBack callback) throws RemoteException {
			// A null callback is ignored rather than passed on.
			if (callback != null) {
				providerRemoteService.getXmppWriteWorker().assetsEntityManager.registerProxyIPickupNetFriendsCallBack(callback);
			}
		}

		@Override
		public boolean isLanNetWorkConnecting() throws RemoteException {
			// True only while the LAN check flag is set and the LAN service is running.
			return providerRemoteService.getControlVarriableManger().isLanCheckConnect()
					&& providerRemoteService.getIgrsBaseLanService().isRunning();
		}

		@Override
		public List<ContentValues> getNetFriendsList() throws RemoteException {
			ConcurrentHashMap<String, ContentValues> entries = providerRemoteService.getXmppWriteWorker().assetsEntityManager
					.getRosterEntrysMap();
			// Returns a copy of the roster values; a missing map gives an empty list, never null.
			return entries == null ? new ArrayList<ContentValues>() : new ArrayList<ContentValues>(entries.values());
		}

		@Override
		public void userBindDevice(final String deviceNode, final String verifyCode, final Messenger reply)
				throws RemoteException {
			// The bind waits up to 30 s for the device's answer, so it runs off the binder thread.
			taskEngine.submit(new Runnable() {
				public void run() {
					DeviceAsset deviceAsset = assetOf(deviceNode);
					// The verify code travels on the asset to bindFronterDevice, which answers
					// through reply.
					deviceAsset.setVerifyCode(verifyCode);
					providerRemoteService.getXmppWriteWorker().assetsEntityManager.bindFronterDevice(deviceAsset, reply);
				}
			});
		}

		@Override
		public void userUnBindDevice(final String deviceNode, String unused, final Messenger reply)
				throws RemoteException {
			taskEngine.submit(new Runnable() {
				public void run() {
					Message msgReply = new Message();
					// The reply uses what 34. arg1 starts at 2000 and is set to 2001 when removal
					// throws an XMPPException; the same message is also passed to
					// removeUserOrDevice.
					msgReply.what = 34;
					msgReply.arg1 = 2000;
					try {
						providerRemoteService.getXmppWriteWorker().assetsEntityManager.removeUserOrDevice(assetOf(deviceNode),
								msgReply);
					} catch (XMPPException e) {
						msgReply.arg1 = 2001;
					}
					try {
						// Without a reply Messenger the result is dropped; a RemoteException from
						// a dead client is only printed.
						if (reply != null) {
							reply.send(msgReply);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
		}
	};
}
