package com.beltenor.base.common;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.provider.PingProvider;
import com.beltenor.base.appcallbacks.IConnectionCallback;
import com.beltenor.base.protocol.MXAIdentExtensionProvider;
import com.beltenor.base.providers.devices.AirCondtionRespIQProvider;
import com.beltenor.base.providers.recommd.AutobindReplyExtensionProvider;
import com.beltenor.base.providers.recommd.CommandIQProvider;
import com.beltenor.base.providers.recommd.MultiMeadiIQProvider;
import com.beltenor.base.util.CommonModelUtil;
import com.beltenor.base.wan.AssetsEntityManager;
import com.beltenor.base.wan.InnerBasePacketListner;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.RosterDevicesPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.provider.RosterDevicesProvider;

/**
 * 持有XMPP连接：在自己的Handler线程上连接、登录（what=10）或断开（what=11），
 * 并通过ProviderRemoteService的结果Handler把结果（arg1 21成功，23失败）回给MSN_ACK。
 */
public class WriterThread extends BaseModule {

	private static String TAG = WriterThread.class.getSimpleName();

	/**
	 * The handler is replaced on every start and reStart, and is null before the first start.
	 * Senders read it when they send.
	 */
	public Handler mHandler;

	public AssetsEntityManager assetsEntityManager = AssetsEntityManager.getInstance();

	private XMPPConnection mConnection;

	private ProviderRemoteService providerRemoteService;

	private ControlVarriableManger controlVarriableManger;

	private SharedPreferences mPreferences;

	private HandlerThread handlerThread;

	public WriterThread(String name) {
		super(name);
	}

	@Override
	public void initialize(ProviderRemoteService server) {
		super.initialize(server);
		this.providerRemoteService = server;
		// Mode 0 is MODE_PRIVATE, the same file ComposeContainerExporterModule reads.
		mPreferences = providerRemoteService.getSharedPreferences(
				"setting_infos", 0);
		controlVarriableManger = providerRemoteService.getControlVarriableManger();

		ProviderManager pm = ProviderManager.getInstance();
		// Registered once at initialize, unlike the WAN providers, which are registered again on
		// each connect.
		pm.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
		MXAIdentExtensionProvider.install(pm);
	}

	@Override
	public void start() throws IllegalStateException {
		startHandlerThread();
	}

	@Override
	public void stop() {
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
		emptyXMPPConnection();
	}

	/**
	 * Only the handler thread is renewed; an existing connection is kept.
	 */
	@Override
	public void reStart() {
		if (handlerThread != null) {
			// quit discards the messages still queued, so a pending connect or disconnect is never
			// answered.
			handlerThread.interrupt();
			handlerThread.quit();
			handlerThread = null;
		}
		startHandlerThread();
	}

	@Override
	public boolean isCheckRunning() {
		return handlerThread != null && handlerThread.isAlive();
	}

	public XMPPConnection getXMPPConnection() {
		return mConnection;
	}

	/**
	 * The field is cleared before the disconnect, because the disconnect calls back into
	 * ReaderThread.connectionClosed, which calls this method again.
	 */
	public void emptyXMPPConnection() {
		XMPPConnection conn;
		// The field is swapped under the lock, so only one caller gets the connection to close.
		synchronized (this) {
			conn = mConnection;
			mConnection = null;
		}
		if (conn != null && conn.isConnected()) {
			conn.disconnect();
		}
		// The Wi-Fi lock is released on every call, even when there was no connection.
		controlVarriableManger.keepOrReleaseWifiLock(false);
	}

	/**
	 * getLooper waits until the looper is prepared, so mHandler is set when this returns.
	 */
	private void startHandlerThread() {
		handlerThread = new HandlerThread("exeWriter");
		// A daemon thread does not keep the process alive.
		handlerThread.setDaemon(true);
		handlerThread.start();
		mHandler = new Handler(handlerThread.getLooper()) {
			public void handleMessage(Message msg) {
				runMessage(msg);
			}
		};
	}

	private void runMessage(Message msg) {
		// Any other what value is ignored, and no reply is sent.
		if (msg.what == 10) {
			connect(msg);
		} else if (msg.what == 11) {
			disconnect(msg);
		}
	}

