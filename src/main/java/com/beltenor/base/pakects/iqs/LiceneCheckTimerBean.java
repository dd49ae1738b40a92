/*
 * Carries one yes/no flag as a token element inside a query payload. fromXML reads the flag back
 * and payloadToXML writes it, under a fixed namespace.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LiceneCheckTimerBean extends IgrsBaseBean {

	private static final long serialVersionUID = 5564257611337162361L;
	
	private boolean isLegitimate;

	public boolean isLegitimate() {
		return isLegitimate;
	}

	public void setLegitimate(boolean isLegitimate) {
		this.isLegitimate = isLegitimate;
	}
	
	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		// The flag is written as the text "true" or "false", which is the form fromXML parses
		// back.
		addSingleItem(bf, "token", String.valueOf(this.isLegitimate));
		return bf.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		boolean done = false;
		while (!done) {
			int eventType;
			try {
				eventType = parser.next();
				String eleName = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if(eleName.equals("token")) {
						// Boolean.parseBoolean gives true only for "true" in any letter case; any
						// other text, including an empty element, gives false.
						this.isLegitimate =  Boolean.parseBoolean(parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// An XML or I/O error prints its trace and also ends the loop, keeping
					// whatever flag value was set before.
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
		return "http://www.igrs.org/license_check";
	}


}
