/*
 * Stand-in for the link-local (XEP-0174) classes of a modified Smack that no registry serves;
 * written from this program's callers.
 */
package org.jivesoftware.smack;

import com.beltenor.base.services.lantransfer.NetWorkConnectingException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.AsynchronousResultListener;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Link-local XMPP service (XEP-0174). A subclass announces the presence and finds the peers; this
 * class accepts and opens the plain TCP streams to the peers and sends and receives the stanzas.
 * Streams are kept per peer and direction, both are used for sending.
 */
public abstract class LLService {

	private static final int FIRST_PORT = 2300;

	private static final int LAST_PORT = 2400;

	private static final int CONNECT_TIMEOUT = 5000;

	protected final LLPresence presence;

	protected final LLPresenceDiscoverer presenceDiscoverer;

	private ServerSocket serverSocket;

	private Thread acceptThread;

	private volatile boolean closed = false;

	/** Open streams by lower-cased peer name: opened by this side, and opened by the peers. */
	private final Map<String, LLStream> outgoing = new ConcurrentHashMap<String, LLStream>();

	private final Map<String, LLStream> incoming = new ConcurrentHashMap<String, LLStream>();

	/** Peers a thread is connecting to now. */
	private final Set<String> connecting = new HashSet<String>();

	private final List<PacketListener> packetListeners = new CopyOnWriteArrayList<PacketListener>();

	private final List<Collector> collectors = new CopyOnWriteArrayList<Collector>();

	private final List<LLChatListener> chatListeners = new CopyOnWriteArrayList<LLChatListener>();

	private final Map<String, LLChat> chats = new HashMap<String, LLChat>();

	protected LLService(LLPresence presence, LLPresenceDiscoverer discoverer) {
		this.presence = presence;
		this.presenceDiscoverer = discoverer;
	}

	/**
	 * Announces the presence, with the port and host init has set.
	 */
	protected abstract void registerService() throws XMPPException;

	/**
	 * Announces the presence's current TXT record.
	 */
	protected abstract void updateText();

	/**
	 * Announces the presence again under a new name.
	 */
	public abstract void reannounceService(String serviceName) throws Exception;

	/**
	 * Withdraws the announcement.
	 */
	public abstract void makeUnavailable();

	/**
	 * Looks up a presence again in the background.
	 */
	public abstract void refreshPresenceData(LLPresence presence);

	/**
	 * Announces the presence again and asks the network for the peers again.
	 */
	public abstract void startSendKeepLivePacket();

	/**
	 * Looks up a peer again in the background and closes its streams if they are stale.
	 */
	public abstract void reannounceExitsPresence(String serviceName);

	/**
	 * True while the service accepts streams.
	 */
	public boolean isServiceCheck() {
		return !closed && serverSocket != null && !serverSocket.isClosed() && acceptThread != null
				&& acceptThread.isAlive();
	}

