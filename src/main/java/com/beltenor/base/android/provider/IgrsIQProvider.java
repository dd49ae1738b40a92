/*
 * Builds a generic TopBaseIQ from the current element, storing its namespace, element name and
 * text content as the body.
 */
package com.beltenor.base.android.provider;

import com.beltenor.base.pakects.TopBaseIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class IgrsIQProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TopBaseIQ ip = new TopBaseIQ(null,null) {
			
			@Override
			public String payloadToXML() {
				return null;
			}
		};
		String ns = parser.getNamespace();
		ip.setNamespace(ns);
		String elementName = parser.getName();
		ip.setElementName(elementName);
		// nextText reads up to the element's end tag and leaves the parser positioned on it.
		String body = parser.nextText();
		ip.setBody(body);
		return ip;
	}

}
