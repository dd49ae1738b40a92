package com.beltenor.base.protocol;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts an IQImpl whose child element and namespace are the given ones. Equal filters are equal
 * keys, so a registration can be found again.
 */
public class IQImplFilter implements PacketFilter {

	private String element;
	private String namespace;

	public IQImplFilter(String element, String namespace) {
		this.element = element;
		this.namespace = namespace;
	}

	@Override
	public boolean accept(Packet packet) {
		if (!(packet instanceof IQImpl)) {
			return false;
		}
		IQImpl iq = (IQImpl) packet;
		// A null element or namespace matches only a null value on the packet.
		return equal(element, iq.getChildElementName()) && equal(namespace, iq.getChildNamespace());
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IQImplFilter)) {
			return false;
		}
		IQImplFilter other = (IQImplFilter) o;
		return equal(element, other.element) && equal(namespace, other.namespace);
	}

	@Override
	public int hashCode() {
		// This is consistent with equals, so equal filters land in the same hash bucket and
		// list.contains finds them.
		return (element == null ? 0 : element.hashCode()) * 31 + (namespace == null ? 0 : namespace.hashCode());
	}
}
