/*
 * Wraps any extension element as a TopCommonPacketExtension that keeps the element's namespace and
 * returns its text content unchanged when serialized.
 */
package com.beltenor.base.android.provider;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class IgrsExtProvider implements PacketExtensionProvider{

	public IgrsExtProvider(){
		
	}
	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		String ns = parser.getNamespace();
		// nextText leaves the parser on the element's end tag; payload is final so the anonymous
		// subclass can return it.
		final String payload = parser.nextText();
		TopCommonPacketExtension ipe = new TopCommonPacketExtension(null,null) {
			@Override
			public String payloadToXML() {
				return payload;
			}
		};
		ipe.setNamespace(ns);
		
		return ipe;
	}

}
