/*
 * Carries a channel-version exchange: a version string and a pwd, under a request or response
 * namespace chosen by the public isRequest flag. A request payload holds only pwd, while a
 * response writes version before it. fromXML reads either child from a query element.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EPGVersionBean extends IgrsBaseBean {
	private static final long serialVersionUID = 7251629314191620157L;

	public String channel_version;
	public String pwd;

	/**
	 * Defaults to false, so a new bean reports the response namespace and includes version in its
	 * payload.
	 */
	public boolean isRequest;

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		boolean done = false;
		while (!done) {
			try {
				int eventType = parser.next();
				String localName = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (localName.equals("version")) {
						channel_version = parser.nextText();
					} else if (localName.equals("pwd")) {
						pwd = parser.nextText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (localName.equals("query")) {
						done = true;
					}
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return isRequest
				? "http://www.igrs.org/av/epg-channel-version-request"
				: "http://www.igrs.org/av/epg-channel-version-response";
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		if (!isRequest) {
			addSingleItem(bf, "version", channel_version == null
					? ""
					: channel_version);
		}
		// pwd is written in both directions, as an empty element when it is null.
		addSingleItem(bf, "pwd", pwd == null ? "" : pwd);
		return bf.toString();
	}

}
