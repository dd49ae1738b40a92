/*
 * Runs peer-to-peer messaging between devices on the local network on top of a Smack link-local
 * service that JmDNSService.create builds. The call order is init, which builds the presence and
 * service, then start, which registers listeners and schedules cleanup, then the send and query
 * methods, then stop. Incoming packets pass through packetListener, are queued on TaskEngine, and
 * are routed by namespace filter to interceptors that notify the registered listeners or answer
 * resource requests. Outgoing resource requests park their listener in resourceListenerMap until a
 * reply arrives or cleanupTask expires it with an empty list. Status codes are 2000 when no
 * exception occurred and 2001 after a failure.
 */
package com.beltenor.base.lan;

import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.lan.listener.IgrsLanMessageListener;
import com.beltenor.base.lan.listener.IgrsLanRecommendListener;
import com.beltenor.base.lan.listener.IgrsLanResourceListener;
import com.beltenor.base.lan.listener.IgrsLanTvCommandListener;
import com.beltenor.base.lan.packet.LanAccessKeyCache;
import com.beltenor.base.lan.packet.PacketetExtInterceptor;
import com.beltenor.base.lan.packet.ResourceReplyExt;
import com.beltenor.base.lan.packet.ResourceRequestExt;
import com.beltenor.base.lan.packet.SlidingWindowsReply;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.services.fileProviders.IgrsResourceManager;
import com.beltenor.base.services.lantransfer.BootsException;
import com.beltenor.base.services.lantransfer.NetWorkConnectingException;
import com.beltenor.base.util.CommonModelUtil;
import com.beltenor.base.util.IgrsTag;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import org.jivesoftware.smack.JmDNSService;
import org.jivesoftware.smack.LLChat;
import org.jivesoftware.smack.LLChatListener;
import org.jivesoftware.smack.LLMessageListener;
import org.jivesoftware.smack.LLPresence;
import org.jivesoftware.smack.LLPresenceListener;
import org.jivesoftware.smack.LLService;
import org.jivesoftware.smack.LLServiceStateListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.AsynchronousResultListener;

/**
 * 局域网内设备间的数据通信实现
 */
class IgrsLanImpl extends IgrsLanAdatper {

	/**
	 * Stored by setContext; no method shown here reads it.
	 */
	private ProviderRemoteService context;

	private static boolean DEBUG = IgrsTag.isDebug;

	private String TAG = getClass().getSimpleName();
	/**
	 * 本机在局域网中的服务名
	 */
	private String localName = null;

	/**
	 * 定时清理过期的资源请求
	 */
	private ScheduledFuture<?> scheduledFuture = null;

	/**
	 * Kept as a field so start can reschedule it after stop has cancelled and nulled
	 * scheduledFuture.
	 */
	private Runnable cleanupTask;

	private TaskEngine taskEngine = TaskEngine.getInstance();

	/**
	 * Null until init succeeds; most methods dereference it without a check, so they require init
	 * first.
	 */
	private LLService service;

	/**
	 * Built in init and possibly replaced by setLocalName; its service name becomes the sender of
	 * every packet sent through sendPacket.
	 */
	private LLPresence presence;

	/**
	 * Compared with discovered hosts in setLocalName to recognise this device's own announcement.
	 */
	private InetAddress ipV4Address;

	private List<IgrsLanRecommendListener> recommendListeners = new ArrayList<IgrsLanRecommendListener>();

	private List<IgrsLanTvCommandListener> tvCommandListeners = new ArrayList<IgrsLanTvCommandListener>();

	/**
	 * Pending remote resource requests, keyed by a cache entry that records the target and request
	 * time; entries leave on reply, expiry or stop.
	 */
	private Map<LanAccessKeyCache, IgrsLanResourceListener> resourceListenerMap = new HashMap<LanAccessKeyCache, IgrsLanResourceListener>();

	/**
	 * 滑动窗口算法实现,
	 */
	private LinkedHashMap<String, SlidingWindowsReply> slidingWindow = new LinkedHashMap<String, SlidingWindowsReply>();

	/**
	 * Only the most recently added presence listener is held here.
	 */
	private LLPresenceListener presenceListener;

	/**
	 * A HashMap, so when several filters accept one packet, the order of their interceptors is not
	 * fixed.
	 */
	private Map<PacketExtensionFilter, PacketetExtInterceptor> interceptors = new HashMap<PacketExtensionFilter, PacketetExtInterceptor>();

