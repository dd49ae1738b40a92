/*
 * Holds a command acknowledgement with three strings: command type, command id and result. fromXML
 * fills them from the children of a query element. payloadToXML writes them back under the same
 * element names and in the same order, so a parsed bean re-serializes to the same shape.
 * getChildElement and getNamespace report the fixed query element and namespace for this packet.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AcCommandAckBean extends IgrsBaseBean {

	public AcCommandAckBean() {

	}

	private static final long serialVersionUID = 1L;

	private String commandType;
	private String commandID;
	private String result;

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		// The parser must already be inside the query element, because the first end tag named
		// query ends the loop. Start tags with any other name are passed over. On a parse or I/O
		// error the stack trace is printed and the loop stops, keeping whatever fields were read
		// before the error.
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
					} else if (localName.equals("result")) {
						result = parser.nextText();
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

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/ac/command/ack";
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
		// Each null field becomes an empty element. Only result goes through escapeForXML; type
		// and id are written as stored.
		addSingleItem(sb, "result", result == null
				? ""
				: StringUtils.escapeForXML(result));
		return sb.toString();
	}

}
