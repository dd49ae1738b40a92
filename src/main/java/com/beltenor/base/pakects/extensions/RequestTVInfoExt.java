/*
 * AAA-info extension whose payload takes one of two shapes, chosen by isRequest. A request carries
 * only type and pwd; otherwise the full set of server, user, url, version and pwd fields is
 * written. Text fields are escaped, while url is wrapped in a CDATA section.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.util.StringUtils;

/**
 * @todo 局域网内智能硬件，操作系统版本信息. <b>智能配置</b> authUrl 计算机自已拼上前面的<br>
 *       <b>AC配置</b> Client_info 计算机自已拼上url前面的固定的.<br>
 *         <query xmlns="http://www.igrs.org/av/AAA-info">
 *         <type></type>用户身份验证方式
 *         <srvaddr></srvaddr>服务器地址							//smack auth
 *         <srvaddr2></srvaddr2>备份服务器
 *         <userid></userid>
 *         <url></url>用户设置界面URL
 *         <clientVersion></clientVersion>
 *         <pwd></pwd>密码保护
 *         </query>
 */
public class RequestTVInfoExt extends TopCommonPacketExtension {

	/**
	 * Defaults to false, so the full field set is written unless setRequest(true) was called.
	 */
	private boolean isRequest = false;
	// 用户身份验证方式
	private String fileType;
	// 服务器地址
	private String srvAddr;
	// 备份服务器
	private String srvAddr2;
	// 用户设置界面URL
	private String url;
	// 用户
	private String userId;
	private String clientVersion;
	
	// 密码保护
	private String pwd;

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public RequestTVInfoExt() {
		super("query", "http://www.igrs.org/av/AAA-info");
	}

	protected RequestTVInfoExt(String elementName, String nameSpace) {
		super(elementName, nameSpace);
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

	public boolean isRequest() {
		return isRequest;
	}

	public void setRequest(boolean isRequest) {
		this.isRequest = isRequest;
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		// For example, with isRequest true, fileType "1" and pwd null, the payload is
		// <type>1</type><pwd></pwd>.
		if (isRequest) {// 请求
			// Unset fields are sent as empty values.
			addSingleItem(bf, "type", escape(fileType));
			addSingleItem(bf, "pwd", escape(pwd));

		} else {// 刷新
			addSingleItem(bf, "type", escape(fileType));
			addSingleItem(bf, "srvaddr", escape(srvAddr));
			addSingleItem(bf, "srvaddr2", escape(srvAddr2));
			addSingleItem(bf, "userid", escape(userId));
			// The url goes into CDATA; because cdata uses String.valueOf, a null url becomes the
			// text null inside the section.
			addSingleItem(bf, "url", cdata(url));
			addSingleItem(bf, "clientVersion", escape(clientVersion));
			addSingleItem(bf, "pwd", escape(pwd));
		}
		return bf.toString().trim();
	}

	private static String cdata(String value) {
		// Any ]]> in the value is split across two sections so the section cannot end early: a]]>b
		// becomes <![CDATA[a]]]]><![CDATA[>b]]>, which reads back as a]]>b.
		return "<![CDATA[" + String.valueOf(value).replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}

	/**
	 * Null becomes an empty string; other values have markup characters replaced by entities.
	 */
	private static String escape(String value) {
		return value == null ? "" : StringUtils.escapeForXML(value);
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

}
