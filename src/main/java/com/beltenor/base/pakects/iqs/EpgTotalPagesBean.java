/*
 * Carries a page total and a password between two ends of an exchange as an XML query payload.
 * fromXML fills the fields from incoming elements, and payloadToXML builds the outgoing ones. Set
 * isRequest before calling getNamespace or payloadToXML, because it picks the namespace and
 * decides whether the total is written.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * <br><b>功能：</b>EPG页面总条数
 * <br><b>用法：</b>public class EpgTotalPagesBean extends IgrsBaseBean
 * <br><b>描述：</b>顶盒回复页面总条数
 *
 */
public class EpgTotalPagesBean extends IgrsBaseBean {

	private static final long serialVersionUID = -74897378645884436L;
	
	/**
	 * When true, the request namespace is used and pageTotal is left out of the payload, so only
	 * pwd is sent.
	 */
	public boolean isRequest;
	public String pwd;
	public int pagesTotal;

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		boolean done = false;
		while (!done) {
			int eventType;
			try {
				eventType = parser.next();
				String eleName = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if(eleName.equals("pageTotal")) {
						// A pageTotal that is not a decimal number makes parseInt throw
						// NumberFormatException, which is not caught here and leaves fromXML.
						pagesTotal = Integer.parseInt(parser.nextText());
					} else if(eleName.equals("pwd")) {
						pwd = parser.nextText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Reading stops at the end tag of the enclosing query element, and other end
					// tags are passed over.
					if(eleName.equals("query")) {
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
		return isRequest ? "http://www.igrs.org/av/epg-channel-total-request" : "http://www.igrs.org/av/epg-channel-total-response";
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		if (!isRequest) {
			addSingleItem(bf, "pageTotal", String.valueOf(pagesTotal));
		}
		// A null password is written as an empty pwd element rather than left out.
		addSingleItem(bf, "pwd", pwd == null ? "" : pwd);
		return bf.toString();
	}

}
