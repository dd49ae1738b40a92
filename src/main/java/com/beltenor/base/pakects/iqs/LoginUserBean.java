/*
 * Holds a username, password, verification code and a login-or-disconnect flag, exchanged as a
 * query payload. fromXML walks the parser events until the closing query tag and copies each known
 * child element into its field. payloadToXML writes the same four elements back out, so both
 * directions use the names user, password, verifycode and type.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 
 * <br>
 * <b>功能：</b>user
 * <br>
 * <b>用法：</b>public class LoginUserBean extends IgrsBaseBean
 * <br>
 * <b>描述：</b>手机发送的密码、用户名 验证码
 * 
 */
public class LoginUserBean extends IgrsBaseBean {

	private static final long serialVersionUID = 383441985030423350L;

	private String username;
	private String password;
	private String verifycode;

	/**
	 * Public, but also reached through its getter and setter, and carried as the type element.
	 */
	public boolean isLoginOrDisconnect;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public boolean isLoginOrDisconnect() {
		return isLoginOrDisconnect;
	}

	public void setLoginOrDisconnect(boolean isLoginOrDisconnect) {
		this.isLoginOrDisconnect = isLoginOrDisconnect;
	}

	/**
	 * Exposes the serialization id constant through a static getter.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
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
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the next call to next moves to the following sibling.
					if(eleName.equals("user")) {
						username = parser.nextText();
					} else if(eleName.equals("password")) {
						password = parser.nextText();
					} else if(eleName.equals("type")) {
						// Any type text other than "true" (ignoring case) reads as false.
						isLoginOrDisconnect = Boolean.parseBoolean(parser.nextText());
					} else if(eleName.equals("verifycode")) {
						verifycode = parser.nextText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Ends on the query end tag. An XML or I/O error prints its trace and also
					// ends the loop, keeping the fields read so far.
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
		return "http://www.igrs.org/local/info";
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		// Username and password pass through escapeForXML, so characters such as < or & become
		// entities. Null fields are written as empty elements.
		addSingleItem(bf, "password", password == null ? "" : StringUtils.escapeForXML(password));
		addSingleItem(bf, "user", username == null ? "" : StringUtils.escapeForXML(username));
		addSingleItem(bf, "verifycode", verifycode == null ? "" : verifycode);
		addSingleItem(bf, "type", String.valueOf(isLoginOrDisconnect));
		return bf.toString();
	}

}
