/*
 * Parses the same media fields as the extension parser into a ResourceMutltiMediaIQ, reading the
 * text of each recognised child and leaving other elements alone. The walk ends at the first event
 * named query or at the end of the document. The type element is stored with setFileType and
 * timestamp with setOffset. Errors are printed, and the IQ is returned with the fields read up to
 * that point.
 */
package com.beltenor.base.providers.recommd;

import com.beltenor.base.pakects.iqs.ResourceMutltiMediaIQ;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MultiMeadiIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ResourceMutltiMediaIQ iq = new ResourceMutltiMediaIQ();
		try {
			int eventType = parser.next();
			String elementName = parser.getName();

			// Events without a name, such as whitespace text, are skipped; the loop ends at query
			// or at the end of the document.
			while (eventType != XmlPullParser.END_DOCUMENT
					&& (elementName == null || !elementName.equals("query"))) {
				if (eventType == XmlPullParser.START_TAG) {
					// Each child is read with nextText, which leaves the parser on that child's
					// end tag, and the next() at the end of the loop then steps past it. A
					// repeated child overwrites the earlier value.
					if (elementName.equals("title")) {
						String title = parser.nextText();
						iq.setTitle(title);
					} else if (elementName.equals("imgurl")) {
						String imgurl = parser.nextText();
						iq.setImgurl(imgurl);
					} else if (elementName.equals("cid")) {
						String cid = parser.nextText();
						iq.setCid(cid);
					} else if (elementName.equals("gid")) {
						String gid = parser.nextText();
						iq.setGid(gid);
					} else if (elementName.equals("type")) {
						String type = parser.nextText();
						iq.setFileType(type);
					} else if (elementName.equals("timestamp")) {
						String timestamp = parser.nextText();
						iq.setOffset(timestamp);
					} else if (elementName.equals("filesize")) {
						String filesize = parser.nextText();
						iq.setFilesize(filesize);
					} else if (elementName.equals("playNow")) {
						String playNow = parser.nextText();
						iq.setPlayNow(playNow);
					} else if (elementName.equals("pwd")) {
						// pwd is read like the other fields, as element text rather than as an
						// attribute.
						String pwd = parser.nextText();
						iq.setPwd(pwd);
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

		// When the input holds none of the expected children, the IQ comes back with none of its
		// setters called.
		return iq;
	}
}
