/*
 * Builds a TvCommandPacketExtension from a command stanza. The command element supplies five
 * values through its class, type, param, ctrl and value attributes, and a pwd child supplies its
 * text. The parser is advanced event by event until a name of query appears, and errors are
 * printed before the partly filled extension is returned.
 */
package com.beltenor.base.providers.recommd;

import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommandExtensionProvider implements PacketExtensionProvider {

	/**
	 * Reads the command element's attributes, plus pwd wherever it appears inside query.
	 */
	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		TvCommandPacketExtension value = new TvCommandPacketExtension();

		try {
			int eventType = parser.next();
			String elementName = parser.getName();

			while (!"query".equals(elementName)) {

				if (eventType == XmlPullParser.START_TAG) {

					if (elementName.equals("command")) {
						// A null namespace argument makes the lookup ignore namespaces. An
						// attribute that is absent yields null, and that null is stored, so a
						// second command element resets any attribute it leaves out.
						String cmdClass = parser.getAttributeValue(null, "class");
						value.setCmdClass(cmdClass);

						String cmdType = parser.getAttributeValue(null, "type");
						value.setCmdType(cmdType);

						String cmdParam = parser.getAttributeValue(null, "param");
						value.setCmdParam(cmdParam);

						String cmdCtrl = parser.getAttributeValue(null, "ctrl");
						value.setCmdCtrl(cmdCtrl);

						String cmdValue = parser.getAttributeValue(null, "value");
						value.setCmdValue(cmdValue);
					} else if (elementName.equals("pwd")) {
						// Unlike the command values, pwd is taken from element text, which moves
						// the parser onto pwd's end tag.
						value.setPwd(parser.nextText());
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					if (elementName.equals("query")) {
						return value;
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
