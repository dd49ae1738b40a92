/*
 * Carries the acknowledgement for a smart-device command on the LAN: command type, command id and
 * result. The element name query and the ack namespace are passed to TopCommonPacketExtension.
 * payloadToXML writes the three values as child elements, always in the order shown.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 局域网内智能硬件，命令的确认(ACK)扩展.
 *       <query xmlns="http://www.igrs.org/ac/command/ack">
 * 		<command_type>4</command_type>
 *  	<command_id>cmd1397195885343_0</command_id>
 *  	<result>0</result>
 *       </query>
 */
public class CmdAckPacketExtension extends TopCommonPacketExtension {

	private String commandType;
	private String commandID;
	private String result;

	public CmdAckPacketExtension() {
		// The namespace is the AC command namespace with /ack appended, so acks are told apart
		// from command results.
		super("query", "http://www.igrs.org/ac/command/ack");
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

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		// Each value is escaped before it is passed on, and a null field passes an empty string,
		// so a missing commandType still gives a command_type element.
		addSingleItem(sb, "command_type", commandType == null ? "" : StringUtils.escapeForXML(commandType));
		addSingleItem(sb, "command_id", commandID == null ? "" : StringUtils.escapeForXML(commandID));
		addSingleItem(sb, "result", result == null ? "" : StringUtils.escapeForXML(result));
		return sb.toString();
	}

}