	/**
	 * Each filter matches a packet carrying a "query" extension in one namespace; the namespace
	 * alone selects the interceptor.
	 */
	private PacketExtensionFilter packetFilter_vedio = new PacketExtensionFilter("query",
			"http://www.igrs.org/av/playto");

	private PacketExtensionFilter packetFilter_cmd = new PacketExtensionFilter("query",
			"http://www.igrs.org/av/control");

	private PacketExtensionFilter packetFilter_resource_request = new PacketExtensionFilter("query",
			"http://www.igrs.org/av/browse");

	private PacketExtensionFilter packetFilter_resource_reply = new PacketExtensionFilter("query",
			"http://www.igrs.org/av/resources");

	private PacketExtensionFilter packetFilter_arCondtion_ac_resp = new PacketExtensionFilter("query",
			"http://www.igrs.org/ac/command/response");

	private PacketExtensionFilter packetFilter_airCondition_ac_command_ACK = new PacketExtensionFilter("query",
			"http://www.igrs.org/ac/command/ack");

	/**
	 * Volatile because packetListener reads it on the network thread while start and stop write it
	 * elsewhere; while false, incoming packets are dropped.
	 */
	private volatile boolean isStarted = false;

	/**
	 * Starts with the build name as service name; init adds host, nick and device type, and
	 * setLocalName or renameResolution can replace the name.
	 */
	private IgrsLanInfo localLanInfo = new IgrsLanInfo();

