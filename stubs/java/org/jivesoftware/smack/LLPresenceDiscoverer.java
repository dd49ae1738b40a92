/*
 * Stand-in for the link-local (XEP-0174) classes of a modified Smack that no registry serves;
 * written from this program's callers.
 */
package org.jivesoftware.smack;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the link-local presences found on the network, by lower-cased service name, and tells the
 * presence listeners about them. A subclass does the finding.
 */
public abstract class LLPresenceDiscoverer {

	private final Map<String, LLPresence> presences = new ConcurrentHashMap<String, LLPresence>();

	private final Set<LLPresenceListener> listeners = new CopyOnWriteArraySet<LLPresenceListener>();

	/**
	 * Adds a listener; it hears at once of the presences already known.
	 */
	public void addPresenceListener(LLPresenceListener listener) {
		if (listeners.add(listener)) {
			for (LLPresence presence : presences.values()) {
				listener.presenceNew(presence);
			}
		}
	}

	/**
	 * The known presences; a live view, clearing it forgets them.
	 */
	public Collection<LLPresence> getPresences() {
		return presences.values();
	}

	public LLPresence getPresence(String serviceName) {
		return serviceName == null ? null : presences.get(serviceName.toLowerCase());
	}

	/**
	 * A presence was resolved: it is added, or the known entry takes its data. The listeners hear of
	 * it when it is new or changed.
	 */
	protected void presenceInfoAdded(LLPresence info) {
		String key = info.getServiceName().toLowerCase();
		LLPresence presence;
		synchronized (presences) {
			presence = presences.get(key);
			if (presence == null) {
				presence = info;
				presences.put(key, presence);
			} else if (!presence.update(info)) {
				return;
			}
		}
		for (LLPresenceListener listener : listeners) {
			listener.presenceNew(presence);
		}
	}

	/**
	 * A presence left the network.
	 */
	protected void presenceRemoved(String serviceName) {
		LLPresence presence = presences.remove(serviceName.toLowerCase());
		if (presence != null) {
			for (LLPresenceListener listener : listeners) {
				listener.presenceRemove(presence, true);
			}
		}
	}

	void fireCurrentHostDevice(List<String> devices, boolean isAdd, String serviceName) {
		for (LLPresenceListener listener : listeners) {
			listener.notifyCurrentHostDevice(devices, isAdd, serviceName);
		}
	}
}
