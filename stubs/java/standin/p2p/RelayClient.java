/*
 * Stand-in for the P2P client inside the native library p2pproxy behind com.beltenor.p2pproxy, which
 * no one can have: the stand-in library (stubs/native/p2pproxy.c) runs this class through JNI. It
 * logs in to the signalling server named in JP2PSettings and asks it for relays, in the line protocol
 * of the relay stand-in (stubs/servers/java/standin/p2p/RelayStandIn):
 *   LOGIN <jid/resource> <password>      -> OK <p2p jid> | FAIL
 *   RELAY <id> <peer jid> <ip> <port>    -> RELAYED <id> <relay ip> <relay port> | FAILED <id>
 */
package standin.p2p;

import com.beltenor.p2pproxy.JP2PConnection;
import com.beltenor.p2pproxy.JP2PProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class RelayClient {

	private static final AtomicLong handles = new AtomicLong();
	private static final Map<Long, RelayClient> clients = new ConcurrentHashMap<Long, RelayClient>();
	private static final Map<Long, Channel> channels = new ConcurrentHashMap<Long, Channel>();

	/** A connection asked for: its target, and once relayed the relay's address. */
	private static class Channel {
		RelayClient client;
		String peerJid;
		String targetIp;
		int targetPort;
		JP2PConnection conn;
		String relayIp;
		int relayPort;
	}

	private String jid;
	private String pass;
	private String resource;
	private String server;
	private int port;
	private volatile int state = JP2PProxy.STATE_CLOSE;
	private Socket socket;
	private PrintWriter out;

	/** Registered by the native side: the connection's listener hears onConnect or onDisconnect. */
	private static native void opened(JP2PConnection conn);

	private static native void closed(JP2PConnection conn, int reason);

	static long create() {
		long handle = handles.incrementAndGet();
		clients.put(handle, new RelayClient());
		return handle;
	}

	static void settings(long handle, String jid, String pass, String resource, String server, int port) {
		RelayClient client = clients.get(handle);
		client.jid = jid;
		client.pass = pass;
		client.resource = resource;
		client.server = server;
		client.port = port;
	}

	static int state(long handle) {
		return clients.get(handle).state;
	}

	/** Logs in on a thread of its own; the proxy hears onSignallingServerConnect or ...Disconnect. */
	static void connect(long handle, final JP2PProxy proxy) {
		final RelayClient client = clients.get(handle);
		client.state = JP2PProxy.STATE_LOGGING;
		new Thread("p2p-signalling") {
			@Override
			public void run() {
				client.run(proxy);
			}
		}.start();
	}

	private void run(JP2PProxy proxy) {
		BufferedReader in;
		try {
			socket = new Socket(server, port);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new PrintWriter(socket.getOutputStream(), true);
			out.println("LOGIN " + jid + "/" + resource + " " + pass);
			String[] answer = String.valueOf(in.readLine()).split(" ");
			if (!"OK".equals(answer[0])) {
				socket.close();
				state = JP2PProxy.STATE_CLOSE;
				proxy.onSignallingServerDisconnect(JP2PProxy.CHANNEL_ERR_AUTH, 0);
				return;
			}
			state = JP2PProxy.STATE_OPEN;
			proxy.onSignallingServerConnect(answer[1]);
		} catch (IOException e) {
			state = JP2PProxy.STATE_CLOSE;
			proxy.onSignallingServerDisconnect(JP2PProxy.CHANNEL_ERR_SOCKET, 0);
			return;
		}
		try {
			for (String line; (line = in.readLine()) != null;) {
				String[] answer = line.split(" ");
				Channel channel = channels.get(Long.valueOf(answer[1]));
				if (channel == null) {
					continue;
				}
				if ("RELAYED".equals(answer[0])) {
					channel.relayIp = answer[2];
					channel.relayPort = Integer.parseInt(answer[3]);
					opened(channel.conn);
				} else {
					closed(channel.conn, JP2PConnection.DISC_REASON_USER_CANNCEL);
				}
			}
		} catch (IOException e) {
			// the signalling server is gone
		}
		state = JP2PProxy.STATE_CLOSE;
		proxy.onSignallingServerDisconnect(JP2PProxy.CHANNEL_ERR_NONE, 0);
	}

	static long channel(long handle, String peerJid, String targetIp, int targetPort, int type) {
		if (type != JP2PConnection.RELAY_TYPE_TCP) {
			return 0;
		}
		Channel channel = new Channel();
		channel.client = clients.get(handle);
		channel.peerJid = peerJid;
		channel.targetIp = targetIp;
		channel.targetPort = targetPort;
		long id = handles.incrementAndGet();
		channels.put(id, channel);
		return id;
	}

	static void open(long id, JP2PConnection conn) {
		Channel channel = channels.get(id);
		channel.conn = conn;
		if (channel.client.state != JP2PProxy.STATE_OPEN) {
			closed(conn, JP2PConnection.DISC_REASON_TARGET_LOST);
			return;
		}
		channel.client.out.println("RELAY " + id + " " + channel.peerJid + " " + channel.targetIp + " "
				+ channel.targetPort);
	}

	static String relayIp(long id) {
		return channels.get(id).relayIp;
	}

	static int relayPort(long id) {
		return channels.get(id).relayPort;
	}
}