	/**
	 * Registers every interceptor and schedules the expiry sweep already at construction, before
	 * init or start, so the sweep runs even on an instance that is never started.
	 */
	public IgrsLanImpl() {
		super();
		localLanInfo.setServiceName(CommonModelUtil.getBuildName());
		// Playback recommendation: first echoes an empty headline message with the same packet ID
		// back to the sender, then gives the cast extension to each recommend listener.
		interceptors.put(packetFilter_vedio, new PacketetExtInterceptor() {

			@Override
			public void interceptPacket(Message.Type type, final String from, String packetId,
					TopCommonPacketExtension packet) {
				Message replyPacket = new Message();
				replyPacket.setTo(from);
				replyPacket.setPacketID(packetId);
				replyPacket.setType(Message.Type.headline);
				sendPacket(replyPacket, false);
				for (IgrsLanRecommendListener listner : recommendListeners) {
					final ResourceMultiMediaPacketExtension receiveNewRecommend = (ResourceMultiMediaPacketExtension) packet;
					listner.receiveLanRecommend(from, receiveNewRecommend);
				}
			}
		});
		// Control command: acknowledged the same way as a recommendation, then passed with its
		// packet ID to each TV command listener so they can correlate a reply.
		interceptors.put(packetFilter_cmd, new PacketetExtInterceptor() {

			@Override
			public void interceptPacket(Message.Type type, final String from, String packetId,
					TopCommonPacketExtension packetExtension) {
				Message replyPacket = new Message();
				replyPacket.setTo(from);
				replyPacket.setPacketID(packetId);
				replyPacket.setType(Message.Type.headline);
				sendPacket(replyPacket, false);
				final TvCommandPacketExtension igrsLanTvCommandExt = (TvCommandPacketExtension) packetExtension;
				for (IgrsLanTvCommandListener listner : tvCommandListeners) {
					listner.receiveTerminalControl(from, packetId, igrsLanTvCommandExt);
				}
			}
		});

		// Command responses and acknowledgements are forwarded to the listeners without any echo
		// reply, unlike the two interceptors above.
		interceptors.put(packetFilter_arCondtion_ac_resp, new PacketetExtInterceptor() {

			@Override
			public void interceptPacket(Message.Type type, final String from, String packetId,
					final TopCommonPacketExtension packetExtension) {
				for (IgrsLanTvCommandListener listner : tvCommandListeners) {
					listner.receiveTerminalAppControl(from, packetId, packetExtension);
				}
			}
		});

		interceptors.put(packetFilter_airCondition_ac_command_ACK, new PacketetExtInterceptor() {

			@Override
			public void interceptPacket(Message.Type type, final String from, String packetId,
					final TopCommonPacketExtension packetExtension) {
				for (IgrsLanTvCommandListener listner : tvCommandListeners) {
					listner.receiveTerminalAppControl(from, packetId, packetExtension);
				}
			}
		});

		// A peer asks for our resources; the answer is built and sent by replyResourceRequest.
		interceptors.put(packetFilter_resource_request, new PacketetExtInterceptor() {

			@Override
			public void interceptPacket(Message.Type type, final String from, String packetId,
					TopCommonPacketExtension packetExtension) {
				replyResourceRequest(from, (ResourceRequestExt) packetExtension);
			}
		});

		// A peer answered our request; all pending listeners for that peer are served by
		// invokeIgrsLanResourceListener.
		interceptors.put(packetFilter_resource_reply, new PacketetExtInterceptor() {

			@Override
			public void interceptPacket(Message.Type type, final String from, String packetId,
					TopCommonPacketExtension packetExtension) {
				ResourceReplyExt resourceReplyExt = (ResourceReplyExt) packetExtension;
				invokeIgrsLanResourceListener(from, resourceReplyExt.getResourceList());
			}
		});

		// The peer announced it is going offline, so its connection is dropped at once instead of
		// waiting for presence removal.
		interceptors.put(new PacketExtensionFilter("query", "http://www.igrs.org/lan_notify_offline"),
				new PacketetExtInterceptor() {

					@Override
					public void interceptPacket(Message.Type type, String from, String packetID,
							TopCommonPacketExtension topCommonPacketExtension) {
						if (service != null) {
							service.removeAndShutDownConnection(from);
						}
					}

				});

		// Expiry sweep: each expired request gets an empty list so its caller is not left waiting,
		// is removed through the iterator (safe during iteration), and the target's presence is
		// re-announced in the background to recover the link.
		cleanupTask = new Runnable() {
			@Override
			public void run() {
				Iterator<Map.Entry<LanAccessKeyCache, IgrsLanResourceListener>> iterator = resourceListenerMap
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<LanAccessKeyCache, IgrsLanResourceListener> caches = iterator.next();
					final LanAccessKeyCache lanAccessKeyCache = caches.getKey();
					if (lanAccessKeyCache.isExpired()) {
						caches.getValue().processResource(Collections.EMPTY_LIST);
						// 应该重新发局域网查找服务
						iterator.remove();
						taskEngine.submit(new Runnable() {

							@Override
							public void run() {
								service.reannounceExitsPresence(lanAccessKeyCache.getTo());
							}
						});
					}
				}
			}
		};
		// scheduledFuture is the handle stop cancels and start checks for null before scheduling
		// again.
		scheduledFuture = taskEngine.schedule(cleanupTask, 10000, 15000);
	}

	@Override
	public void setContext(ProviderRemoteService context) {
		this.context = context;
	}

	PacketListener packetListener = new PacketListener() {

		@Override
		public void processPacket(final Packet packet) {
			// Packets arriving before start or after stop are ignored.
			if (!isStarted) {
				return;
			}
			processReceivedPacket(packet);
		}
	};

	private void processReceivedPacket(final Packet packet) {
		// Routing runs on TaskEngine so the network thread is not blocked by listener code.
		taskEngine.submit(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (packet instanceof Message) {
					if (DEBUG) {
						Log.i(TAG, packet.toXML());
					}
					// Every extension is cast to TopCommonPacketExtension, so a Message carrying
					// any other extension type throws ClassCastException inside this task.
					Iterator<? extends PacketExtension> iterator = packet.getExtensions().iterator();
					while (iterator.hasNext()) {
						final TopCommonPacketExtension packetExtension = (TopCommonPacketExtension) iterator.next();
						for (Map.Entry<PacketExtensionFilter, PacketetExtInterceptor> interceptor : interceptors
								.entrySet()) {
							final PacketExtensionFilter filter = interceptor.getKey();
							// The filter tests the whole packet, not the current extension, so
							// each matching interceptor is called once per extension in the
							// message; the type argument is always passed as null.
							if (filter != null && filter.accept(packet)) {
								interceptor.getValue().interceptPacket(null, packet.getFrom(), packet.getPacketID(),
										packetExtension);
							}
						}
					}
				}
			}
		});
	}

	LLPresenceListener pListener = new LLPresenceListener() {

		@Override
		public void presenceNew(final LLPresence lp) {
			// Every new presence is first checked against our own address to learn our announced
			// name.
			setLocalName(lp);
			// A presence with a name but no type or host is incomplete, so it is re-announced to
			// fetch the rest of its data.
			if (lp.getServiceName() != null && (lp.getType() == null || lp.getHost() == null)) {
				service.reannounceExitsPresence(lp.getServiceName());
				return;
			}
		}

		@Override
		public void presenceRemove(LLPresence lp, boolean serviceNameReplace) {
			// 暂时不删除发现的站点，尝试直接关闭SOCKET
			shutDownConnection(service, lp);
		}

		@Override
		public void notifyCurrentHostDevice(List<String> devices, boolean isAdd, String serviceName) {

		}
	};

	/**
	 * 在后台关闭与该设备的连接
	 */
	private void shutDownConnection(final LLService service, final LLPresence presence) {
		// Does nothing when either argument is null; the shutdown runs on TaskEngine, wrapped in a
		// Thread object used only as a Runnable.
		if (service != null && presence != null) {
			taskEngine.submit(new Thread(new Runnable() {

				@Override
				public void run() {
					if (DEBUG) {
						Log.d(TAG, "Host=" + presence.getHost() + ":" + presence.getServiceName()
								+ "  End shotdown conn!");
					}
					service.removeAndShutDownConnection(presence.getServiceName());
				}
			}));
		}
	}

	@Override
	public void init(String serviceName, String nickName, IgrsType.DeviceType deviceType, InetAddress ipV4Address)
			throws BootsException {
		// init refuses to run again while started; after stop it may be called again.
		if (isStarted) {
			throw new BootsException("aready running before start");
		}
		if (serviceName == null || serviceName.equals("")) {
			throw new BootsException("serviceName is not empty");
		}
		if (nickName == null || nickName.equals("")) {
			throw new BootsException("nick name is not null");
		}
		this.ipV4Address = ipV4Address;
		presence = new LLPresence(serviceName);
		presence.setNick(nickName);
		// The device type is announced as its enum name in lower case, e.g. a type named TV
		// becomes "tv".
		presence.setType(deviceType.toString().toLowerCase());
		presence.setNode("http://www.igrslab.com");

		String ipHostName = null;
		// 地址为空时改用本机地址
		if (ipV4Address.getHostAddress() == null) {
			ipHostName = IgrsUtil.getHostAddress();
		} else {
			ipHostName = ipV4Address.getHostAddress();
		}

		localLanInfo.setHost(ipHostName);
		localLanInfo.setNickName(nickName);
		localLanInfo.setDeviceType(deviceType);
		presence.setHost(ipHostName);
		try {
			// Any creation failure is wrapped in BootsException, leaving service unchanged.
			service = JmDNSService.create(presence, ipV4Address, serviceName);
		} catch (Exception e) {
			e.printStackTrace();
			throw new BootsException(TAG, e);
		}
	}

	@Override
	public void start(AsynchronousResultListener resultListener) {
		// A second start reports 2000 without re-initialising.
		if (isStarted) {
			resultListener.back(2000);
			return;
		}
		// The packet listener is added before service.init, so packets received during
		// initialisation reach it, but they are dropped until isStarted becomes true.
		service.addLLPacketListener(packetListener);
		try {
			service.init(ipV4Address, resultListener);
			addPresenceListener(pListener);
			// Set only after service.init returns; on either failure path isStarted stays false
			// and 2001 is reported.
			isStarted = true;
			if (scheduledFuture == null) {
				scheduledFuture = taskEngine.schedule(cleanupTask, 10000, 15000);
			}
			resultListener.back(2000);
		} catch (XMPPException e) {
			e.printStackTrace();
			resultListener.back(2001);
		} catch (Exception e) {
			e.printStackTrace();
			resultListener.back(2001);
		}
	}

	@Override
	public void stop() {
		if (service != null) {
			// Listener collections are cleared synchronously so no callback reaches old listeners
			// after stop returns.
			service.getPresences().clear();
			recommendListeners.clear();
			tvCommandListeners.clear();
			resourceListenerMap.clear();
			// Runs after resourceListenerMap has already been cleared above, so this loop finds no
			// entries.
			taskEngine.submit(new Runnable() {
				@Override
				public void run() {
					for (Map.Entry<LanAccessKeyCache, IgrsLanResourceListener> caches : resourceListenerMap
							.entrySet()) {
						final LanAccessKeyCache lanAccessKeyCache = caches.getKey();
						if (lanAccessKeyCache != null) {
							caches.getValue().processResource(Collections.EMPTY_LIST);
							resourceListenerMap.remove(lanAccessKeyCache);
						}
					}
				}
			});

			if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
				// cancel(true) may interrupt a sweep that is running; nulling the handle lets
				// start schedule a fresh one.
				scheduledFuture.cancel(true);
				scheduledFuture = null;
			}
			slidingWindow.clear();
			// Captures the current service so the background close acts on this instance even if
			// init later assigns a new one.
			final LLService stopping = service;
			taskEngine.submit(new Runnable() {
				@Override
				public void run() {
					// The presence is withdrawn first and the socket closed 500 ms later, giving
					// peers time to see it leave; isStarted is already false by then.
					stopping.makeUnavailable();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					stopping.close();
				}
			});
			isStarted = false;

			if (DEBUG) {
				Log.d(TAG, "Close end.");
			}
		}

	}

	@Override
	public void addLLServiceStateListener(LLServiceStateListener serviceStateListener) {

	}

	@Override
	public void addPresenceListener(LLPresenceListener presenceListener) {
		// Replaces the stored listener; registration with the service happens only if init has
		// already created it.
		this.presenceListener = presenceListener;
		if (service != null) {
			service.addPresenceListener(this.presenceListener);
		}
	}

	public int sendPacket(final Packet packet, boolean isReply) {
		try {
			// The sender is always overwritten with our current service name, even if the caller
			// set another.
			packet.setFrom(presence.getServiceName());
			// Non-reply packets are sent directly; replies may wait for an acknowledgement
			// depending on the sliding window.
			if (isReply) {
				SlidingWindowsReply slidingWindowsReply = slidingWindow.get(presence.getServiceName());
				if (slidingWindowsReply == null) {
					// First reply: the window is created and the packet sent through
					// waitReplyPacket; lastAckTime is stamped after that call returns.
					synchronized (packet.getTo()) {
						if (slidingWindowsReply == null) {
							// 第一次回复
							slidingWindowsReply = new SlidingWindowsReply();
							slidingWindowsReply.beginTime = System.currentTimeMillis();
							slidingWindow.put(presence.getServiceName(), slidingWindowsReply);

							// 注册回执
							service.waitReplyPacket(packet);
							slidingWindowsReply.lastAckTime = System.currentTimeMillis();
						}
					}
				} else {
					// Later replies skip the acknowledgement while
					// SlidingWindowsReply.isNotNeedAck says the last one is recent enough,
					// otherwise they wait again and refresh lastAckTime.
					if (slidingWindowsReply.isNotNeedAck(System.currentTimeMillis())) {
						// 直接发送,不需要回执
						service.sendPacket(packet);
					} else {
						// 返回回执消息，并且更新时间
						service.waitReplyPacket(packet);
						slidingWindowsReply.lastAckTime = System.currentTimeMillis();
					}
				}
			} else {
				service.sendPacket(packet);
			}
			return 2000;
		} catch (XMPPException e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.i(TAG, "erro:" + packet.toXML());
			}
			// Send or connection failures re-announce the recipient's presence in the background
			// and return 2001.
			taskEngine.submit(new Runnable() {

				@Override
				public void run() {
					service.reannounceExitsPresence(packet.getTo());
				}
			});
		} catch (NetWorkConnectingException e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.i(TAG, "erro:" + packet.toXML());
			}
			taskEngine.submit(new Runnable() {

				@Override
				public void run() {
					service.reannounceExitsPresence(packet.getTo());
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any other exception shuts the connection synchronously on the caller's thread.
			service.removeAndShutDownConnection(packet.getTo());
		}
		return 2001;
	}

	/**
	 * 获取本大屏所用的局域网节点ID
	 */
	private void setLocalName(LLPresence p) {
		// Only a presence whose host equals our own address counts as ourselves.
		if (p.getHost() != null && p.getHost().equals(ipV4Address.getHostAddress())) {
			localName = p.getServiceName();
			localLanInfo.setServiceName(localName);
			// When the network announces us under another name (e.g. after a rename on conflict),
			// the discovered presence is adopted so outgoing packets use that name.
			if (!localName.equals(presence.getServiceName())) {
				this.presence = p;
			}
		}
	}

	@Override
	public IgrsLanInfo getLocalLanInfo() {
		return localLanInfo;
	}

	@Override
	public List<IgrsLanInfo> getFriendsList() {
		List<IgrsLanInfo> list_IgrsLanInfo = new ArrayList<IgrsLanInfo>();
		// Before start the list holds only this device's own info.
		if (!isStarted) {
			list_IgrsLanInfo.add(localLanInfo);
		} else {
			Iterator<LLPresence> iter = service.getPresences().iterator();
			while (iter.hasNext()) {
				LLPresence lp = (LLPresence) iter.next();
				// Presences with no host are refreshed and left out; those with an empty host or
				// unknown type are listed as they are, without the own-host check.
				if (lp.getHost() == null || "".equalsIgnoreCase(lp.getHost())
						|| IgrsTypeHelper.getDeviceType(lp.getType()) == IgrsType.DeviceType.unknown) {
					if (lp.getHost() == null) {
						service.refreshPresenceData(lp);
					} else {
						list_IgrsLanInfo.add(new IgrsLanInfo(lp));
					}
				} else {
					// A complete presence is listed only if its host differs from ours, which
					// keeps this device out of its own friends list.
					if (!lp.getHost().equals(localLanInfo.getHost())) {
						list_IgrsLanInfo.add(new IgrsLanInfo(lp));
					}
				}
			}
		}
		return list_IgrsLanInfo;
	}

	/**
	 * Returns 2000 only if getChat and sendMessage both complete; any failure re-announces the
	 * peer synchronously and returns 2001.
	 */
	public int chat(String to, String body) {
		int code = 2001;
		try {
			LLChat newChat = service.getChat(to);
			newChat.sendMessage(body);
			code = 2000;
		} catch (XMPPException e) {
			e.printStackTrace();
			service.reannounceExitsPresence(to);
		} catch (Exception e) {
			e.printStackTrace();
			service.reannounceExitsPresence(to);
		}
		return code;
	}

	public void addChatListener(final IgrsLanMessageListener igrsLLMessageListener) {
		// Each call registers a new chat listener with the service, and each new chat gets its own
		// message listener that forwards the peer name and message body.
		service.addLLChatListener(new LLChatListener() {
			@Override
			public void newChat(LLChat chat) {
				chat.addMessageListener(new LLMessageListener() {
					@Override
					public void processMessage(LLChat chat, Message message) {
						if (igrsLLMessageListener != null) {
							igrsLLMessageListener.processMessage(chat.getServiceName(), message.getBody());
						}
					}
				});
			}
		});
	}

	@Override
	public void addRecommendListener(final IgrsLanRecommendListener igrsLanRecommendListener) {
		// Duplicates are ignored by equals, so adding the same listener twice notifies it once.
		if (!recommendListeners.contains(igrsLanRecommendListener)) {
			recommendListeners.add(igrsLanRecommendListener);
		}
	}

	@Override
	public void addTvCommandListener(IgrsLanTvCommandListener igrsLanTvCommandListener) {
		if (!tvCommandListeners.contains(igrsLanTvCommandListener)) {
			tvCommandListeners.add(igrsLanTvCommandListener);
		}

	}

	@Override
	public List<ResourceInfo> getResourceListByPages(IgrsType.FileType fileType, int pageStart, int pageCount,
			List<String> listString) {
		return IgrsResourceManager.getInstance().getLocalResourceList(fileType, pageStart, pageCount, listString, null);
	}

	@SuppressWarnings("unused")
	@Override
	public int getResourceList(String to, Map<String, String> condtions,
			IgrsLanResourceListener igrsLanResourceListener) {
		// A request goes remote only for a non-empty target other than our own name (compared
		// ignoring case); otherwise it is served locally and synchronously.
		if (to != null && !"".equalsIgnoreCase(to) && !to.equalsIgnoreCase(localLanInfo.getServiceName())) {
			LanAccessKeyCache lanAccessKeyCache = new LanAccessKeyCache();
			lanAccessKeyCache.setTo(to);
			// 记录请求时间,用于判断是否过期
			lanAccessKeyCache.setRemainingTime(System.currentTimeMillis());
			// A null listener is not stored, so a reply to such a request notifies nobody.
			changeMapResourceListener(lanAccessKeyCache, igrsLanResourceListener);
			ResourceRequestExt resourceReplyExt = new ResourceRequestExt();
			// condtions must be non-null; numeric entries must parse as integers or parseInt
			// throws NumberFormatException.
			String pageIndex = condtions.get("pageIndex") == null ? "0" : condtions.get("pageIndex");
			// pageIndex "0" or absent falls back to pageStart, which also sets the current page.
			// With pageIndex "3", pageCount "20": startIndex 3, pageSize 20. With only pageStart
			// "40": currentPage 40, startIndex 40, pageSize 0.
			if ("0".equalsIgnoreCase(pageIndex)) {
				pageIndex = condtions.get("pageStart") == null ? "0" : condtions.get("pageStart");
				resourceReplyExt.setCurrentPage(Integer.parseInt(pageIndex));
			}
			String pageCount = condtions.get("pageCount") == null ? "0" : condtions.get("pageCount");
			resourceReplyExt.setStartIndex(Integer.parseInt(pageIndex));
			resourceReplyExt.setPageSize(Integer.parseInt(pageCount));
			IgrsType.FileType fileType = IgrsTypeHelper.getFileType(condtions.get("fileType"));
			resourceReplyExt.setType(String.valueOf(fileType.getTypeValue()));
			resourceReplyExt.setFilter(condtions.get("fileFilter") == null ? "" : condtions.get("fileFilter"));
			resourceReplyExt.setSqlSelect(condtions.get("sqlSelect"));

			Message message = new Message();
			message.setTo(to);
			message.setType(Message.Type.normal);
			message.addExtension(resourceReplyExt);
			// Sent without acknowledgement; the result arrives later through the resource reply
			// interceptor.
			return sendPacket(message, false);
		} else {
			// The local path uses the same pageIndex/pageStart fallback, so its listener must not
			// be null.
			String pageStart = condtions.get("pageIndex") == null ? "0" : condtions.get("pageIndex");
			if ("0".equalsIgnoreCase(pageStart)) {
				pageStart = condtions.get("pageStart") == null ? "0" : condtions.get("pageStart");
			}
			String pageCount = condtions.get("pageCount") == null ? "0" : condtions.get("pageCount");
			IgrsType.FileType fileType = IgrsTypeHelper.getFileType(condtions.get("fileType"));
			igrsLanResourceListener.processResource(IgrsResourceManager.getInstance().getLocalResourceList(
					fileType, Integer.parseInt(pageStart), Integer.parseInt(pageCount),
					CommonModelUtil.getAccessFilterBySuffix(condtions.get("fileFilter")), condtions.get("sqlSelect")));
			return 2000;
		}

	}

	@Override
	public int sendTvCommand(String to, String cmdClass, String cmdType, String cmdParam, String cmdCtrl,
			String cmdValue) {
		Message message = new Message();
		message.setTo(to);
		message.setType(Message.Type.normal);
		message.addExtension(new TvCommandPacketExtension(cmdClass, cmdType, cmdParam, cmdCtrl, cmdValue));
		return sendPacket(message, false);
	}

	@Override
	public int sendMultimediaResourceToLanDevices(String to, String packetID, PacketExtension packetExtension,
			boolean isReplay) {
		Message message = new Message();
		message.setTo(to);
		if (packetID != null && !"".equals(packetID)) {
			message.setPacketID(packetID);
		}
		message.setType(Message.Type.normal);
		message.addExtension(packetExtension);
		return sendPacket(message, isReplay);
	}

	/**
	 * Bypasses sendPacket, so the sender is not stamped and the sliding window is not used;
	 * connection failures are rethrown as XMPPException.
	 */
	@Override
	public Packet sendMessageWaitForTimer(final Message message, final long waitTime) throws XMPPException {
		try {
			return service.waitReplyPacketForFixTime(message, waitTime);
		} catch (XMPPException e) {
			e.printStackTrace();
			throw e;
		} catch (NetWorkConnectingException e) {
			e.printStackTrace();
			throw new XMPPException(e);
		}
	}

	@Override
	public Packet sendPacketWaitForTimer(final Packet message, final long waitTime) throws XMPPException {
		try {
			return service.waitReplyPacketForFixTime(message, waitTime);
		} catch (XMPPException e) {
			e.printStackTrace();
			throw e;
		} catch (NetWorkConnectingException e) {
			e.printStackTrace();
			throw new XMPPException(e);
		}
	}

	private void changeMapResourceListener(final LanAccessKeyCache cache, final IgrsLanResourceListener listener) {
		if (listener != null) {
			resourceListenerMap.put(cache, listener);
		}
	}

	private void invokeIgrsLanResourceListener(final String to, List<ResourceInfo> list) {
		Iterator<Map.Entry<LanAccessKeyCache, IgrsLanResourceListener>> iterator = resourceListenerMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<LanAccessKeyCache, IgrsLanResourceListener> caches = iterator.next();
			final LanAccessKeyCache lanAccessKeyCache = caches.getKey();
			// Targets are compared ignoring case, and every pending request to that peer is served
			// with the same list and removed, so one reply answers all outstanding requests.
			if (lanAccessKeyCache.getTo() != null && lanAccessKeyCache.getTo().equalsIgnoreCase(to)) {
				IgrsLanResourceListener listener = caches.getValue();
				if (listener != null) {
					listener.processResource(list);
					iterator.remove();
				}
			}
		}
	}

	private void replyResourceRequest(final String from, final ResourceRequestExt resourceRequestExt) {
		Message message = new Message();
		message.setTo(from);
		message.setType(Message.Type.normal);
		// A request with no type or an unknown file type gets every shared file; otherwise the
		// requested page, filter and query are applied.
		if (resourceRequestExt.getType() == null || resourceRequestExt.getFileType() == IgrsType.FileType.unknown) {
			ResourceReplyExt resourceReplyExt = new ResourceReplyExt();
			// 获取当前分享的所有文件
			resourceReplyExt.addResourceAllInfo(IgrsResourceManager.getInstance().getSharedFilesByMediaStore());
			message.addExtension(resourceReplyExt);
		} else {
			ResourceReplyExt resourceReplyExt = new ResourceReplyExt();
			resourceReplyExt.addResourceAllInfo(IgrsResourceManager.getInstance().getLocalResourceList(

			resourceRequestExt.getFileType(), resourceRequestExt.getStartIndex(), resourceRequestExt.getPageSize(),
					CommonModelUtil.getAccessFilterBySuffix(resourceRequestExt.getFilter()),
					resourceRequestExt.getSqlSelect()));
			message.addExtension(resourceReplyExt);
		}
		sendPacket(message, false);
	}

	@SuppressWarnings("unused")
	@Override
	public int recommendShareFileWithMap(String to, Map<String, String> resourceMap) {
		ResourceMultiMediaPacketExtension resourceMultiMediaPacketExtension = new ResourceMultiMediaPacketExtension();
		// Optional string fields default to an empty string; offset defaults to "0".
		resourceMultiMediaPacketExtension.setCid(resourceMap.get("cid") == null ? "" : resourceMap.get("cid"));
		resourceMultiMediaPacketExtension.setGid(resourceMap.get("gid") == null ? "" : resourceMap.get("gid"));
		resourceMultiMediaPacketExtension.setImgurl(resourceMap.get("imgurl") == null ? "" : resourceMap.get("imgurl"));
		String offset = resourceMap.get("offset") == null ? "0" : resourceMap.get("offset");
		resourceMultiMediaPacketExtension.setOffset(String.valueOf(offset));
		resourceMultiMediaPacketExtension.setTitle(resourceMap.get("title") == null ? "" : resourceMap.get("title"));

		// fileType is required: a missing value makes parseInt throw NumberFormatException, and a
		// valid one is normalised through the enum.
		IgrsType.FileType fileType = IgrsType.FileType.getFileTypeByValue(Integer.parseInt(resourceMap.get("fileType")));
		String type = String.valueOf(fileType.getTypeValue());

		resourceMultiMediaPacketExtension.setType(type);
		resourceMultiMediaPacketExtension.setFilesize(resourceMap.get("fileSize") == null ? "" : resourceMap
				.get("fileSize"));
		resourceMultiMediaPacketExtension.setPlayNow(resourceMap.get("playNow") == null ? "" : resourceMap
				.get("playNow"));

		Message message = new Message();
		message.setTo(to);
		message.setType(Message.Type.normal);
		message.addExtension(resourceMultiMediaPacketExtension);
		return sendPacket(message, false);
	}

	/**
	 * 启动保活包发送
	 */
	@Override
	public void sendKeepLivePacket(final Map<String, String> hashMap) {
		// The map argument is ignored; the service decides the keep-alive content.
		service.startSendKeepLivePacket();
	}

	@Override
	public void renameResolution(String serviceName) {
		// Local names change before the re-announce, and a failed re-announce is only printed, so
		// they keep the new name even then.
		presence.setServiceName(serviceName);
		localLanInfo.setServiceName(serviceName);
		try {
			service.reannounceService(serviceName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean keepLanServiceIsRunning() {
		// False before init, since service is still null.
		if (service != null && service.isServiceCheck()) {
			return true;
		}
		return false;
	}

	@Override
	public List<String> getConnectDevicesList() {
		// Requires init to have created service.
		return service.getConnectingDevices();
	}

	@Override
	public void autoDisConnect(String serviceName) {
		// Does nothing before init.
		if (service != null) {
			service.removeAndShutDownConnection(serviceName);
		}
	}

}
