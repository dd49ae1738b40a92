/*
 * Stand-in for the mDNS daemon inside the native library mydnssd-so, which no one can have: the
 * stand-in library (stubs/native/mydnssd.c) runs this class through JNI, and it does the mDNS work
 * with JmDNS on 127.0.0.1.
 */
package standin.mydnssd;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Announces this device and reports the devices of a DNS-SD type to the native side: found once
 * resolved with its TXT record ("type" and "nick"), lost when its goodbye has expired (about 11 s
 * later, at JmDNS's next record sweep).
 */
public class JmDNSFinder implements ServiceListener {

	private final JmDNS jmdns;

	/** What was reported of each device found: name, ip, port, type, info. */
	private final Map<String, String[]> devices = new ConcurrentHashMap<String, String[]>();

	public JmDNSFinder() throws IOException {
		jmdns = JmDNS.create(InetAddress.getByName("127.0.0.1"), "mydnssd");
	}

	/** Registered by the native side. */
	private native void found(String name, String ip, String port, String type, String info);

	private native void lost(String name, String ip, String port, String type, String info);

	public void browse(String type) {
		jmdns.addServiceListener(type, this);
	}

	/** Announces the device and returns the name it got (JmDNS renames it on a conflict). */
	public String register(String name, String type, String nick, String port, String registype) throws IOException {
		Map<String, String> txt = new HashMap<String, String>();
		txt.put("type", type);
		txt.put("nick", nick);
		String fullType = registype.endsWith("local.") ? registype : registype + "local.";
		ServiceInfo info = ServiceInfo.create(fullType, name, Integer.parseInt(port), 0, 0, txt);
		jmdns.registerService(info);
		return info.getName();
	}

	public void unregister() {
		jmdns.unregisterAllServices();
	}

	public void close() throws IOException {
		jmdns.close();
	}

	@Override
	public void serviceAdded(ServiceEvent event) {
		jmdns.requestServiceInfo(event.getType(), event.getName());
	}

	@Override
	public void serviceResolved(ServiceEvent event) {
		ServiceInfo info = event.getInfo();
		// JmDNS also hands out resolutions made before the TXT record came
		if (info.getInet4Addresses().length == 0 || info.getPropertyString("type") == null) {
			return;
		}
		String[] device = { event.getName(), info.getInet4Addresses()[0].getHostAddress(),
				String.valueOf(info.getPort()), info.getPropertyString("type"), info.getPropertyString("nick") };
		devices.put(event.getName(), device);
		found(device[0], device[1], device[2], device[3], device[4]);
	}

	@Override
	public void serviceRemoved(ServiceEvent event) {
		String[] device = devices.remove(event.getName());
		if (device != null) {
			lost(device[0], device[1], device[2], device[3], device[4]);
		}
	}
}
