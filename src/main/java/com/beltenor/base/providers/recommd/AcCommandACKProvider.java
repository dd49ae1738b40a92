/*
 * Builds a CmdAckPacketExtension from a command acknowledgement by stepping through pull-parser
 * events until one named query turns up. The text of each result, command_type and command_id
 * child goes to the matching setter. Other elements are passed over, and a repeated child replaces
 * the value read before it.
 */
package com.beltenor.base.providers.recommd;

import com.beltenor.base.pakects.extensions.CmdAckPacketExtension;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AcCommandACKProvider implements PacketExtensionProvider {


	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		CmdAckPacketExtension value = new CmdAckPacketExtension();

		try {
			int eventType = parser.next();
			String elementName = parser.getName();

			while (!"query".equals(elementName)) {
				if (eventType == XmlPullParser.START_TAG) {
					if (elementName.equals("result")) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() at the bottom of the loop moves past that tag. A child
						// holding nested elements makes nextText throw, and the catch below turns
						// that into a printed trace.
						value.setResult(parser.nextText());
					} else if (elementName.equals("command_type")) {
						value.setCommandType(parser.nextText());
					} else if (elementName.equals("command_id")) {
						value.setCommandID(parser.nextText());
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					if (elementName.equals("query")) {
						break;
					}
				}
				eventType = parser.next();
				elementName = parser.getName();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}

}
