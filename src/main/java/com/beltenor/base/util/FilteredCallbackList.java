package com.beltenor.base.util;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.filter.PacketFilter;

/**
 * A RemoteCallbackList that also keeps, per callback, the packet filters it was registered with.
 * Filters are keyed by the callback's binder and dropped when its process dies. The plain
 * register(E)/unregister(E) still work and leave the filters alone.
 */
public class FilteredCallbackList<E extends IInterface> extends RemoteCallbackList<E> {

	private final Map<IBinder, List<PacketFilter>> filters = new HashMap<IBinder, List<PacketFilter>>();

	/**
	 * Registers the callback (if not yet registered) and adds the filter to it.
	 * 
	 * @return false if the callback could not be registered (list killed or process dead)
	 */
	public boolean register(E callback, PacketFilter filter) {
		// The callback is registered first, so no filters are kept for a callback that could not
		// be registered.
		if (!register(callback)) {
			return false;
		}
		synchronized (filters) {
			// Keyed by binder because each binder call can hand over a different proxy object for
			// the same remote callback.
			IBinder binder = callback.asBinder();
			List<PacketFilter> list = filters.get(binder);
			if (list == null) {
				list = new ArrayList<PacketFilter>();
				filters.put(binder, list);
			}
			// contains uses equals, so an equal IQImplFilter added twice is kept once.
			if (!list.contains(filter)) {
				list.add(filter);
			}
		}
		return true;
	}

	/**
	 * Removes the filter from the callback; the callback itself is unregistered once it has no
	 * filter left.
	 * 
	 * @return false if the callback did not hold that filter
	 */
	public boolean unregister(E callback, PacketFilter filter) {
		boolean empty;
		synchronized (filters) {
			IBinder binder = callback.asBinder();
			List<PacketFilter> list = filters.get(binder);
			if (list == null || !list.remove(filter)) {
				return false;
			}
			empty = list.isEmpty();
			if (empty) {
				filters.remove(binder);
			}
		}
		// This is called outside the lock, so the filter map is not held during the
		// RemoteCallbackList call.
		if (empty) {
			unregister(callback);
		}
		return true;
	}

	/**
	 * @return a copy of the callback's filters; empty, never null, when it has none
	 */
	public List<PacketFilter> getFilters(E callback) {
		synchronized (filters) {
			List<PacketFilter> list = filters.get(callback.asBinder());
			// Returning a copy lets callers iterate while other threads register or unregister.
			return list == null ? new ArrayList<PacketFilter>() : new ArrayList<PacketFilter>(list);
		}
	}

	/**
	 * RemoteCallbackList calls this when the callback's process dies. Its filters are removed here
	 * so they do not outlive it.
	 */
	@Override
	public void onCallbackDied(E callback) {
		synchronized (filters) {
			filters.remove(callback.asBinder());
		}
	}
}
