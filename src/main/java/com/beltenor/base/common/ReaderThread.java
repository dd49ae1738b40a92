/*
 * Receives XMPP packets and connection events from Smack and handles them on a dedicated
 * background looper. processPacket only wraps a packet in a Message and posts it. runMessage, on
 * the "exeReader" thread, sorts by packet kind. Normal messages may bind a device and are fanned
 * out to message callbacks by ident filter. IQs are answered (ping) or broadcast to query
 * callbacks. Subscription presences are broadcast, accepted or refused. The callback lists and
 * host map belong to the compose-container module, so start must follow initialize and precede
 * packet delivery. Connection events report state to remote callbacks and clear the writer's
 * connection and device cache.
 */
package com.beltenor.base.common;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.beltenor.base.ComposeContainerExporterModule;
import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.packet.PingIQ;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.appcallbacks.IConnectionCallback;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.appcallbacks.IgrsBaseMessageCallback;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.pakects.extensions.AutoBindReplyPacketExtentsion;
import com.beltenor.base.parcelable.IgrsBaseMessage;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.protocol.IgrsBaseIdentFilter;
import com.beltenor.base.providers.roster.SubFriendRelationship;
import com.beltenor.base.providers.roster.SubFriendRelationshipImpl;
import com.beltenor.base.util.CommonModelUtil;
import com.beltenor.base.util.FilteredCallbackList;
import com.beltenor.base.wan.assets.DeviceAsset;

import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 处理所有传入的XMPP消息，根据提供的服务，提供的策略接口或回调成员在XMPP连接或注销，效的数据包。
 * 
 */
