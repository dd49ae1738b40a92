package com.beltenor.base.protocol;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Smack IQ provider that turns a registered child element into an IQImpl carrying its raw inner
 * XML, so the reader hands it to the callbacks registered for that element and namespace.
 */
public class IQImplProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// The parser is on the child element's start tag, so its name and namespace identify the
		// request.
		String element = parser.getName();
		String namespace = parser.getNamespace();
		TopCommonPacketExtension raw = (TopCommonPacketExtension) new ExtensionImplProvider(namespace, element)
				.parseExtension(parser);
		// The parsed extension is serialized back to its inner XML, and IQImpl wraps it again with
		// the same element and namespace.
		return new IQImpl(element, namespace, raw.payloadToXML());
	}
}
