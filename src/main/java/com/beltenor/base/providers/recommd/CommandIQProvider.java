/*
 * Fills a TvCommandIQ with the same fields the extension parser reads: five attributes from the
 * command element and the text of pwd. Events are read one at a time until a name of query is
 * seen. Parse errors are printed, and the IQ built so far is returned.
 */
package com.beltenor.base.providers.recommd;

import com.beltenor.base.pakects.iqs.TvCommandIQ;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommandIQProvider implements IQProvider {

	/**
	 * Same reading as the extension form: attributes of command, plus pwd.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TvCommandIQ value = new TvCommandIQ();

		try {
			int eventType = parser.next();
			String elementName = parser.getName();

			while (!"query".equals(elementName)) {
				if (eventType == XmlPullParser.START_TAG) {
					// Only attributes are read here and the parser stays on the start tag. Any
					// children of command are therefore visited by later passes of the loop, so a
					// pwd nested inside it is still found.
					if (elementName.equals("command")) {
						String cmdClass = parser.getAttributeValue(null, "class");
						value.setCmdClass(cmdClass);

						String cmdType = parser.getAttributeValue(null, "type");
						value.setCmdType(cmdType);

						String cmdParam = parser.getAttributeValue(null, "param");
						value.setCmdParam(cmdParam);

						String cmdCtrl = parser.getAttributeValue(null, "ctrl");
						value.setCmdCtrl(cmdCtrl);

						String cmdValue = parser.getAttributeValue(null, "value");
						value.setCmdValue(cmdValue);
					} else if (elementName.equals("pwd")) {
						// This reads text content only. A pwd element containing child elements
						// makes nextText throw, which ends the parse through the catch below.
						value.setPwd(parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {

					if (elementName.equals("query")) {
						break;
					}
				}
				eventType = parser.next();
				elementName = parser.getName();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}

}
