/*
 * Reads an automatic-bind reply into an AutoBindReplyPacketExtentsion. It takes the text of the
 * verify_code and device_id children and ignores every other element until the parser meets an
 * event named query.
 */
package com.beltenor.base.providers.recommd;

import com.beltenor.base.pakects.extensions.AutoBindReplyPacketExtentsion;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 解析自动绑定回复中的 verify_code 与 device_id **/
public class AutobindReplyExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		AutoBindReplyPacketExtentsion value = new AutoBindReplyPacketExtentsion();

		try {
			int eventType = parser.next();
			String elementName = parser.getName();

			// A null name from a text event does not match query, so whitespace between children
			// keeps the walk going.
			while (!"query".equals(elementName)) {

				if (eventType == XmlPullParser.START_TAG) {

					if (elementName.equals("verify_code")) {
						value.setVerifyCode(parser.nextText());
					} else if (elementName.equals("device_id")) {
						value.setDeivceId(parser.nextText());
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
			// Failures in parsing or reading are printed and swallowed. The method then returns
			// the reply, with any fields not yet reached left unset.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}

}
