/*
 * Holds a username and password for registration and moves them through a query payload. fromXML
 * copies the user and password elements until the closing query tag. payloadToXML writes them
 * back, password first, with both escaped for XML and a null written as empty.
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
 * <br><b>用法：</b>public class UserWanRegBean extends IgrsBaseBean
 * <br><b>描述：</b>注册使用的用户名 密码
 *
 */
public class UserWanRegBean extends IgrsBaseBean {

	private static final long serialVersionUID = 1L;
	
	public String userName;
	public String password;

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		boolean done = false;
		while (!done) {
			int eventType;
			try {
				eventType = parser.next();
				String eleName = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the next call to next moves on to the following sibling.
					if(eleName.equals("user")) {
						userName = parser.nextText();
					} else if(eleName.equals("password")) {
						password = parser.nextText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Any other end tag, including those of user and password, is passed over.
					if(eleName.equals("query")) {
						done = true;
					}
				}
			} catch (XmlPullParserException e) {
				// An XML or I/O error prints its trace and breaks out, so the fields keep whatever
				// was read before the error.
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
		return "http://www.igrs.org/user/register";
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		addSingleItem(bf, "password", password == null ? "" : StringUtils.escapeForXML(password));
		addSingleItem(bf, "user", userName == null ? "" : StringUtils.escapeForXML(userName));
		return bf.toString();
	}

}
