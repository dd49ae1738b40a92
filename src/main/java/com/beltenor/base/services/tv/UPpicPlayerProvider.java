package com.beltenor.base.services.tv;

import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 转换本地媒体包 提供类
 */
public class UPpicPlayerProvider implements PacketExtensionProvider {


	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		ResourceMultiMediaPacketExtension extension = new ResourceMultiMediaPacketExtension();
		int types;
		try {
			// Steps to the next event before the loop reads anything; it stops at any element
			// named query, whether it opens or closes, or at the end of the document.
			types = parser.next();
			String name = parser.getName();
			while (types != XmlPullParser.END_DOCUMENT && (name == null || !name.equals("query"))) {
				if (types == XmlPullParser.START_TAG) {
					// Each url element overwrites gid and sets type "0"; when there are several,
					// the last one wins.
					if (name.equals("url")) {
						String path = parser.nextText();
						extension.setGid(path);
						extension.setType("0");
					}
				} else if (types == XmlPullParser.END_TAG
						&& name.equals("query")) {
					return extension;
				}
				
				types = parser.next();
				name = parser.getName();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return extension;
	}

}
