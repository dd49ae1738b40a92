/*
 * Stand-in for the link-local (XEP-0174) classes of a modified Smack that no registry serves;
 * written from this program's callers.
 */
package org.jivesoftware.smack;

import java.util.HashMap;
import java.util.Map;

/**
 * One link-local presence, a DNS-SD instance of the presence service type. The service name is
 * the address used in to/from; host and port come from its SRV and A records, nick, type and node
 * from its TXT record.
 */
public class LLPresence {

	private String serviceName;

	private String nick;

	private String type;

	private String node;

	private String host;

	private int port;

	public LLPresence(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	int getPort() {
		return port;
	}

	void setPort(int port) {
		this.port = port;
	}

	/**
	 * The TXT record announced for this presence.
	 */
	Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("txtvers", "1");
		if (nick != null) {
			map.put("nick", nick);
		}
		if (type != null) {
			map.put("type", type);
		}
		if (node != null) {
			map.put("node", node);
		}
		map.put("status", "avail");
		map.put("port.p2pj", String.valueOf(port));
		return map;
	}

	/**
	 * Takes host, port and TXT fields from a fresh resolve of the same name; true if any changed.
	 */
	boolean update(LLPresence info) {
		boolean changed = port != info.port || !same(host, info.host) || !same(nick, info.nick)
				|| !same(type, info.type) || !same(node, info.node);
		host = info.host;
		port = info.port;
		nick = info.nick;
		type = info.type;
		node = info.node;
		return changed;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
