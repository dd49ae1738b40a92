/*
 * Carries a username, password and login-or-disconnect flag for a WAN login as a query payload.
 * fromXML reads the user, password and type elements until the query end tag, and payloadToXML
 * writes the same three, escaping the two strings. The fields are public and set directly.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 
 * <br><b>功能：</b>user
 * <br><b>用法：</b>public class UserWanLoginBean extends IgrsBaseBean
 * <br><b>描述：</b>手机发送的用户名  密码
 *
 */
public class UserWanLoginBean extends IgrsBaseBean {

	private static final long serialVersionUID = 3867576435307172770L;
	
	public String userName;
	public String userPassword;
	public boolean isLoginOrDisconnect;

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		boolean done = false;
		while (!done) {
			int eventType;
			try {
				eventType = parser.next();
				String eleName = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if(eleName.equals("user")) {
						userName = parser.nextText();
					} else if(eleName.equals("password")) {
						userPassword = parser.nextText();
					} else if(eleName.equals("type")) {
						// Only "true" in any letter case reads as true. If no type element
						// arrives, the earlier value is kept.
						isLoginOrDisconnect = Boolean.parseBoolean(parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if(eleName.equals("query")) {
						done = true;
					}
				}
			} catch (XmlPullParserException e) {
				// A parse or I/O error prints its trace and ends reading, keeping the fields
				// already set.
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
		return "http://www.igrs.org/user/want_login";
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		// Null strings become empty elements. The flag is written as "true" or "false" so fromXML
		// can read it back.
		addSingleItem(bf, "password", userPassword == null ? "" : StringUtils.escapeForXML(userPassword));
		addSingleItem(bf, "user", userName == null ? "" : StringUtils.escapeForXML(userName));
		addSingleItem(bf, "type", String.valueOf(isLoginOrDisconnect));
		return bf.toString();
	}

}
