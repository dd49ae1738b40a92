/*
 * Stand-in for the link-local (XEP-0174) classes of a modified Smack that no registry serves;
 * written from this program's callers.
 */
package org.jivesoftware.smack;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Link-local service whose presence is announced and whose peers are found with mDNS/DNS-SD
 * through JmDNS, bound to one address. Each instance has its own JmDNS, closed with it.
 */
public class JmDNSService extends LLService {

	/** DNS-SD service type of link-local XMPP. */
	static final String SERVICE_TYPE = "_presence._tcp.local.";

	private static final long RESOLVE_TIMEOUT = 10000;

	private static final long LIST_TIMEOUT = 3000;

	private final JmDNS jmdns;

	private final JmDNSPresenceDiscoverer discoverer;

	private volatile ServiceInfo serviceInfo;

	private JmDNSService(LLPresence presence, JmDNSPresenceDiscoverer discoverer, JmDNS jmdns) {
		super(presence, discoverer);
		this.discoverer = discoverer;
		this.jmdns = jmdns;
	}

	/**
	 * Starts mDNS on the address under the host name and starts looking for peers; the presence is
	 * announced by init.
	 */
	public static LLService create(LLPresence presence, InetAddress address, String hostName) throws XMPPException {
		JmDNS jmdns;
		try {
			jmdns = JmDNS.create(address, hostName);
		} catch (IOException e) {
			throw new XMPPException("mDNS could not start on " + address, e);
		}
		JmDNSPresenceDiscoverer discoverer = new JmDNSPresenceDiscoverer(jmdns);
		jmdns.addServiceListener(SERVICE_TYPE, discoverer);
		return new JmDNSService(presence, discoverer, jmdns);
	}

	@Override
	protected void registerService() throws XMPPException {
		ServiceInfo info = ServiceInfo.create(SERVICE_TYPE, presence.getServiceName(), presence.getPort(), 0, 0,
				presence.toMap());
		try {
			jmdns.registerService(info);
		} catch (IOException e) {
			throw new XMPPException("Announcing " + presence.getServiceName() + " failed", e);
		}
		serviceInfo = info;
		// JmDNS renames the instance when the name is taken on the network
		presence.setServiceName(info.getName());
	}

	@Override
	protected void updateText() {
		ServiceInfo info = serviceInfo;
		if (info != null) {
			info.setText(presence.toMap());
		}
	}

	@Override
	public void reannounceService(String serviceName) throws Exception {
		makeUnavailable();
		presence.setServiceName(serviceName);
		registerService();
	}

	@Override
	public void makeUnavailable() {
		ServiceInfo info = serviceInfo;
		serviceInfo = null;
		if (info != null) {
			jmdns.unregisterService(info);
		}
	}

	@Override
	public void refreshPresenceData(LLPresence presence) {
		resolveInBackground(presence.getServiceName(), false);
	}

	@Override
	public void reannounceExitsPresence(String serviceName) {
		resolveInBackground(serviceName, true);
	}

	@Override
	public void startSendKeepLivePacket() {
		discoverer.execute(new Runnable() {
			@Override
			public void run() {
				updateText();
				for (ServiceInfo info : jmdns.list(SERVICE_TYPE, LIST_TIMEOUT)) {
					discoverer.infoResolved(info);
				}
			}
		});
	}

	@Override
	public void close() {
		super.close();
		discoverer.executor.shutdownNow();
		try {
			jmdns.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	/**
	 * Resolves the peer again; with dropStale its streams are closed when it no longer resolves or
	 * has moved to another host or port.
	 */
	private void resolveInBackground(final String serviceName, final boolean dropStale) {
		if (serviceName == null) {
			return;
		}
		discoverer.execute(new Runnable() {
			@Override
			public void run() {
				LLPresence known = discoverer.getPresence(serviceName);
				String host = known == null ? null : known.getHost();
				int port = known == null ? 0 : known.getPort();
				ServiceInfo info = jmdns.getServiceInfo(SERVICE_TYPE, known == null ? serviceName
						: known.getServiceName(), RESOLVE_TIMEOUT);
				boolean resolved = info != null && discoverer.infoResolved(info);
				LLPresence now = discoverer.getPresence(serviceName);
				if (dropStale && (!resolved || now == null || port != now.getPort() || host == null
						|| !host.equals(now.getHost()))) {
					removeAndShutDownConnection(serviceName);
				}
			}
		});
	}

	/**
	 * Follows the presence records of the service type: a record seen is resolved in the
	 * background, a resolved one is added to the presences, one that says goodbye is removed.
	 */
	private static class JmDNSPresenceDiscoverer extends LLPresenceDiscoverer implements ServiceListener {

		private final JmDNS jmdns;

		private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "LL mDNS");
				thread.setDaemon(true);
				return thread;
			}
		});

		JmDNSPresenceDiscoverer(JmDNS jmdns) {
			this.jmdns = jmdns;
		}

		void execute(Runnable runnable) {
			if (!executor.isShutdown()) {
				executor.execute(runnable);
			}
		}

		@Override
		public void serviceAdded(final ServiceEvent event) {
			execute(new Runnable() {
				@Override
				public void run() {
					ServiceInfo info = jmdns.getServiceInfo(event.getType(), event.getName(), RESOLVE_TIMEOUT);
					if (info != null) {
						infoResolved(info);
					}
				}
			});
		}

		@Override
		public void serviceResolved(ServiceEvent event) {
			infoResolved(event.getInfo());
		}

		@Override
		public void serviceRemoved(ServiceEvent event) {
			presenceRemoved(event.getName());
		}

		/**
		 * Hands a resolved record to the presences; false if its address or TXT record is not known
		 * yet.
		 */
		boolean infoResolved(ServiceInfo info) {
			Inet4Address[] addresses = info.getInet4Addresses();
			if (addresses.length == 0 || info.getPort() == 0 || !info.getPropertyNames().hasMoreElements()) {
				return false;
			}
			LLPresence presence = new LLPresence(info.getName());
			presence.setHost(addresses[0].getHostAddress());
			presence.setPort(info.getPort());
			presence.setNick(info.getPropertyString("nick"));
			presence.setType(info.getPropertyString("type"));
			presence.setNode(info.getPropertyString("node"));
			presenceInfoAdded(presence);
			return true;
		}
	}
}
