/*
 * Scans a city XML stream for the entry whose name equals CityInfo.CityName; when it finds one, it
 * writes that entry's code into CityInfo.CityCode and stops. Nothing is returned, and the bean
 * list built along the way stays local.
 */
package com.example.hisense_ac_client_v2.util;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullCitycodeParser implements CityParser {
	@Override
	public void parse(InputStream is) throws Exception{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is,"UTF-8");
		int eventType = parser.getEventType();
		Citybean cityBean = null;
		List<Citybean> areaCode = null;
		while(eventType!=XmlPullParser.END_DOCUMENT){
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				areaCode = new ArrayList<Citybean>();
				break;
			case XmlPullParser.START_TAG:
				if(parser.getName().equals("citybean")){
					cityBean = new Citybean();
				}else if (parser.getName().equals("city")) {
					// Steps onto the text event so getText reads the element's content.
					eventType = parser.next();
					cityBean.setName(parser.getText());
				} else if (parser.getName().equals("code")) {
					eventType = parser.next();
					cityBean.setCode(parser.getText());
					// The check runs when code is read, so the city element must come before code
					// within each entry.
					if (cityBean.getName().equals(CityInfo.CityName)) {
						CityInfo.CityCode = cityBean.getCode();
						// Returning here leaves later entries unread; with no match, CityCode
						// keeps its current value.
						return;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("cityBean")) {
					areaCode.add(cityBean);
					cityBean = null;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
	}
}
