/*
 * Fills a WifiSpotSettingExt with hotspot settings read from the children of a query element.
 * These are action mode, result flag, SSID, password, enabled status, and a device list built from
 * repeated resource elements. Reading ends at the closing query tag.
 */
package com.beltenor.base.providers.resources;

import com.beltenor.base.pakects.extensions.WifiSpotSettingExt;
import com.beltenor.base.pakects.iqs.WifiHotspotSettingBean;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WifiSpotExtProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		WifiSpotSettingExt extension = new WifiSpotSettingExt();
		
		boolean done = false;
		while (!done) {
			try {
				int eventType = parser.next();

				String nodeName = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (nodeName.equals("play")) {
						String tmp = parser.nextText();
						// The text must exactly match an ApActionMode constant name; otherwise
						// valueOf throws IllegalArgumentException, which is not caught here.
						extension.defaultMode = WifiHotspotSettingBean.ApActionMode.valueOf(tmp);
						
					} else if (nodeName.equals("type")) {
						String tmp = parser.nextText();
						extension.result = Boolean.parseBoolean(tmp);
					} else if (nodeName.equals("resource")) {
						// Each resource element appends one entry, so the list keeps document
						// order and allows duplicates.
						extension.devicesList.add(parser.nextText());
						
					} else if (nodeName.equals("name")) {
						extension.ssid = parser.nextText();
					} else if (nodeName.equals("pwd")) {
						extension.pwd = parser.nextText();
					}else if(nodeName.equals("status")){
						extension.isApEnabled = Boolean.parseBoolean(parser.nextText());
						
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (nodeName.equals("query")) {
						done = true;
					}
				}

			} catch (XmlPullParserException e) {
				// On a parse or I/O error the loop stops and the partly filled extension is
				// returned.
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		
		
		return extension;
	}

}
