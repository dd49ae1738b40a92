/*
 * Stand-in for the P2P signalling and relay server (relay.messaging.example:5001, which stubs/hosts
 * puts on 127.0.0.1), a host no one can have. It logs in the accounts it is given and, for a logged-in
 * client, opens a TCP port on 127.0.0.1 that it forwards to the target the client names. Its line
 * protocol is the one of standin.p2p.RelayClient (stubs/java), the client side in the native stand-in.
 */
package standin.p2p;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RelayStandIn implements Closeable {

	private final ServerSocket signalling;
	/** Bare JID to password. */
	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private final List<Closeable> open = new CopyOnWriteArrayList<Closeable>();

	public RelayStandIn(int port) throws IOException {
		signalling = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		thread(() -> {
			while (true) {
				Socket client = signalling.accept();
				open.add(client);
				thread(() -> serve(client));
			}
		});
	}

	/** An account the relay logs in, as the XMPP server has it. */
	public void account(String bareJid, String password) {
		accounts.put(bareJid, password);
	}

	private interface Work {
		void run() throws IOException;
	}

	private static void thread(Work work) {
		Thread thread = new Thread(() -> {
			try {
				work.run();
			} catch (IOException e) {
				// the socket closed
			}
		}, "relay-stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(Socket client) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
		PrintWriter out = new PrintWriter(client.getOutputStream(), true);
		String user = null;
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.split(" ");
			if ("LOGIN".equals(words[0]) && words.length == 3) {
				String bare = words[1].split("/")[0];
				user = words[2].equals(accounts.get(bare)) ? words[1] : null;
				out.println(user != null ? "OK " + user : "FAIL");
			} else if ("RELAY".equals(words[0]) && words.length == 5 && user != null) {
				ServerSocket relay = forward(words[3], Integer.parseInt(words[4]));
				out.println("RELAYED " + words[1] + " " + relay.getInetAddress().getHostAddress() + " "
						+ relay.getLocalPort());
			} else if (words.length > 1) {
				out.println("FAILED " + words[1]);
			}
		}
		client.close();
	}

	/** A new port on 127.0.0.1 whose every connection is piped to the target. */
	private ServerSocket forward(String targetIp, int targetPort) throws IOException {
		ServerSocket relay = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		open.add(relay);
		thread(() -> {
			while (true) {
				Socket local = relay.accept();
				open.add(local);
				thread(() -> {
					Socket target = new Socket(targetIp, targetPort);
					open.add(target);
					thread(() -> pipe(local.getInputStream(), target.getOutputStream(), target));
					pipe(target.getInputStream(), local.getOutputStream(), local);
				});
			}
		});
		return relay;
	}

	private static void pipe(InputStream from, OutputStream to, Socket toSocket) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = from.read(buffer)) > 0;) {
			to.write(buffer, 0, n);
			to.flush();
		}
		toSocket.shutdownOutput();
	}

	@Override
	public void close() throws IOException {
		signalling.close();
		for (Closeable each : open) {
			each.close();
		}
	}
}
