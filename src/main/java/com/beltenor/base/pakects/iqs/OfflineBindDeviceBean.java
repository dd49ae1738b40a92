/*
 * Carries a command type, command id, verification code and user id in a query payload under a
 * fixed namespace. fromXML copies the matching child elements, which use underscore names such as
 * user_id, into fields until the query end tag. payloadToXML writes the same four names back in a
 * fixed order.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OfflineBindDeviceBean extends IgrsBaseBean {

	private static final long serialVersionUID = 3156452996510253884L;

	private String userId;
	private String verifyCode;
	private String commandType;
	private String commandID;

	public String getCommandType() {
		return commandType;
	}

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	public String getCommandID() {
		return commandID;
	}

	public void setCommandID(String commandID) {
		this.commandID = commandID;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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
					// Element names are matched case-sensitively. A start tag with any other name
					// is skipped without reading its text.
					if(eleName.equals("user_id")) {
						userId =  parser.nextText();
					} else if(eleName.equals("verify_code")) {
						verifyCode = parser.nextText();
					} else if(eleName.equals("command_type")) {
						commandType = parser.nextText();
					} else if(eleName.equals("command_id")) {
						commandID = parser.nextText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Reaching the query end tag finishes parsing. An XML or I/O error prints its
					// trace and stops the loop early, keeping fields already filled.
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
		return "http://www.igrs.org/ac/command/request";
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		// A null field is written as an empty element rather than left out, so the receiver always
		// sees all four names.
		addSingleItem(bf, "command_type", commandType == null ? "" : commandType);
		addSingleItem(bf, "command_id", commandID == null ? "" : commandID);
		addSingleItem(bf, "verify_code", verifyCode == null ? "" : verifyCode);
		addSingleItem(bf, "user_id", userId == null ? "" : userId);
		return bf.toString();
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

}