public class ReaderThread extends BaseModule implements PacketListener,
		ConnectionListener {

	private static String TAG = ReaderThread.class.getSimpleName();

	/**
	 * Settings store read for the server configuration and for the device type that decides how
	 * subscribe requests are handled.
	 */
	private SharedPreferences mPreferences;

	private RemoteCallbackList<IConnectionCallback> mConnectionCallbacks;

	private FilteredCallbackList<IgrsBaseMessageCallback> mMsgCallbacks;

	private FilteredCallbackList<IgrsBaseIgrsQueryCallback> mIQCallbacks;

	/**
	 * Assigned on the handler thread in onLooperPrepared, so it can still be null just after
	 * start. processPacket drops packets until it is set.
	 */
	public Handler mHandler;

	private ProviderRemoteService providerRemoteService;

	private ComposeContainerExporterModule composeContainerExporterModule;

	private ControlVarriableManger controlVarriableManger;
	/**
	 * Held around the IQ callback broadcast in runMessage.
	 */
	private ReentrantLock reentrantLockAction = new ReentrantLock();

	private HandlerThread handlerThread;

	public ReaderThread(String Name) {
		super(Name);

	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void initialize(ProviderRemoteService server) {
		super.initialize(server);
		this.providerRemoteService = server;
		mPreferences = providerRemoteService.getSharedPreferences(
				"setting_infos", 0);

	}

	@Override
	public void start() throws IllegalStateException {
		mMsgCallbacks = providerRemoteService.getComposeContainerExporterModule().mMsgCallbacks;
		mIQCallbacks = providerRemoteService.getComposeContainerExporterModule().mIQCallbacks;
		mConnectionCallbacks = providerRemoteService.getComposeContainerExporterModule().mConnectionCallbacks;
		composeContainerExporterModule = providerRemoteService.getComposeContainerExporterModule();
		controlVarriableManger = providerRemoteService.getControlVarriableManger();
		// The Handler is created in onLooperPrepared because the looper only exists once the
		// thread is running. Assigning mHandler there is what lets processPacket start posting.
		handlerThread = new HandlerThread("exeReader") {
			public void onLooperPrepared() {

				mHandler = new Handler(handlerThread.getLooper()) {
					public void handleMessage(Message msg) {
						runMessage(msg);
					}
				};
			}
		};
		// Daemon, so this thread does not keep the process alive on its own.
		handlerThread.setDaemon(true);
		handlerThread.start();

	}

	public boolean isCheckRunning() {
		return handlerThread != null && handlerThread.isAlive();
	}

	private void runMessage(Message msg) {
		Packet packet = (Packet) msg.obj;
		if (packet instanceof org.jivesoftware.smack.packet.Message) {
			org.jivesoftware.smack.packet.Message rMessage = (org.jivesoftware.smack.packet.Message) packet;
			// Only normal-type messages go through autobind handling and ident-extension dispatch.
			// Chat, groupchat and other types take the branches below.
			if (rMessage.getType().equals(org.jivesoftware.smack.packet.Message.Type.normal)) {
				IgrsBaseMessage xMsg = new IgrsBaseMessage(rMessage.getFrom(),
						rMessage.getTo(), rMessage.getBody(), rMessage.getType()
								.ordinal());
				AutoBindReplyPacketExtentsion replyPacketExtentsion = (AutoBindReplyPacketExtentsion) rMessage
						.getExtension("query", "http://www.igrs.org/ac/autobind");
				if (replyPacketExtentsion != null) {
					String serverName = StringUtils
							.parseServer(rMessage.getFrom());

					// When the sender gives no server name, it is looked up in hostEntrysMap by
					// device id. If that also fails, it is queried from the account manager and
					// cached in the map.
					if (serverName == null) {

						serverName = composeContainerExporterModule.hostEntrysMap
								.get(replyPacketExtentsion.getDeivceId());
						// initServerConfig is evaluated before the null check, so it runs whenever
						// the sender had no server, even when the map lookup already succeeded.
						if (composeContainerExporterModule.accountAccessManager
								.initServerConfig(mPreferences)
								&& serverName == null) {
							String name = composeContainerExporterModule.accountAccessManager
									.queryfullHostName(replyPacketExtentsion
											.getDeivceId());
							serverName = StringUtils.parseServer(name);
							composeContainerExporterModule.hostEntrysMap
									.put(replyPacketExtentsion.getDeivceId(),
											serverName);
						}
					}

					DeviceAsset deviceAsset = new DeviceAsset(serverName);
					deviceAsset.setPacketID(rMessage.getPacketID());
					deviceAsset.setVerifyCode(replyPacketExtentsion
							.getVerifyCode());
					// With no sender address, the extension's device id is used as the device
					// name.
					if (rMessage.getFrom() != null) {
						deviceAsset.setName(StringUtils.parseName(rMessage
								.getFrom()));
					} else {
						deviceAsset.setName(replyPacketExtentsion.getDeivceId());
					}
					providerRemoteService.getXmppWriteWorker().assetsEntityManager
							.bindFronterDevice(deviceAsset, null);

				}
				TopCommonPacketExtension mxaExt = (TopCommonPacketExtension) rMessage
						.getExtension("x", "mxa:ident");
				// The message is offered to each registered message callback whose filter set
				// contains an IgrsBaseIdentFilter equal to this extension's namespace and element
				// pair. One message can reach several callbacks.
				if (mxaExt != null) {
					xMsg.setPayload(mxaExt.payloadToXML());

					String namespaceMsg = mxaExt.getNamespace();
					String element = mxaExt.getElementName();
					boolean notifiedMsg = false;

					// Counts down from the broadcast size. beginBroadcast is reached through the
					// provider's module, while getBroadcastItem and finishBroadcast use
					// mMsgCallbacks, which start read from that same module field.
					for (int i = providerRemoteService
							.getComposeContainerExporterModule().mMsgCallbacks
							.beginBroadcast(); i > 0;) {
						i--;
						// A failure in one callback is swallowed, so the remaining callbacks still
						// receive the message.
						try {
							IgrsBaseMessageCallback mCallbackMsg = mMsgCallbacks
									.getBroadcastItem(i);
							if (mMsgCallbacks.getFilters(mCallbackMsg)
									.contains(
											new IgrsBaseIdentFilter(
													namespaceMsg, element))) {
								mCallbackMsg.processMessage(xMsg);

								notifiedMsg = true;
							}
						} catch (RemoteException e) {
						} catch (Exception e) {

						}
					}
					mMsgCallbacks.finishBroadcast();
					// If no callback matched, the sender receives a feature_not_implemented error
					// message.
					if (!notifiedMsg) {

						this.sendXMPPErrorMessage(rMessage.getFrom(),
								XMPPError.Condition.feature_not_implemented,
								"No service available for this kind of request.");
					}
					return;
				}
			} else if (rMessage.getType().equals(org.jivesoftware.smack.packet.Message.Type.chat)) {
				ContentValues values = new ContentValues();
				Long now = System.currentTimeMillis();
				values.put("sender", rMessage.getFrom());
				values.put("recipient", rMessage.getTo());
				if (rMessage.getSubject() != null)
					values.put("subject", rMessage.getSubject());
				if (rMessage.getBody() != null)
					values.put("body", rMessage.getBody());
				values.put("date_sent", now);
				// Defaults to not read
				values.put("read", 0);
				values.put("type", "chat");
				values.put("status", "received");

			} else if (rMessage.getType().equals(
					org.jivesoftware.smack.packet.Message.Type.groupchat)) {
				ContentValues values = new ContentValues();
				Long now = System.currentTimeMillis();
				values.put("sender", rMessage.getFrom());
				values.put("recipient", rMessage.getTo());
				if (rMessage.getSubject() != null)
					values.put("subject", rMessage.getSubject());
				if (rMessage.getBody() != null)
					values.put("body", rMessage.getBody());
				values.put("date_sent", now);
				// Defaults to not read
				values.put("read", 0);
				values.put("type", "groupchat");
				values.put("status", "received");

			} else {
				Log.i(TAG, "message type=? -->" + rMessage.getType().toString());
				// Unknown types get an error reply, except error messages themselves. This keeps
				// two endpoints from answering each other's errors back and forth.
				if (rMessage.getType() != org.jivesoftware.smack.packet.Message.Type.error)
					this.sendXMPPErrorMessage(rMessage.getFrom(),
							XMPPError.Condition.feature_not_implemented,
							"No service available for this kind of request.");

			}

		} else if (packet instanceof IQ) {
			Log.i(TAG, "packet instance of IQImpl" + packet.toXML());
			if (packet instanceof PingIQ) {
				PingIQ message = (PingIQ) packet;
				// The ping reply swaps from and to, keeps the packet id so the sender can match
				// it, and is sent only while the writer's connection exists and is connected.
				PingIQ messageReceiveAck = new PingIQ();
				messageReceiveAck.setFrom(message.getTo());
				messageReceiveAck.setTo(message.getFrom());
				messageReceiveAck.setType(IQ.Type.RESULT);
				messageReceiveAck.setPacketID(message.getPacketID());
				messageReceiveAck.setError(message.getError());
				if (providerRemoteService.getXmppWriteWorker()
						.getXMPPConnection() != null
						&& providerRemoteService.getXmppWriteWorker()
								.getXMPPConnection().isConnected())
					providerRemoteService.getXmppWriteWorker()
							.getXMPPConnection().sendPacket(messageReceiveAck);
			} else if (packet instanceof IQImpl) {
				try {
					reentrantLockAction.lock();
					IgrsBaseQuery mQuery = ((IQImpl) packet).toXMPPIQ();
					// A callback is called once for each of its filters that accepts the packet. A
					// callback with two accepting filters therefore receives the same query twice.
					for (int i = mIQCallbacks.beginBroadcast(); i > 0;) {
						i--;
						try {
							IgrsBaseIgrsQueryCallback mCallback = mIQCallbacks
									.getBroadcastItem(i);
							for (PacketFilter filterPacket : mIQCallbacks
									.getFilters(mCallback)) {
								if (filterPacket.accept(packet)) {
									mCallback.processIgrsQuery(mQuery);
								}
							}
						} catch (RemoteException e) {
							CommonModelUtil.printlnExceptionWithNeed(e, null);
						} catch (Exception e) {
						}
					}

				} finally {
					reentrantLockAction.unlock();
					mIQCallbacks.finishBroadcast();
				}
			}

		} else if (packet instanceof Presence) {
			Presence mPresence = (Presence) packet;
			if (mPresence.getType() == Presence.Type.subscribe) {
				// Device type comes from preferences, defaulting to stored value 2 when unset.
				// Non-tv devices hand the request to query callbacks. A tv answers subscribed at
				// once.
				IgrsType.DeviceType type = IgrsType.DeviceType.getTypeByValue(mPreferences.getInt(
						"deviceType", 2));
				if (type != IgrsType.DeviceType.tv) {
					String from = mPresence.getFrom();
					String status = mPresence.getStatus();
					// A synthetic subscribe IQ carries the escaped sender and status as parter and
					// status children, plus the presence's packet id and sender. Callbacks receive
					// it converted to an IgrsBaseQuery.
					IQImpl serviceIQ = new IQImpl(
							"subscribe",
							"http://www.igrs.org/spec2.0/basic#SUBSRIBE",
							"<parter>" + StringUtils.escapeForXML(from)
									+ "</parter><status>"
									+ StringUtils.escapeForXML(status)
									+ "</status>") {
					};
					serviceIQ.setPacketID(mPresence.getPacketID());
					serviceIQ.setType(IQ.Type.RESULT);
					serviceIQ.setFrom(mPresence.getFrom());
					boolean isProcess = false;
					IgrsBaseQuery mQuery = serviceIQ.toXMPPIQ();
					for (int i = mIQCallbacks.beginBroadcast() - 1; i >= 0; i--) {
						try {
							IgrsBaseIgrsQueryCallback mCallback = mIQCallbacks
									.getBroadcastItem(i);
							for (PacketFilter filterPacket : mIQCallbacks
									.getFilters(mCallback)) {
								// Filters are tested against the original Presence, not the
								// synthetic IQ, so only callbacks with presence-accepting filters
								// are reached.
								if (filterPacket.accept(packet)) {
									mCallback.processIgrsQuery(mQuery);
									isProcess = true;
								}
							}
						} catch (RemoteException e) {
							CommonModelUtil.printlnExceptionWithNeed(e, null);
						} catch (Exception e) {
						}
					}
					mIQCallbacks.finishBroadcast();
					// With no accepting callback, the request goes to SubFriendRelationshipImpl to
					// be announced.
					if (!isProcess) {
						SubFriendRelationship subFriendRelationship = new SubFriendRelationshipImpl();
						subFriendRelationship.notifyAddSubscribeMsg(
								providerRemoteService, mPresence);
					}
				} else {

					// The subscribed reply echoes the request's packet id and is sent only when a
					// writer connection exists.
					Presence packetAns = new Presence(Presence.Type.subscribed);
					packetAns.setTo(mPresence.getFrom());
					packetAns.setPacketID(mPresence.getPacketID());

					XMPPConnection subConn = providerRemoteService
							.getXmppWriteWorker().getXMPPConnection();
					if (subConn != null)
						subConn.sendPacket(packetAns);
				}
			} else if (mPresence.getType() == Presence.Type.unsubscribe) {
				Roster.SubscriptionMode mode = Roster.SubscriptionMode.manual;
				// mode is the local constant manual, so this test is always true. The unsubscribed
				// reply is sent whenever a connection exists.
				if (mode == Roster.SubscriptionMode.manual) {
					Presence packetAns = new Presence(Presence.Type.unsubscribed);
					packetAns.setTo(mPresence.getFrom());

					XMPPConnection unsubConn = providerRemoteService
							.getXmppWriteWorker().getXMPPConnection();
					if (unsubConn != null)
						unsubConn.sendPacket(packetAns);
				}
			}

			Log.i(TAG, "received presence" + mPresence.toXML());

		} else {
			Log.e(TAG, "Packet unknown. XML: " + packet.toXML());
			if (packet.getError() != null) {
				Log.e(TAG, "ERROR Message: " + packet.getError());
			}
		}
	}

	/**
	 * Hands the packet over to the reader handler thread.
	 * 
	 * @param packet
	 *            the received packet.
	 */
	public void processPacket(Packet packet) {
		// Runs on Smack's thread and only queues the packet. Before mHandler exists, the packet is
		// discarded.
		Message msg = new Message();
		msg.obj = packet;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Releases the Wi-Fi lock, reports disconnected to callbacks, then clears the writer's
	 * connection and the device asset cache.
	 */
	public void connectionClosed() {
		controlVarriableManger.keepOrReleaseWifiLock(false);
		notifyConnectionListeners(false);
		providerRemoteService.getXmppWriteWorker().emptyXMPPConnection();
		controlVarriableManger.keepOrReleaseWifiLock(false);
		providerRemoteService.getXmppWriteWorker().assetsEntityManager
				.destroyCache();

	}

	public void connectionClosedOnError(Exception e) {

		controlVarriableManger.keepOrReleaseWifiLock(false);
		notifyConnectionListeners(false);
		providerRemoteService.getXmppWriteWorker().emptyXMPPConnection();
		providerRemoteService.getXmppWriteWorker().assetsEntityManager
				.destroyCache();
	}

	/**
	 * A reconnect attempt is pending, so only the disconnected state is reported. The lock,
	 * connection and cache are left as they are.
	 */
	public void reconnectingIn(int seconds) {

		notifyConnectionListeners(false);

	}

	public void reconnectionFailed(Exception e) {

		controlVarriableManger.keepOrReleaseWifiLock(false);
		notifyConnectionListeners(false);
		providerRemoteService.getXmppWriteWorker().emptyXMPPConnection();
		providerRemoteService.getXmppWriteWorker().assetsEntityManager
				.destroyCache();

	}

	public void reconnectionSuccessful() {
		// Callbacks see true only if the writer's connection is non-null and connected at this
		// moment. See notifyConnectionListeners.
		notifyConnectionListeners(true);
		controlVarriableManger.keepOrReleaseWifiLock(true);

	}

	private void notifyConnectionListeners(boolean connectionValue) {

		// The value sent is connectionValue and-ed with the live connection state, so false
		// requests always report false. Dead remote callbacks throwing RemoteException are
		// skipped.
		int N = mConnectionCallbacks.beginBroadcast();
		org.jivesoftware.smack.XMPPConnection mConn = providerRemoteService
				.getXmppWriteWorker().getXMPPConnection();
		while (N > 0) {
			N--;
			try {
				mConnectionCallbacks.getBroadcastItem(N).onConnectionChanged(
						connectionValue && mConn != null
								&& mConn.isConnected());
			} catch (RemoteException e) {

			}
		}
		mConnectionCallbacks.finishBroadcast();
	}

	private void sendXMPPErrorMessage(String to, XMPPError.Condition condition,
			String errorText) {
		// An error message to the given address, carrying the condition and text. Nothing is sent
		// when the writer has no connection.
		org.jivesoftware.smack.packet.Message xError = new org.jivesoftware.smack.packet.Message(
				to, org.jivesoftware.smack.packet.Message.Type.error);
		xError.setError(new XMPPError(condition, errorText));
		XMPPConnection mConn = providerRemoteService.getXmppWriteWorker()
				.getXMPPConnection();
		if (mConn != null) {
			mConn.sendPacket(xError);
		}
	}

	/**
	 * Stops the current looper thread and starts a new one. Until the new onLooperPrepared
	 * replaces mHandler, processPacket still posts to the old handler, whose looper has quit.
	 */
	public void reStart() {
		if (handlerThread != null) {
			handlerThread.interrupt();
			handlerThread.quit();
			handlerThread = null;
		}

		handlerThread = new HandlerThread("exeReader") {
			public void onLooperPrepared() {

				mHandler = new Handler(handlerThread.getLooper()) {
					public void handleMessage(Message msg) {
						runMessage(msg);
					}
				};
			}
		};
		handlerThread.setDaemon(true);
		handlerThread.start();

	}

}
