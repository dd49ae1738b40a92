/*
 * Parses a resource IQ into a P2pBrowse or a P2pDownLoad by scanning for an application element
 * and choosing by its namespace value, browse or download. The query element's namespace is read
 * first and copied onto whichever packet gets built. Each helper continues from the shared parser
 * position and stops at an end tag. parseIQ then keeps scanning until the query end tag. Parse and
 * IO errors inside the helpers are caught and ignored, so a partly filled packet comes back.
 */
package com.beltenor.base.android.resource;

import com.beltenor.base.android.util.ResourceInfo;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class P2pProvider implements IQProvider {
	/**
	 * Holds the packet being returned; it is reset at the start of each parseIQ, so calls on one
	 * instance share it.
	 */
	private IQ iq_Receive;

	public P2pProvider() {
		iq_Receive = null;
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		iq_Receive = null;
		String ns = parser.getNamespace();
		int eventType = parser.next();
		String tagName = parser.getName();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if (tagName.equals("application")) {
					String ns1 = parser.getNamespace();

					// An application element with any other namespace leaves iq_Receive unchanged,
					// so the result stays null unless a later application element matches.
					if (ns1.equals("browse")) {
						iq_Receive = getP2pBrowse(ns, parser);
					} else if (ns1.equals("download")) {
						iq_Receive = getP2pDownLoad(ns, parser);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (tagName.equals("query")) {
					break;
				}
			}
			eventType = parser.next();
			tagName = parser.getName();
		}
		return iq_Receive;
	}

	private P2pBrowse getP2pBrowse(String ns, XmlPullParser parser) {
		P2pBrowse p2pBrowse = new P2pBrowse();
		p2pBrowse.setNamespace(ns);
		ResourceInfo info = null;

		try {
			int eventType = parser.next();
			String tagName = parser.getName();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equals("directory")) {
						String ns1 = parser.getNamespace(tagName);
						String browsePath = parser.getAttributeValue(ns1,
								"path");
						p2pBrowse.setBrowsePath(browsePath);
					} else if (tagName.equals("file")) {
						if (info == null) {
							info = new ResourceInfo();
						}
					} else if (tagName.equals("name")) {
						String name = parser.nextText();
						info.setName(name);
					} else if (tagName.equals("path")) {
						String path = parser.nextText();
						info.setPath(path);
					} else if (tagName.equals("size")) {
						// Long.parseLong throws NumberFormatException on non-numeric text, which
						// neither catch below handles, so it propagates out of parseIQ.
						long size = Long.parseLong(parser.nextText());
						info.setSize(size);
					} else if (tagName.equals("isdirectory")) {
						String isDirectory = parser.nextText();
						info.setDirectory(isDirectory);
					} else if (tagName.equals("url")) {
						String url = parser.nextText();
						info.setUrl(url);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (tagName.equals("file")) {
						p2pBrowse.addResourceInfo(info);
						info = null;
					}
					// After the directory end tag breaks this loop, parseIQ reads the application
					// end tag, then the query end tag, and stops there.
					if (tagName.equals("directory")
							|| tagName.equals("application")
							|| tagName.equals("query")) {
						break;
					}
				}
				eventType = parser.next();
				tagName = parser.getName();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}

		return p2pBrowse;
	}

	private P2pDownLoad getP2pDownLoad(String ns, XmlPullParser parser) {
		P2pDownLoad p2pDownLoad = new P2pDownLoad();
		p2pDownLoad.setNamespace(ns);

		try {
			int eventType = parser.next();
			String tagName = parser.getName();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equals("file")) {
						String ns1 = parser.getNamespace(tagName);
						String path = parser.getAttributeValue(ns1, "path");
						p2pDownLoad.setRemotePath(path);
					} 
				} else if (eventType == XmlPullParser.END_TAG) {
					// Parsing stops at the file end tag, right after the path attribute has been
					// taken.
					if (tagName.equals("file")
							|| tagName.equals("directory")
							|| tagName.equals("application")
							|| tagName.equals("query")) {
						break;
					}
				}
				eventType = parser.next();
				tagName = parser.getName();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return p2pDownLoad;
	}
}
