/*
 * Holds a command request made of a type, an id and a data string, which are read from and written
 * to a query element under a fixed request namespace. fromXML and payloadToXML use the same three
 * element names, command_type, command_id and data. A bean read from one packet therefore
 * serializes back into the same shape.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AcCommandBean extends IgrsBaseBean {

	public AcCommandBean() {

	}

	private static final long serialVersionUID = 1L;

	private String commandType;
	private String commandID;
	private String data;

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		// Loops on parser.next() until the end tag named query, so the parser must start within
		// that element. Unknown child tags are skipped. A parse or I/O failure prints its trace
		// and ends the loop, leaving the fields read so far.
		boolean done = false;
		while (!done) {
			try {
				int eventType = parser.next();
				String localName = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {
					if (localName.equals("command_type")) {
						commandType = parser.nextText();
					} else if (localName.equals("command_id")) {
						commandID = parser.nextText();
					} else if (localName.equals("data")) {
						data = parser.nextText();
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
		StringBuilder sb = new StringBuilder();
		addSingleItem(sb, "command_type", commandType == null
				? ""
				: commandType);
		addSingleItem(sb, "command_id", commandID == null
				? ""
				: commandID);
		// A null field is written as an empty element. data alone is escaped with escapeForXML.
		addSingleItem(sb, "data", data == null
				? ""
				: StringUtils.escapeForXML(data));
		return sb.toString();
	}

}
