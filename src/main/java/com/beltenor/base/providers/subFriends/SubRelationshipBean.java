/*
 * Holds the parter, status and packetID values read from a subscribe element, and only parses,
 * since payloadToXML returns null. fromXML walks parser events from the current position, copies
 * the text of those three child elements, and steps past any other event. It stops at the end tag
 * named by getChildElement or at the end of the document.
 */
package com.beltenor.base.providers.subFriends;

import com.beltenor.base.beans.IgrsBaseBean;

import org.xmlpull.v1.XmlPullParser;

public class SubRelationshipBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1L;
	private String parter;
	private String status;

	public String packetID;
	public String getParter() {
		return parter;
	}
	public String getStatus() {
		return status;
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		int eventType = parser.getEventType();
		String etname=getChildElement();
		loop: while (true) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				if (parser.getName().equals("parter")) {
					parter = parser.nextText();
				} else if (parser.getName().equals("status")) {
					status = parser.nextText();
				}else if (parser.getName().equals("packetID")) {
					packetID = parser.nextText();
				} else {
					parser.next();
				}
				break;
			}
			default: 
				parser.next();
				break;
			}
			// nextText leaves the parser on the child's own end tag, so this check sees it. Only a
			// subscribe end tag stops the loop; other end tags fall to the default branch on the
			// next round.
			eventType = parser.getEventType();
			if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals(etname)) {
					break loop;
				}
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break loop;
			}
		}		
	}
	@Override
	public String getChildElement() {
		return "subscribe";
	}
	@Override
	public String getNamespace() {
		return "http://www.igrs.org/spec2.0/basic#SUBSRIBE";
	}
	
	@Override
	public SubRelationshipBean clone() throws CloneNotSupportedException {
		return (SubRelationshipBean) super.clone();
	}
	@Override
	public String payloadToXML() {
		return null;
	}
	
}
