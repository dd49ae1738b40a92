/*
 * Sends one control command as a self-closing command element whose class, type, param, ctrl and
 * value attributes come from the matching fields. A pwd element follows the command element. The
 * no-argument constructor uses a fixed control namespace, and the other lets callers pick the
 * element name and namespace.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.pakects.TopBaseIQ;

import org.jivesoftware.smack.util.StringUtils;

public class TvCommandIQ extends TopBaseIQ {

	private String cmdType;
	private String cmdClass;
	private String cmdCtrl;
	private String cmdParam;
	private String cmdValue;
	private String pwd;


	public TvCommandIQ() {
		super("query", "http://www.igrs.org/av/control");
	}

	public TvCommandIQ(String elementName, String namespace) {
		super(elementName, namespace);
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setCmdClass(String cmdClass) {
		this.cmdClass = cmdClass;
	}

	public String getCmdClass() {
		return cmdClass;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	public String getCmdType() {
		return cmdType;
	}

	public void setCmdParam(String cmdParam) {
		this.cmdParam = cmdParam;
	}

	public String getCmdParam() {
		return cmdParam;
	}

	public void setCmdCtrl(String cmdCtrl) {
		this.cmdCtrl = cmdCtrl;
	}

	public String getCmdCtrl() {
		return cmdCtrl;
	}

	public void setCmdValue(String cmdValue) {
		this.cmdValue = cmdValue;
	}

	public String getCmdValue() {
		return cmdValue;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<command ");
		// Each attribute value passes through escapeForXML so quotes and ampersands in it become
		// entities and cannot end the attribute early.
		sb.append(" class=\"").append(StringUtils.escapeForXML(cmdClass)).append("\" ");
		sb.append(" type=\"").append(StringUtils.escapeForXML(cmdType)).append("\" ");
		sb.append(" param=\"").append(StringUtils.escapeForXML(cmdParam)).append("\"");
		sb.append(" ctrl=\"").append(StringUtils.escapeForXML(cmdCtrl)).append("\"");
		sb.append(" value=\"").append(StringUtils.escapeForXML(cmdValue)).append("\"");
		sb.append("/>");
		// A null or empty password gives an empty pwd element; any other password is escaped
		// first.
		addSingleItem(sb, "pwd", pwd == null ? "" : (pwd.equalsIgnoreCase("") ? "" : StringUtils.escapeForXML(pwd)));
		return sb.toString();
	}

}
