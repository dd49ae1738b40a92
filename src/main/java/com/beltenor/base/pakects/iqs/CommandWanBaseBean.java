/*
 * Carries a single data string in a query element whose namespace depends on isRequest: true
 * selects the command namespace and false the response one. Both directions share the same data
 * child, which fromXML reads and payloadToXML writes escaped for XML, with null sent as empty.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommandWanBaseBean extends IgrsBaseBean {
	private static final long serialVersionUID = 112434343545L;

	private String data;
	/**
	 * Defaults to true, so a bean that is never given setRequest reports the request namespace.
	 */
	private boolean isRequest=true;

	public boolean isRequest() {
		return isRequest;
	}

	public void setRequest(boolean isRequest) {
		this.isRequest = isRequest;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Reads only a start tag named data and stops at the end tag named query. A parse or I/O error
	 * prints the trace and ends the loop, leaving data as it was.
	 */
	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		boolean done = false;
		while (!done) {
			try {
				int eventType = parser.next();
				String localName = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {
					if (localName != null && localName.equals("data")) {
						data = parser.nextText();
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
		return isRequest ? "http://www.igrs.org/ac/command"
				: "http://www.igrs.org/ac/command_responce";
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		addSingleItem(sb, "data", data == null
				? ""
				: StringUtils.escapeForXML(data));
		return sb.toString();
	}

}
