/*
 * Holds the login details of the current connection (user name, password, factory code and token)
 * and turns them into and out of an XML payload under a "query" child element. payloadToXML writes
 * each field as one item through the base bean's addSingleItem helper. fromXML reads the same four
 * element names back from a pull parser until the closing query tag. The two-argument constructor
 * is the only path, besides setRequest, that marks the bean as a request.
 */
package com.beltenor.base.lenovo.netdesk;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CurrentConnectUserInfoBean extends IgrsBaseBean{
	private static final long serialVersionUID = -5341948526586109446L;
	private String facotryCode;//当前连接服务器的名称
	private String userName;
	private String password;
	/**
	 * False unless the (userName, password) constructor or setRequest sets it.
	 */
	private boolean isRequest;
	private String token;
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getToken() {
		return token;
	}
	public CurrentConnectUserInfoBean(){
	
	}
	
	public CurrentConnectUserInfoBean(String facotryCode){
		this.facotryCode = facotryCode;
	
	}
	public CurrentConnectUserInfoBean(String userName,String password){
		isRequest = true;
		this.userName = userName;
		this.password = password;
	}
	public String getFacotryCode() {
		return facotryCode;
	}
	public String getUserName() {
		return userName;
	}
	public String getPassword() {
		return password;
	}
	public boolean isRequest() {
		return isRequest;
	}
	public void setRequest(boolean isRequest) {
		this.isRequest = isRequest;
	}
	/**
	 * Narrows the inherited clone's return type so callers need no cast.
	 */
	@Override
	public CurrentConnectUserInfoBean clone()
			throws CloneNotSupportedException {
		return (CurrentConnectUserInfoBean) super.clone();
	}

	@Override
	public String payloadToXML() {
		final StringBuilder bf = new StringBuilder(100);
		// Null fields are written as empty items, so each of the four elements always appears in
		// the payload.
		addSingleItem(bf, "username", userName == null ? "" : userName);
		addSingleItem(bf, "password", password == null ? "" : password);
		addSingleItem(bf, "factoryName", facotryCode == null ? "" : facotryCode);
		// Only the token is wrapped in CDATA, so its characters are read as text, not markup. A
		// null token gives an empty item with no CDATA section.
		addSingleItem(bf, "token", token == null ? "" : "<![CDATA[" +token+ "]]>");
		return bf.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		// The loop takes one parser event per pass and stops at the END_TAG named query. On the
		// first parser or I/O error it prints the error and leaves, keeping whatever fields were
		// already read.
		boolean done = false;
		while (!done){
			try {
				int eventType = parser.next();
				String tagName = parser.getName();
				if (eventType == XmlPullParser.START_TAG){
					if (tagName.equals("username")){
						// nextText returns the element's text and moves the parser to its end tag,
						// so the next pass starts after this element. Unknown start tags are
						// passed over without reading.
						userName = parser.nextText();
					}else if ("password".equals(tagName)){
						password = parser.nextText();
					}else if ("factoryName".equals(tagName)){
						facotryCode = parser.nextText();
					}else if ("token".equals(tagName)){
						token = parser.nextText();
					}
				}else if (eventType == XmlPullParser.END_TAG){
					if (tagName.equals("query")){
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
		// fromXML stops parsing at the end tag of this same name.
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/user/user_request";
	}

}
