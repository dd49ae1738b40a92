/*
 * Carries a user name plus a new and an old password for a password-change query, mapped to the
 * user, password and oldPassword children of query. payloadToXML writes password first, then user,
 * then oldPassword. fromXML accepts the same three names in any order and ignores any other tag.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 机顶盒TCP登录密码修改指令,用户密码修改需要新密码及旧密码两项
 */
public class ChangeUserPasswordBean extends IgrsBaseBean {
	/**
	 * Carries user, new password and old password; all three are sent XML-escaped, and null is sent
	 * as empty.
	 */
	private static final long serialVersionUID = 6878136503661308287L;

	private String password;
	private String user;
	private String oldPassword;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		addSingleItem(bf, "password", password == null
				? ""
				: escapeXml(password));
		addSingleItem(bf, "user", user == null
				? ""
				: escapeXml(user));
		addSingleItem(bf, "oldPassword", oldPassword == null
				? ""
				: escapeXml(oldPassword));
		return bf.toString();
	}

	/**
	 * Handles & before the other four characters, so the ampersand inside each new entity is not
	 * turned into &amp; again. For example, a<b&c becomes a<b&amp;c after the first step and
	 * a&lt;b&amp;c after the second. A null argument would throw NullPointerException, and every
	 * call site checks for null before calling it.
	 */
	private static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		// Stops at the first end tag named query, so the parser must already be inside that
		// element. A parse or I/O error prints the trace and ends the loop with earlier fields
		// kept, and a repeated tag overwrites the earlier value.
		boolean done = false;
		while (!done) {
			try {
				int eventType = parser.next();
				String localName = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {
					if (localName.equals("user")) {
						user = parser.nextText();
					} else if (localName.equals("password")) {
						password = parser.nextText();
					} else if (localName.equals("oldPassword")) {
						oldPassword = parser.nextText();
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
		return "http://www.igrs.org/av/update_user_password";
	}

}
