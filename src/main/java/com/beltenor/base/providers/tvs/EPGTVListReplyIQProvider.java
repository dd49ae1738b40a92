/*
 * Builds a RequestEPGTVListIQ from a list of program elements. parseIQ scans the shared parser and
 * calls fromXMLProgram at each program start tag. fromXMLProgram reads that program's child text
 * into a new EPGProgram and returns at the program end tag. The result is appended to the IQ's
 * list. Parser and IO errors are printed and end the loop, returning what was gathered.
 */
package com.beltenor.base.providers.tvs;

import com.beltenor.base.lan.beans.EPGTvListBean;
import com.beltenor.base.pakects.iqs.RequestEPGTVListIQ;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
* 查询电视EPG列表
*/
@Deprecated
public class EPGTVListReplyIQProvider implements IQProvider {

	/**
	 * Stops at an EPG or query end tag; each program start tag adds exactly one program, even if
	 * some of its fields are absent.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		RequestEPGTVListIQ requestEPGTVListIQ = new RequestEPGTVListIQ();
		boolean done = false;
		while (!done) {
			try {
				int eventType = parser.next();
				String _tag = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (_tag.equals("program")) {
						requestEPGTVListIQ.getEpgProgramList().add(fromXMLProgram(parser));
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
		return requestEPGTVListIQ;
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
			// <eventId>7</eventId><startTime>20:00</startTime></program> sets eventId "7" and
			// startTime "20:00", and the loop ends when </program> is read.
			int eventType = parser.next();
			String _tag = parser.getName();
			// _tag is null on text events, so the comparison is made on the literal.
			while (!"program".equals(_tag) && eventType != XmlPullParser.END_DOCUMENT) {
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
				}else if (eventType == XmlPullParser.END_TAG) {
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
		// On a caught error the partly filled program is still returned and added by parseIQ.
		return p;
	}
}