	/**
	 * Listens on the first free port from 2300 on the address, announces the presence and accepts
	 * the peers' streams. The listener hears 2001 if accepting fails later.
	 */
	public void init(InetAddress address, final AsynchronousResultListener listener) throws XMPPException {
		for (int port = FIRST_PORT; serverSocket == null && port <= LAST_PORT; port++) {
			try {
				serverSocket = new ServerSocket(port, 50, address);
			} catch (IOException e) {
				// taken: try the next port
			}
		}
		if (serverSocket == null) {
			throw new XMPPException("No free port in " + FIRST_PORT + ".." + LAST_PORT);
		}
		presence.setPort(serverSocket.getLocalPort());
		presence.setHost(address.getHostAddress());
		try {
			registerService();
		} catch (XMPPException e) {
			closeQuietly(serverSocket);
			throw e;
		}
		acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!closed) {
					final Socket socket;
					try {
						socket = serverSocket.accept();
					} catch (IOException e) {
						if (!closed) {
							closeQuietly(serverSocket);
							listener.back(2001);
						}
						return;
					}
					startThread(new Runnable() {
						@Override
						public void run() {
							acceptStream(socket);
						}
					}, "LL accept");
				}
			}
		}, "LL server " + serverSocket.getLocalPort());
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	/**
	 * Stops accepting and closes all streams.
	 */
	public void close() {
		closed = true;
		if (serverSocket != null) {
			closeQuietly(serverSocket);
		}
		for (LLStream stream : outgoing.values()) {
			closeStream(stream);
		}
		for (LLStream stream : incoming.values()) {
			closeStream(stream);
		}
	}

	/**
	 * Every stanza read from any stream goes to the listener; a missing from is filled with the
	 * stream's peer.
	 */
	public void addLLPacketListener(PacketListener listener) {
		packetListeners.add(listener);
	}

	public void addPresenceListener(LLPresenceListener listener) {
		presenceDiscoverer.addPresenceListener(listener);
	}

	public void addLLChatListener(LLChatListener listener) {
		chatListeners.add(listener);
	}

	public Collection<LLPresence> getPresences() {
		return presenceDiscoverer.getPresences();
	}

	/**
	 * Sends the packet to the peer named by its to, opening a stream if there is none.
	 * 
	 * @throws NetWorkConnectingException another thread is opening the stream to that peer
	 */
	public void sendPacket(Packet packet) throws XMPPException, NetWorkConnectingException {
		LLStream stream = getStream(packet.getTo());
		try {
			stream.send(packet.toXML());
		} catch (IOException e) {
			closeStream(stream);
			throw new XMPPException("Sending to " + packet.getTo() + " failed", e);
		}
	}

	/**
	 * Sends the packet and waits for the peer's reply with the same id; XMPPException when none
	 * comes in the packet reply timeout.
	 */
	public Packet waitReplyPacket(Packet packet) throws XMPPException, NetWorkConnectingException {
		Packet reply = waitReplyPacketForFixTime(packet, SmackConfiguration.getPacketReplyTimeout());
		if (reply == null) {
			throw new XMPPException("No reply from " + packet.getTo());
		}
		return reply;
	}

	/**
	 * Sends the packet and waits up to timeout ms for the peer's reply with the same id; null when
	 * none comes.
	 */
	public Packet waitReplyPacketForFixTime(Packet packet, long timeout) throws XMPPException,
			NetWorkConnectingException {
		Collector collector = new Collector(packet);
		collectors.add(collector);
		try {
			sendPacket(packet);
			return collector.results.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} finally {
			collectors.remove(collector);
		}
	}

	public LLChat getChat(String serviceName) throws XMPPException {
		return chatWith(serviceName);
	}

	/**
	 * Ends the streams with the peer and forgets its chat.
	 */
	public void removeAndShutDownConnection(String serviceName) {
		if (serviceName == null) {
			return;
		}
		String key = serviceName.toLowerCase();
		closeStream(outgoing.get(key));
		closeStream(incoming.get(key));
		synchronized (chats) {
			chats.remove(key);
		}
	}

	/**
	 * The peers with an open stream.
	 */
	public List<String> getConnectingDevices() {
		List<String> devices = new ArrayList<String>();
		for (LLStream stream : outgoing.values()) {
			devices.add(stream.remoteName);
		}
		for (LLStream stream : incoming.values()) {
			if (!outgoing.containsKey(stream.key)) {
				devices.add(stream.remoteName);
			}
		}
		return devices;
	}

	private LLChat chatWith(String serviceName) {
		String key = serviceName.toLowerCase();
		LLChat chat;
		synchronized (chats) {
			chat = chats.get(key);
			if (chat != null) {
				return chat;
			}
			chat = new LLChat(this, serviceName);
			chats.put(key, chat);
		}
		for (LLChatListener listener : chatListeners) {
			listener.newChat(chat);
		}
		return chat;
	}

	private LLStream findStream(String key) {
		LLStream stream = outgoing.get(key);
		return stream != null ? stream : incoming.get(key);
	}

	private LLStream getStream(String serviceName) throws XMPPException, NetWorkConnectingException {
		if (serviceName == null) {
			throw new XMPPException("No recipient");
		}
		String key = serviceName.toLowerCase();
		LLStream stream = findStream(key);
		if (stream != null) {
			return stream;
		}
		LLPresence remote = presenceDiscoverer.getPresence(serviceName);
		if (remote == null || remote.getHost() == null) {
			if (remote != null) {
				refreshPresenceData(remote);
			}
			throw new XMPPException("Unknown link-local peer " + serviceName);
		}
		synchronized (connecting) {
			if (!connecting.add(key)) {
				throw new NetWorkConnectingException("Still connecting to " + serviceName);
			}
		}
		try {
			stream = findStream(key);
			return stream != null ? stream : connect(remote);
		} finally {
			synchronized (connecting) {
				connecting.remove(key);
			}
		}
	}

	private LLStream connect(LLPresence remote) throws XMPPException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(remote.getHost(), remote.getPort()), CONNECT_TIMEOUT);
			socket.setSoTimeout(CONNECT_TIMEOUT);
			LLStream stream = new LLStream(socket, true);
			stream.setRemoteName(remote.getServiceName());
			stream.writeHeader(false);
			stream.readHeader();
			socket.setSoTimeout(0);
			register(stream);
			return stream;
		} catch (Exception e) {
			closeQuietly(socket);
			throw new XMPPException("Connecting to " + remote.getServiceName() + " failed", e);
		}
	}

	private void acceptStream(Socket socket) {
		try {
			socket.setSoTimeout(CONNECT_TIMEOUT);
			LLStream stream = new LLStream(socket, false);
			String from = stream.readHeader();
			if (from == null) {
				from = nameOfHost(socket.getInetAddress().getHostAddress());
			}
			if (from == null) {
				throw new IOException("Unknown peer at " + socket.getInetAddress());
			}
			stream.setRemoteName(from);
			stream.writeHeader(true);
			socket.setSoTimeout(0);
			register(stream);
		} catch (Exception e) {
			closeQuietly(socket);
		}
	}

	private String nameOfHost(String host) {
		for (LLPresence known : presenceDiscoverer.getPresences()) {
			if (host.equals(known.getHost()) && !known.getServiceName().equalsIgnoreCase(presence.getServiceName())) {
				return known.getServiceName();
			}
		}
		return null;
	}

	private void register(LLStream stream) {
		if (closed) {
			stream.close();
			return;
		}
		Map<String, LLStream> streams = stream.outgoing ? outgoing : incoming;
		LLStream old = streams.put(stream.key, stream);
		if (old != null) {
			old.close();
		}
		startThread(stream, "LL stream " + stream.remoteName);
		presenceDiscoverer.fireCurrentHostDevice(getConnectingDevices(), true, stream.remoteName);
	}

	private void closeStream(LLStream stream) {
		if (stream == null) {
			return;
		}
		Map<String, LLStream> streams = stream.outgoing ? outgoing : incoming;
		boolean registered = streams.remove(stream.key, stream);
		stream.close();
		if (registered) {
			presenceDiscoverer.fireCurrentHostDevice(getConnectingDevices(), false, stream.remoteName);
		}
	}

	private void processPacket(LLStream stream, Packet packet) {
		if (packet.getFrom() == null) {
			packet.setFrom(stream.remoteName);
		}
		for (Collector collector : collectors) {
			collector.process(packet);
		}
		for (PacketListener listener : packetListeners) {
			listener.processPacket(packet);
		}
		if (packet instanceof Message && ((Message) packet).getType() == Message.Type.chat) {
			chatWith(packet.getFrom()).deliver((Message) packet);
		}
	}

	private static void startThread(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/**
	 * Reads an iq. Smack's parseIQ answers an unknown get or set through a connection, which a
	 * link-local stream does not have, so this one keeps such an iq without its child.
	 */
	private static IQ parseIQ(XmlPullParser parser) throws Exception {
		String id = parser.getAttributeValue("", "id");
		String to = parser.getAttributeValue("", "to");
		String from = parser.getAttributeValue("", "from");
		IQ.Type type = IQ.Type.fromString(parser.getAttributeValue("", "type"));
		IQ iq = null;
		XMPPError error = null;
		int depth = parser.getDepth();
		int event = parser.next();
		while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new EOFException("Stream ended inside an iq");
			}
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				Object provider = ProviderManager.getInstance().getIQProvider(name, parser.getNamespace());
				if ("error".equals(name)) {
					error = PacketParserUtils.parseError(parser);
				} else if (provider instanceof IQProvider) {
					iq = ((IQProvider) provider).parseIQ(parser);
				} else if (provider instanceof Class) {
					iq = (IQ) PacketParserUtils.parseWithIntrospection(name, (Class<?>) provider, parser);
				} else {
					skipElement(parser);
				}
			}
			event = parser.next();
		}
		if (iq == null) {
			iq = new IQ() {
				@Override
				public String getChildElementXML() {
					return null;
				}
			};
		}
		iq.setPacketID(id);
		iq.setTo(to);
		iq.setFrom(from);
		iq.setType(type);
		iq.setError(error);
		return iq;
	}

	private static void skipElement(XmlPullParser parser) throws Exception {
		int depth = parser.getDepth();
		int event = parser.next();
		while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new EOFException("Stream ended inside an element");
			}
			event = parser.next();
		}
	}

	/**
	 * One TCP stream with a peer. Its thread reads the peer's stanzas until the stream ends.
	 */
	private class LLStream implements Runnable {

		private final Socket socket;

		private final boolean outgoing;

		private final Writer writer;

		private final XmlPullParser parser;

		private String remoteName;

		private String key;

		private boolean ended = false;

		LLStream(Socket socket, boolean outgoing) throws Exception {
			this.socket = socket;
			this.outgoing = outgoing;
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			parser = new MXParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")));
		}

		void setRemoteName(String remoteName) {
			this.remoteName = remoteName;
			this.key = remoteName.toLowerCase();
		}

		/**
		 * Reads up to the peer's stream header; returns its from.
		 */
		String readHeader() throws Exception {
			int event = parser.getEventType();
			while (!(event == XmlPullParser.START_TAG && "stream".equals(parser.getName()))) {
				if (event == XmlPullParser.END_DOCUMENT) {
					throw new EOFException("Stream closed before its header");
				}
				event = parser.next();
			}
			return parser.getAttributeValue("", "from");
		}

		void writeHeader(boolean features) throws IOException {
			send("<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
					+ " xmlns:stream='http://etherx.jabber.org/streams' from='"
					+ StringUtils.escapeForXML(presence.getServiceName()) + "' to='"
					+ StringUtils.escapeForXML(remoteName) + "' version='1.0'>"
					+ (features ? "<stream:features/>" : ""));
		}

		synchronized void send(String xml) throws IOException {
			writer.write(xml);
			writer.flush();
		}

		@Override
		public void run() {
			try {
				int event = parser.next();
				while (event != XmlPullParser.END_DOCUMENT
						&& !(event == XmlPullParser.END_TAG && parser.getDepth() == 1)) {
					if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
						Packet packet = null;
						if ("message".equals(parser.getName())) {
							packet = PacketParserUtils.parseMessage(parser);
						} else if ("presence".equals(parser.getName())) {
							packet = PacketParserUtils.parsePresence(parser);
						} else if ("iq".equals(parser.getName())) {
							packet = parseIQ(parser);
						} else {
							skipElement(parser);
						}
						if (packet != null) {
							processPacket(this, packet);
						}
					}
					event = parser.next();
				}
			} catch (Exception e) {
				// the peer went away, or sent what could not be read
			}
			closeStream(this);
		}

		void close() {
			synchronized (this) {
				if (ended) {
					return;
				}
				ended = true;
			}
			try {
				send("</stream:stream>");
			} catch (IOException e) {
				// the socket is gone already
			}
			closeQuietly(socket);
		}
	}

	/**
	 * Collects the replies to one sent packet: same id, from its recipient.
	 */
	private static class Collector {

		private final PacketIDFilter idFilter;

		private final String from;

		private final BlockingQueue<Packet> results = new LinkedBlockingQueue<Packet>();

		Collector(Packet packet) {
			idFilter = new PacketIDFilter(packet.getPacketID());
			from = packet.getTo();
		}

		void process(Packet packet) {
			if (idFilter.accept(packet) && (from == null || from.equalsIgnoreCase(packet.getFrom()))) {
				results.add(packet);
			}
		}
	}
}
