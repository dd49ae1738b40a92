/*
 * Builds a RequestEPGTVListExt from a list of program elements, as a packet extension.
 * parseExtension scans the shared parser and calls fromXMLProgram at each program start tag.
 * fromXMLProgram reads that program's child text into a new EPGProgram and returns at the program
 * end tag. The result is appended to the extension's list. Parser and IO errors are printed and
 * end the loop, returning what was gathered.
 */
package com.beltenor.base.providers.tvs;

import com.beltenor.base.lan.beans.EPGTvListBean;
import com.beltenor.base.pakects.extensions.RequestEPGTVListExt;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
* 查询电视EPG列表
*/
public class IGPTVLisRequestReplyExtProvider implements PacketExtensionProvider {

	/**
	 * Stops at an EPG or query end tag; each program start tag adds one program, even one whose
	 * fields are partly missing.
	 */
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {

		RequestEPGTVListExt requestEPGTVListExt = new RequestEPGTVListExt();
		boolean done = false;
		while (!done) {
			try {
				int eventType = parser.next();
				String _tag = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (_tag.equals("program")) {
						requestEPGTVListExt.getEpgProgramList().add(fromXMLProgram(parser));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (_tag.equals("EPG")) {
						done = true;
					} else if (_tag.equals("query")) {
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
		return requestEPGTVListExt;
	}

	// program:<program> <eventId>event1</eventId> <serviceId>id</serviceId>
	// <frequency>f1</frequency> <programName>name1</programName>
	// <date>data1</date> <startTime>time1</startTime>
	// <duration>time1</duration> <description>description1</description>
	// </program>
	private EPGTvListBean.EPGProgram fromXMLProgram(XmlPullParser parser) throws Exception {
		EPGTvListBean.EPGProgram p = new EPGTvListBean.EPGProgram();
		try {
			// Starts on the event after the program start tag. Example:
			// <programName>News</programName><duration>30</duration></program> sets programName
			// "News" and duration "30", then stops when </program> is read.
			int eventType = parser.next();
			String _tag = parser.getName();
			// The loop condition and the END_TAG check both stop at "program"; a null name from a
			// text event is passed over.
			while (!"program".equals(_tag)) {
				if (eventType == XmlPullParser.START_TAG) {
					if (_tag.equals("eventId")) {
						p.setEventId(parser.nextText());
					}else if (_tag.equals("serviceId")) {
						p.setServiceId(parser.nextText());
					}else if (_tag.equals("frequency")) {
						p.setFrequency(parser.nextText());
					}else if (_tag.equals("programName")) {
						p.setProgramName(parser.nextText());
					}else if (_tag.equals("date")) {
						p.setDate(parser.nextText());
					}else if (_tag.equalsIgnoreCase("startTime")) {
						p.setStartTime(parser.nextText());
					}else if (_tag.equalsIgnoreCase("duration")) {
						p.setDuration(parser.nextText());
					}else if (_tag.equalsIgnoreCase("description")) {
						p.setDescription(parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (_tag.equals("program")) {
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
		// On a caught error the partly filled program is still returned and added to the list.
		return p;
	}
}
