/*
 * Builds a command query whose payload is a single data item written with addSingleItemOut. A null
 * data is written as empty, and any other value is escaped for XML.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.pakects.TopBaseIQ;

import org.jivesoftware.smack.util.StringUtils;

public class AireCommandRespIQ extends TopBaseIQ {

	public AireCommandRespIQ() {
		super("query","http://www.igrs.org/ac/command");
	}

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb=new StringBuilder();
		addSingleItemOut(sb, "data", data == null
				? ""
				: StringUtils.escapeForXML(data));
		return sb.toString();
	}
}
