/*
 * Stand-in for the link-local (XEP-0174) classes of a modified Smack that no registry serves;
 * written from this program's callers.
 */
package org.jivesoftware.smack;

import java.util.List;

/**
 * Hears link-local presences appear, change and leave, and the peer streams open and close.
 */
public interface LLPresenceListener {

	/**
	 * A presence was resolved, or its host, port or TXT record changed.
	 */
	void presenceNew(LLPresence presence);

	/**
	 * A presence left the network; serviceNameReplace is true when its entry was dropped.
	 */
	void presenceRemove(LLPresence presence, boolean serviceNameReplace);

	/**
	 * A stream with a peer opened (isAdd) or closed; devices are the peers with open streams now.
	 */
	void notifyCurrentHostDevice(List<String> devices, boolean isAdd, String serviceName);
}
