/*
 * Exchanges a file type, two server addresses, a user id, a URL, a client version and a password
 * in a query payload. fromXML fills whichever of these elements arrive. payloadToXML writes a
 * subset chosen by getType(): value 1 writes only type and pwd, value 2 writes all seven, and any
 * other value yields an empty string. clone returns the copy already typed as this class.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * <br><b>功能：</b>id分类
 * <br><b>用法：</b>public class RequestTVInfoBean extends IgrsBaseBean
 *
 */
public class RequestTVInfoBean extends IgrsBaseBean {

	private static final long serialVersionUID = 2603962853671590649L;
	
	private String pwd;
	private int requestType;
	/**
	 * Sent and read as the type element.
	 */
	private String fileType;
	private String srvAddr;
	private String srvAddr2;
	private String userId;
	private String url;
	private String clientVersion;

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		// The branch is chosen by getType(), which is not defined in this class, not by
		// requestType or fileType.
		if(getType() == 1) {
			addSingleItem(bf, "type", fileType == null ? "" : fileType);
			addSingleItem(bf, "pwd", pwd == null ? "" : pwd);
		} else if(getType() == 2) {
			// Unset fields are written as empty elements.
			addSingleItem(bf, "type", fileType == null ? "" : fileType);
			addSingleItem(bf, "srvaddr", srvAddr == null ? "" : srvAddr);
			addSingleItem(bf, "srvaddr2", srvAddr2 == null ? "" : srvAddr2);
			addSingleItem(bf, "userid", userId == null ? "" : userId);
			// The URL is wrapped in a CDATA section so characters such as & inside it need no
			// escaping.
			addSingleItem(bf, "url", "<![CDATA["+url+"]]>");
			addSingleItem(bf, "clientVersion", clientVersion == null ? "" : clientVersion);
			addSingleItem(bf, "pwd", pwd == null ? "" : pwd);
		}
		// trim removes any leading or trailing whitespace from the assembled text.
		return bf.toString().trim();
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
					if(eleName.equals("type")) {
						fileType = parser.nextText();
					} else if(eleName.equals("srvaddr")) {
						srvAddr = parser.nextText();
					} else if(eleName.equals("userid")) {
						userId = parser.nextText();
					} else if(eleName.equals("srvaddr2")) {
						srvAddr2 = parser.nextText();
					} else if(eleName.equals("url")) {
						url = parser.nextText();
					} else if(eleName.equals("pwd")) {
						pwd = parser.nextText();
					} else if(eleName.equalsIgnoreCase("clientVersion")) {
						clientVersion = parser.nextText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Parsing ends at the query end tag. A parser or I/O error prints its trace
					// and breaks out, leaving earlier fields set.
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
		return "http://www.igrs.org/av/AAA-info";
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getSrvAddr() {
		return srvAddr;
	}

	public void setSrvAddr(String srvAddr) {
		this.srvAddr = srvAddr;
	}

	public String getSrvAddr2() {
		return srvAddr2;
	}

	public void setSrvAddr2(String srvAddr2) {
		this.srvAddr2 = srvAddr2;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public RequestTVInfoBean clone() throws CloneNotSupportedException {
		return (RequestTVInfoBean)super.clone();
	}

}