	private void connect(Message msg) {
		Message msgReply = createReply(msg, 10);
		// The reply stays at 23, failure, unless a step below sets 21.
		msgReply.arg1 = 23;

		XMPPConnection conn = mConnection;
		// A connection that is already logged in is reported as success without reconnecting.
		if (conn != null && conn.isConnected() && conn.isAuthenticated()) {
			msgReply.arg1 = 21;
		} else {
			if (conn != null) {
				// A connection that has dropped or was never authenticated is closed before a new
				// one is made.
				emptyXMPPConnection();
			}
			String user = mPreferences.getString("pref_igrs_user", "");
			String password = mPreferences.getString("pref_igrs_password", "");
			// The periodic connect of ReconnectionMonister comes here too; without a stored user
			// nothing is tried.
			if (CommonModelUtil.hasLength(user) && CommonModelUtil.hasLength(password)) {
				String host = mPreferences.getString("pref_host", "devicelink.example");
				int port = Integer.parseInt(mPreferences.getString("pref_port", "5222"));
				// The service name defaults to the host.
				String service = mPreferences.getString("pref_service", host);
				String resource = mPreferences.getString("pref_resource", "igrsbase");

				ConnectionConfiguration config = new ConnectionConfiguration(host, port, service);
				config.setSASLAuthenticationEnabled(true);
				// TLS is used when the server offers it and is not required.
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
				// ReconnectionMonister reconnects; smack must not revive a connection that has
				// already been dropped from this module.
				config.setReconnectionAllowed(false);
				// Index 0 puts PLAIN first among the mechanisms tried.
				SASLAuthentication.supportSASLMechanism("PLAIN", 0);
				registerWanProviders();
				conn = new XMPPConnection(config);
				try {
					conn.connect();
					// The connection is published only after connect succeeds.
					synchronized (this) {
						mConnection = conn;
					}
					// Listeners are added before the login, so packets delivered on login (offline
					// subscribe requests) reach them.
					ReaderThread readerThread = providerRemoteService.getReaderThreadWork();
					conn.addPacketListener(readerThread, null);
					conn.addConnectionListener(readerThread);
					conn.addPacketListener(new InnerBasePacketListner(conn,
							providerRemoteService), new PacketTypeFilter(IQ.class));

					conn.login(user, password, resource);

					// No SubscriptionListener: subscribe requests are handled by ReaderThread.
					assetsEntityManager.initAssetRoster(conn, null);
					// The lock is held while logged in and released in emptyXMPPConnection.
					controlVarriableManger.keepOrReleaseWifiLock(true);
					notifyConnectionListeners(true);
					msgReply.arg1 = 21;
				} catch (Exception e) {
					// XMPPException for a refused connect or login; anything else thrown while
					// setting up the connection is answered the same way.
					Log.e(TAG, "connect or login failed: " + e.getMessage());
					// mConnection equals conn when the connect worked but a later step failed.
					// Otherwise conn was never published, so it is closed here.
					if (mConnection == conn) {
						emptyXMPPConnection();
					} else if (conn.isConnected()) {
						conn.disconnect();
					}
					msgReply.arg1 = 23;
				}
			}
		}
		// A reply is sent on every path, including 23 when no user or password is stored.
		providerRemoteService.getXMPPResultsHandler().sendMessage(msgReply);
	}

	/**
	 * The WAN answers: the AC's command result, its autobind message and the roster's device
	 * details, and the peers' play and TV-command requests. Registered on each connect, after the
	 * client's IQ callbacks, whose generic provider would otherwise take the AC's result for
	 * ac/command and these requests.
	 */
	private void registerWanProviders() {
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider("query", "http://www.igrs.org/ac/command", new AirCondtionRespIQProvider());
		pm.addExtensionProvider("query", "http://www.igrs.org/ac/autobind", new AutobindReplyExtensionProvider());
		pm.addIQProvider(RosterDevicesPacket.ELEMENT, RosterDevicesPacket.NAMESPACE, new RosterDevicesProvider());
		pm.addIQProvider("query", "http://www.igrs.org/av/playto", new MultiMeadiIQProvider());
		pm.addIQProvider("query", "http://www.igrs.org/av/control", new CommandIQProvider());
	}

	private void disconnect(Message msg) {
		emptyXMPPConnection();
		Message msgReply = createReply(msg, 11);
		// A disconnect is always reported as 21.
		msgReply.arg1 = 21;
		providerRemoteService.getXMPPResultsHandler().sendMessage(msgReply);
	}

	/**
	 * The reply carries the MSN_ACK Messenger of the request (null for the periodic connect).
	 */
	private Message createReply(Message msg, int what) {
		Message msgReply = Message.obtain();
		msgReply.what = what;
		Bundle data = new Bundle();
		// A request without an ack, such as the periodic connect, yields a null Messenger here.
		data.putParcelable("MSN_ACK", (Parcelable) msg.getData().getParcelable("MSN_ACK"));
		msgReply.setData(data);
		return msgReply;
	}

	private void notifyConnectionListeners(boolean connectionValue) {
		RemoteCallbackList<IConnectionCallback> mConnectionCallbacks = providerRemoteService
				.getComposeContainerExporterModule().mConnectionCallbacks;
		// beginBroadcast must be matched by finishBroadcast. A callback whose process has died
		// throws RemoteException and is skipped.
		int N = mConnectionCallbacks.beginBroadcast();
		while (N > 0) {
			N--;
			try {
				mConnectionCallbacks.getBroadcastItem(N).onConnectionChanged(
						connectionValue);
			} catch (RemoteException e) {

			}
		}
		mConnectionCallbacks.finishBroadcast();
	}
}
