/*
 * Parses a resource list reply into a ResourceReplyExt. Each resource start tag opens a new
 * ResourceInfo, its type, name, url and size children fill it, and the resource end tag adds it to
 * the reply. Reading stops at an end tag named root or query, or on any query tag.
 */
package com.beltenor.base.providers.resources;

import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.lan.packet.ResourceReplyExt;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceReplyExtProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		ResourceReplyExt resourceReplyExt = new ResourceReplyExt();
		try {
			int eventType = parser.next();

			

			String tagName = parser.getName();
			ResourceInfo resourceInfo = null;
			// The name checked is that of the event just read, so a query tag ends the loop before
			// its body runs.
			while ("query".equals(tagName) != true) {
				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equals("resource")) {
						resourceInfo = new ResourceInfo();
					} else if (tagName.equals("type")) {
						String tempString = parser.nextText();
						resourceInfo.setType(IgrsTypeHelper.getFileType(tempString));
					} else if (tagName.equals("name")) {
						String tempString = parser.nextText();
						resourceInfo.setName(tempString);
					} else if (tagName.equals("url")) {
						String tempString = parser.nextText();
						resourceInfo.setUrl(tempString);
					} else if (tagName.equals("size")) {
						// Non-numeric size text throws NumberFormatException, which the handlers
						// below do not catch.
						resourceInfo.setSize(Long.parseLong(parser.nextText()));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (tagName.equals("resource")) {
						resourceReplyExt.addResourceInfo(resourceInfo);
						resourceInfo = null;
					} else if (tagName.equals("root") || tagName.equals("query")) {
						break;
					}
				}
				eventType = parser.next();
				tagName = parser.getName();
			}

			

		} catch (XmlPullParserException e) {
			// Parser and I/O errors are printed, and the resources collected so far are still
			// returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resourceReplyExt;

	}

}
