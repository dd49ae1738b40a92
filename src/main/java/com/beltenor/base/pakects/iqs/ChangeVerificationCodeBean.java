/*
 * Carries a verification-code change command: a command type and id plus the new and the old code.
 * fromXML maps new_verify_code to newVeriCode and old_verify_code to oldCode. payloadToXML writes
 * command_type, command_id, new_verify_code and old_verify_code in that order. The element name
 * and namespace match those of AcCommandBean, so only the child elements distinguish the two
 * payloads.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 修改验证码 发指令
 */
public class ChangeVerificationCodeBean extends IgrsBaseBean {
	private static final long serialVersionUID = 1689301146525686273L;
	/**
	 * 新验证码
	 */
	private String newVeriCode;
	/**
	 * 原验证码
	 */
	private String oldCode;
	/**
	 * 命令类型
	 */
	private String commandType;
	/**
	 * 命令请求包id
	 */
	private String commandID;

	public String getOldCode() {
		return oldCode;
	}

	public void setOldCode(String oldCode) {
		this.oldCode = oldCode;
	}

	public String getNewVeriCode() {
		return newVeriCode;
	}

	public void setNewVeriCode(String newVeriCode) {
		this.newVeriCode = newVeriCode;
	}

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

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		// Reads until the end tag named query, filling whichever of the four known children
		// appear. Absent children leave their fields unchanged. A parse or I/O error prints the
		// trace and stops the loop.
		boolean done = false;
		while (!done) {
			try {
				int eventType = parser.next();
				String localName = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (localName.equals("new_verify_code")) {
						newVeriCode = parser.nextText();
					} else if (localName.equals("old_verify_code")) {
						oldCode = parser.nextText();
					} else if (localName.equals("command_type")) {
						commandType = parser.nextText();
					} else if (localName.equals("command_id")) {
						commandID = parser.nextText();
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
		return "http://www.igrs.org/ac/command/request";
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		// All four values are written as stored, without escaping, and each null field becomes an
		// empty element.
		addSingleItem(bf, "command_type", commandType == null
				? ""
				: commandType);
		addSingleItem(bf, "command_id", commandID == null
				? ""
				: commandID);
		addSingleItem(bf, "new_verify_code", newVeriCode == null
				? ""
				: newVeriCode);
		addSingleItem(bf, "old_verify_code", oldCode == null
				? ""
				: oldCode);
		return bf.toString();
	}

}
