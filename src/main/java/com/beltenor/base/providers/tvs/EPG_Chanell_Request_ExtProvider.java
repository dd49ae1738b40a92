/*
 * Reads a query request into an Epg_channel_requestExt, taking vendor, pwd and the paging numbers
 * currentPage and pageSize from child text. The loop skips nameless events such as text. It stops
 * at an element named query or at the end of the document. Parser and IO errors are printed and
 * end parsing with the fields read so far.
 */
package com.beltenor.base.providers.tvs;

import com.beltenor.base.pakects.extensions.Epg_channel_requestExt;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EPG_Chanell_Request_ExtProvider implements PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		Epg_channel_requestExt _ext = new Epg_channel_requestExt();
		try {
			int eventType = parser.next();
			String _tag = parser.getName();
			// Skips events with no name, such as text, and stops at the closing query
			// element or at the end of the document.
			while (eventType != XmlPullParser.END_DOCUMENT && (_tag == null || !_tag.equals("query"))) {
				if (eventType == XmlPullParser.START_TAG) {
					if (_tag.equals("vendor")) {
						_ext.vendor = parser.nextText();
					}
					if(_tag.equals("currentPage")){
						// Integer.parseInt throws NumberFormatException on empty or non-numeric
						// text. That exception is not among those caught, so it leaves
						// parseExtension.
						_ext.currentPage = Integer.parseInt(parser.nextText());
					}
					if(_tag.equals("pageSize")){
						_ext.pageSize = Integer.parseInt(parser.nextText());
					}else if(_tag.equals("pwd")){
						_ext.pwd = parser.nextText();
					}
				}else if (eventType == XmlPullParser.END_TAG) {
					if (_tag.equals("query")) {
						break;
					}
				}
				eventType = parser.next();
				_tag = parser.getName();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return _ext;
	}

}
