package com.beltenor.base.android.factory;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.bytestreams.ibb.provider.CloseIQProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.DataPacketProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.OpenIQProvider;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;

/**
 * Registers the smackx providers that ServiceDiscoveryManager and FileTransferManager in Igrs
 * need. The IGRS providers themselves are added by IgrsBase.addProvider.
 */
final class IgrsConfig {

	/**
	 * Smack keys providers by element and namespace, so registering a pair again replaces the
	 * provider held for it.
	 */
	IgrsConfig(ProviderManager pm) {
		// Service Discovery
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());

		// Data Forms (file transfer feature negotiation)
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());

		// FileTransfer: stream initiation, SOCKS5 bytestreams and in-band bytestreams
		pm.addIQProvider("si", "http://jabber.org/protocol/si", new StreamInitiationProvider());
		// Several providers share the element "query"; because the namespace is part of the key,
		// they do not collide.
		pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams", new BytestreamsProvider());
		pm.addIQProvider("open", "http://jabber.org/protocol/ibb", new OpenIQProvider());
		pm.addIQProvider("data", "http://jabber.org/protocol/ibb", new DataPacketProvider());
		pm.addIQProvider("close", "http://jabber.org/protocol/ibb", new CloseIQProvider());
		// In-band data is registered both as an IQ and as an extension, because it can arrive
		// inside an IQ or inside a message.
		pm.addExtensionProvider("data", "http://jabber.org/protocol/ibb", new DataPacketProvider());
	}
}
