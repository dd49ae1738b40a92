package com.beltenor.base.providers.devices;

import com.beltenor.base.pakects.iqs.AireCommandRespIQ;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AirCondtionRespIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
	// Reads the data child into a fresh response; parse errors are printed and whatever was read
	// so far is returned.
	AireCommandRespIQ iq=new AireCommandRespIQ();
		
		try {
			int eventType = parser.next();
			String elementName=parser.getName();

			// Stops at the next event named query, or at the end of the document; events with no
			// name, such as text, are skipped.
			while(eventType != XmlPullParser.END_DOCUMENT && !"query".equals(elementName)) {
				if (eventType == XmlPullParser.START_TAG) {
					if (elementName.equals("data")) {
						// nextText consumes the element through its end tag, so the next call to
						// next moves past data.
						String value = parser.nextText();
						iq.setData(value);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (elementName.equals("query")) {
						break;
					}
				}
				eventType = parser.next();
				elementName=parser.getName();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return iq;
	}

}
