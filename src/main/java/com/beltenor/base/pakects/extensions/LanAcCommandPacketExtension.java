/*
 * Command response extension for local-network devices, carrying a command type, a command id and
 * a data string as three escaped child elements.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.util.StringUtils;

/**
 * @todo 局域网内智能硬件，命令行响应扩展..ps:智能配置,Smack 与AC交互部分.
 *       <query xmlns="http://www.igrs.org/ac/command/response">
 * 		<command_type>play</command_type>
 *  	<command_id>play1397195885343_0</command_id>
 *  	<data><![CDATA[{'result':"http://images.example/k_4.jpg"}]]></data>//转义
 *       </query>
 */
public class LanAcCommandPacketExtension extends TopCommonPacketExtension{ 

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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	private String commandType;
	private String commandID;
	/**
	 * Null values are allowed and serialised as empty elements.
	 */
	private String data;

	public  LanAcCommandPacketExtension() {
		super("query", "http://www.igrs.org/ac/command/response");
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb =new StringBuilder();
		addSingleItem(sb, "command_type", commandType==null?"":StringUtils.escapeForXML(commandType));
		addSingleItem(sb, "command_id",commandID==null?"":StringUtils.escapeForXML(commandID));
		// Data is escaped rather than wrapped in CDATA, so markup characters such as < and & in a
		// JSON text go out as entities.
		addSingleItem(sb, "data",data==null?"":StringUtils.escapeForXML(data));
		return  sb.toString();
	}

}
