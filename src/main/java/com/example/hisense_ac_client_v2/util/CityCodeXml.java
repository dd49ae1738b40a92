/*
 * Parses a city XML stream with an Android pull parser into lists of CityCode objects.
 * PullXMLByKey walks city elements, keeps only those whose name starts with the given key, and
 * returns them in document order. PullXML groups city elements under each citys element, copying
 * the group's name and code attributes onto a parent CityCode that carries the child list. Both
 * methods create the result list on START_DOCUMENT and read child text with nextText, and any
 * parser error propagates to the caller.
 */
package com.example.hisense_ac_client_v2.util;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CityCodeXml {
	/**
	 * Returns an empty list when no name matches; key must not be null because it is trimmed
	 * first.
	 */
	public static List<CityCode> PullXMLByKey(InputStream is, String key)
			throws Exception {
		int keylength = key.trim().length();
		List<CityCode> dataList = null;
		CityCode cityCodeObj = null;
		// Set when the current city's name matches, and cleared at that city's end tag so each
		// matching city is added once.
		boolean addEntryFlag = false;
		XmlPullParser perser = Xml.newPullParser();
		perser.setInput(is, "UTF-8");
		int evertType = perser.getEventType();
		while (evertType != XmlPullParser.END_DOCUMENT) {
			switch (evertType) {
			case XmlPullParser.START_DOCUMENT:
				dataList = new ArrayList<CityCode>();
				break;
			case XmlPullParser.START_TAG:
				String currenname = perser.getName();
				if (currenname.equals("city")) {
					cityCodeObj = new CityCode();
				} else if (currenname.equals("name")) {
					// nextText leaves the parser on the name's end tag, so the next() at the loop
					// bottom moves past it without the END_TAG case seeing it.
					String tmp = perser.nextText();
					// A name shorter than the key is skipped; an empty key matches
					// every name.
					if (tmp.length() >= keylength && tmp.substring(0,keylength).equals(key)) {
						cityCodeObj.setName(tmp);
						addEntryFlag = true;
					}
				} else if (currenname.equals("code")) {
					String tmp = perser.nextText();
					// The code is stored even for cities whose name did not match; those objects
					// are dropped at the city end tag.
					cityCodeObj.setCode(tmp);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("city".equals(perser.getName())) {
					if (addEntryFlag) {
						if (cityCodeObj != null) {
							dataList.add(cityCodeObj);
						}
						addEntryFlag = false;
					}
					// Clearing the object at every city end tag keeps a later city's name or code
					// from landing on an entry that is already finished.
					cityCodeObj = null;

				}
				break;
			}
			evertType = perser.next();
		}
		return dataList;
	}

	/**
	 * Returns one CityCode per citys element, each holding the group's name and code attributes
	 * and, through setList, its city children in order.
	 */
	public static List<CityCode> PullXML(InputStream is) throws Exception {
		System.out.println("=============================");
        List<CityCode> dataList = null;
		CityCode cityCodes = null;                     //存放城市信息
		// Reused as the current child; until the first city tag in a group it holds the group's
		// own name and code.
		CityCode citycode = null;                     //存放城市信息
		List<CityCode> CityList = null;                //存放城市列表
		XmlPullParser perser = Xml.newPullParser();
		perser.setInput(is, "UTF-8");                  //设置编码格式
		int evertType = perser.getEventType();
		while (evertType != XmlPullParser.END_DOCUMENT) {
			switch (evertType) {
			case XmlPullParser.START_DOCUMENT:
				dataList = new ArrayList<CityCode>();
				break;
			case XmlPullParser.START_TAG:
				if ("citys".equals(perser.getName())) {
                    // A fresh child list for each group keeps the cities of one citys element out
                    // of the next group's list.
                    CityList = new ArrayList<CityCode>();
                    cityCodes = new CityCode();
		            citycode = new CityCode();
                    String name = perser.getAttributeValue(null, "name");
                    String code = perser.getAttributeValue(null, "code");
                    citycode.setName(name);
                    citycode.setCode(code);
                    cityCodes.setName(name);
                    cityCodes.setCode(code);
				}else if ("city".equals(perser.getName())) {
					citycode = new CityCode();
				}else if ("name".equals(perser.getName())) {
					citycode.setName(perser.nextText());
				}else if ("code".equals(perser.getName())) {
					citycode.setCode(perser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("city".equals(perser.getName())) {
					// Children are added at their end tag, after their name and code have been
					// read.
					CityList.add(citycode);
				}
				if ("citys".equals(perser.getName())) {
					cityCodes.setList(CityList);
					dataList.add(cityCodes);
				}
				break;
			}
			evertType = perser.next();

		}
		return dataList;
		
		
		
	}

}
