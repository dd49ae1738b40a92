/*
 * Builds the query payload for a TV control request: one self-closing command element whose five
 * attributes come from the fields, followed by a pwd element. Both constructors fix the element
 * name and namespace, so instances differ only in field values. Every attribute value passes
 * through Smack's escapeForXML, which writes quotes, angle brackets and ampersands in a field as
 * entities inside the double-quoted attributes.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.util.StringUtils;

/**
 * @Description 对电视发送命令验证时使用
 */
public class TvCommandPacketExtension
		extends
			TopCommonPacketExtension
{

	/**
	 * Leaves all six fields null until the setters are called.
	 */
	public TvCommandPacketExtension() {
		super("query","http://www.igrs.org/av/control");
	}

	/**
	 * Fills the five attribute fields in one step. pwd stays null, so it is sent as an empty pwd
	 * element unless setPwd is called.
	 */
	public TvCommandPacketExtension(String cmdClass, String cmdType,
			String cmdParam, String cmdCtrl, String cmdValue) {
		super("query","http://www.igrs.org/av/control");
		this.cmdClass = cmdClass;
		this.cmdType = cmdType;
		this.cmdParam = cmdParam;
		this.cmdCtrl = cmdCtrl;
		this.cmdValue = cmdValue;
	}

	private String pwd;

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * 命令类
	 */
	private String cmdClass;
	/**
	 * 命令类型
	 */
	private String cmdType;
	/**
	 * 命令参数
	 */
	private String cmdParam;
	/**
	 * 命令控制方式
	 */
	private String cmdCtrl;
	/**
	 * 命令设置值
	 */
	private String cmdValue;

	/**
	 * 设置命令类
	 * 
	 * @param cmdClass
	 */
	public void setCmdClass(String cmdClass) {
		this.cmdClass = cmdClass;
	}

	public String getCmdClass() {
		return cmdClass;
	}

	/**
	 * 设置命令类型
	 * 
	 * @param cmdType
	 */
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
		// Traced with class "a", type "b" and the other three empty, the steps below produce
		// <command  class="a"  type="b"  param="" ctrl="" value=""/>.
		sb.append("<command ");
		sb.append(" class=\"").append(StringUtils.escapeForXML(cmdClass))
				.append("\" ");
		sb.append(" type=\"").append(StringUtils.escapeForXML(cmdType))
				.append("\" ");
		sb.append(" param=\"").append(StringUtils.escapeForXML(cmdParam))
				.append("\"");
		sb.append(" ctrl=\"").append(StringUtils.escapeForXML(cmdCtrl))
				.append("\"");
		sb.append(" value=\"").append(StringUtils.escapeForXML(cmdValue))
				.append("\"");
		// The command element closes here, so pwd follows as its sibling and is not nested inside
		// it.
		sb.append("/>");
		// A null pwd, or one that equals "" ignoring case, is sent as an empty element; any other
		// value is sent escaped for XML.
		addSingleItem(sb, "pwd", pwd == null ? "" : "".equalsIgnoreCase(pwd)
				? ""
				: StringUtils.escapeForXML(pwd));
		return sb.toString();
	}

}
