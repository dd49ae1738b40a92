/*
 * Reads a query request for EPG programs into an EpgProgramListRequestExt. It takes vendor, pwd,
 * searchWord, serviceId, frequency, day, startTime, endTime, eventId and the paging numbers from
 * child text. The loop skips text events and stops at the closing query tag or the end of the
 * document. Parser and IO errors are printed and end parsing with the fields read so far.
 */
package com.beltenor.base.providers.tvs;

import com.beltenor.base.pakects.extensions.EpgProgramListRequestExt;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
* 查询电视EPG列表
*/
public class EpgProgramListRequestExtProvider implements PacketExtensionProvider {

	/**
	 * Namespace given to every extension this provider creates, so one provider instance serves
	 * one namespace.
	 */
	private String namespaces;

	public EpgProgramListRequestExtProvider(String namespaces) {
		this.namespaces = namespaces;
	}

	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {

		// The extension is created before parsing so that a caught error still returns an object
		// carrying the element name and namespace.
		EpgProgramListRequestExt requestExt = new EpgProgramListRequestExt("query", namespaces);
		
		try {
			int eventType = parser.next();
			String _tag = parser.getName();
			// A text event between tags gives a null name and is skipped; parsing ends at the
			// closing "query" tag.
			while (eventType != XmlPullParser.END_DOCUMENT
					&& !(eventType == XmlPullParser.END_TAG && "query".equals(_tag))) {
				if (eventType == XmlPullParser.START_TAG) {
					if (_tag.equals("vendor")) {
						requestExt.vendor = parser.nextText();
					}
					if(_tag.equals("currentPage")){
						// currentPage and pageSize go through Integer.parseInt; empty or
						// non-numeric text throws NumberFormatException, which is not caught here.
						requestExt.currentPage = Integer.parseInt(parser.nextText());

					}
					// The first two checks are separate ifs, but all tag names differ, so at most
					// one branch runs per tag. Example:
					// <vendor>v</vendor><currentPage>2</currentPage><pageSize>20</pageSize> gives
					// vendor "v", currentPage 2 and pageSize 20.
					if(_tag.equals("pageSize")){
						requestExt.pageSize = Integer.parseInt(parser.nextText());
					}else if(_tag.equals("pwd")){
						requestExt.pwd = parser.nextText();
					}else if(_tag.equals("searchWord")){
						requestExt.searchWord = parser.nextText();
					}else if(_tag.equals("serviceId")){
						requestExt.serviceId = parser.nextText();
					}else if(_tag.equals("frequency")){
						requestExt.frequency = parser.nextText();
					}else if(_tag.equals("day")){
						requestExt.day = parser.nextText();
					}else if(_tag.equals("startTime")){
						requestExt.startTime = (parser.nextText());
					}else if(_tag.equals("endTime")){
						requestExt.endTime = (parser.nextText());
					}else if(_tag.equals("eventId")){
						requestExt.eventId = (parser.nextText());
					}
				}else if (eventType == XmlPullParser.END_TAG) {
					if (_tag.equals("query")) {
						break;
					}
				}
				eventType = parser.next();
				_tag = parser.getName();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return requestExt;
	}
}
