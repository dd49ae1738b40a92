/*
 * Collects the details of a media item into a ResourceMultiMediaPacketExtension. Each recognised
 * child element (title, imgurl, cid, gid, type, timestamp, filesize, playNow and pwd) is read as
 * text and handed to its setter, while other elements are passed over. Unlike the command parsers,
 * the loop also ends at the end of the document, not only at an event named query.
 */
package com.beltenor.base.providers.recommd;

import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MultiMeadiExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		// The extension is created with the element name query and a fixed namespace string, so it
		// carries that name and namespace whatever the input holds.
		ResourceMultiMediaPacketExtension value = new ResourceMultiMediaPacketExtension("query", "http://www.igrs.org/av/playto");

		try {
			int eventType = parser.next();
			String elementName = parser.getName();

			// Stops at the next tag named query or at the end of the document; events with no
			// name, such as text between children, are skipped.
			while (eventType != XmlPullParser.END_DOCUMENT && !(elementName != null && elementName.equals("query"))) {

				if (eventType == XmlPullParser.START_TAG) {
					// Inside this branch the event is a start tag, which always has a name, so
					// equals is not called on null here even though the loop test lets null names
					// through.
					if (elementName.equals("title")) {
						String title = parser.nextText();
						value.setTitle(title);
					} else if (elementName.equals("imgurl")) {
						String imgurl = parser.nextText();
						value.setImgurl(imgurl);
					} else if (elementName.equals("cid")) {
						String cid = parser.nextText();
						value.setCid(cid);
					} else if (elementName.equals("gid")) {
						String gid = parser.nextText();
						value.setGid(gid);
					} else if (elementName.equals("type")) {
						String type = parser.nextText();
						value.setType(type);
					} else if (elementName.equals("timestamp")) {
						String timestamp = parser.nextText();
						// The timestamp element is stored through setOffset, so its value ends up
						// in the offset field of the extension.
						value.setOffset(timestamp);
					} else if (elementName.equals("filesize")) {
						String filesize = parser.nextText();
						value.setFilesize(filesize);
					} else if (elementName.equals("playNow")) {
						String playNow = parser.nextText();
						value.setPlayNow(playNow);
					} else if (elementName.equals("pwd")) {
						String pwd = parser.nextText();
						value.setPwd(pwd);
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
		// Reached both after a normal exit and after a printed parse error. In the error case,
		// children after the failure point are left unset.
		return value;
	}

}
