/*
 * Fills a LanAcCommandPacketExtension from the children of a command stanza, reading data,
 * command_type and command_id as text until the parser reaches an event named query. Unknown
 * children are skipped, and the last copy of a repeated child wins.
 */
package com.beltenor.base.providers.recommd;

import com.beltenor.base.pakects.extensions.LanAcCommandPacketExtension;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AcCommandExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		LanAcCommandPacketExtension value = new LanAcCommandPacketExtension();

		try {
			int eventType = parser.next();
			String elementName = parser.getName();

			// Text and other nameless events give a null name, which never equals query, so they
			// are skipped rather than ending the loop. The test also stops on a start tag named
			// query, not only on the closing one.
			while (!"query".equals(elementName)) {
				if (eventType == XmlPullParser.START_TAG) {
					if (elementName.equals("data")) {
						value.setData(parser.nextText());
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
			// Parse and read errors are only printed, so the caller still gets the extension with
			// whatever fields were set before the failure.
			e.printStackTrace();
		}

		return value;
	}

}
