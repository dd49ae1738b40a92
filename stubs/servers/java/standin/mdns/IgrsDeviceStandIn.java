/*
 * Stand-in for an IGRS device on the LAN as the native mDNS finder (mydnssd-so) sees it: over JmDNS
 * on 127.0.0.1 it announces itself as DNS-SD type _igrs._tcp (TXT "type" and "nick"), leaves with a
 * goodbye, and looks up the other devices of that type.
 */
package standin.mdns;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class IgrsDeviceStandIn {

	public static final String TYPE = "_igrs._tcp.local.";

	private final JmDNS jmdns;

	private ServiceInfo announced;

	public IgrsDeviceStandIn(String hostName) throws IOException {
		jmdns = JmDNS.create(InetAddress.getByName("127.0.0.1"), hostName);
	}

	/** Announces the device; returns the name it got on the network. */
	public String appear(String name, String type, String nick, int port) throws IOException {
		Map<String, String> txt = new HashMap<String, String>();
		txt.put("type", type);
		txt.put("nick", nick);
		announced = ServiceInfo.create(TYPE, name, port, 0, 0, txt);
		jmdns.registerService(announced);
		return announced.getName();
	}

	/** Withdraws the announcement (a goodbye). */
	public void leave() {
		jmdns.unregisterService(announced);
	}

	/** Another device of the type, resolved; null when none answers within 5 s. */
	public ServiceInfo lookUp(String name) {
		return jmdns.getServiceInfo(TYPE, name, 5000);
	}

	public void close() throws IOException {
		jmdns.close();
	}
}
