/*
 * Fills an Epg_playingExy from play and push sections and a top-level playName. parseExtension
 * scans the shared parser. A play start tag hands it to fromXMLPaly, which stores serviceId,
 * frequency and playName in the play fields. A push start tag hands it to fromXMLPush, which
 * stores them in the push fields. Each helper returns at its own end tag or at a query end tag.
 * Parser and IO errors are printed and end the current loop.
 */
package com.beltenor.base.providers.tvs;

import com.beltenor.base.pakects.extensions.Epg_playingExy;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EPG_Playing_ExtProvider implements PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		
		Epg_playingExy _ext = new Epg_playingExy();
		boolean done = false;
		while(!done){
			try {
				int eventType = parser.next();
				String _tag = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (_tag.equals("play")) {
						fromXMLPaly(parser,_ext);
					} else if (_tag.equals("push")) {
						fromXMLPush(parser,_ext);
					}else if (_tag.equals("playName")) {
						// A top-level playName and one inside play both write playName, so the
						// later one wins. Example:
						// <play><playName>A</playName></play><playName>B</playName> leaves
						// playName "B".
						_ext.playName = parser.nextText();
					}
				}else if (eventType == XmlPullParser.END_TAG) {
					// Parsing ends at a root or query end tag.
					if (_tag.equals("root")) {
						done = true;
					} else if(_tag.equals("query")){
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
		return _ext;
	}
	
	/**
	 * Entered just past a play start tag; other child elements of play are passed over.
	 */
	private void fromXMLPaly(XmlPullParser parser,Epg_playingExy _ext) throws Exception{
		boolean done = false;
		while (!done) {
			try {
				int eventType = parser.next();
				String _tag = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (_tag.equals("serviceId")) {
						_ext.playServiceId = parser.nextText();
					} else if (_tag.equals("frequency")) {
						_ext.playFrequency = parser.nextText();
					}else if (_tag.equals("playName")) {
						_ext.playName = parser.nextText();
					}
				}else if (eventType == XmlPullParser.END_TAG) {
					if (_tag.equals("play")) {
						done = true;
					} else if(_tag.equals("query")){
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
	
	private void fromXMLPush(XmlPullParser parser,Epg_playingExy _ext) throws Exception{
		boolean done = false;
		while (!done) {
			try {
				int eventType = parser.next();
				String _tag = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (_tag.equals("serviceId")) {
						_ext.pushServiceId = parser.nextText();
					} else if (_tag.equals("frequency")) {
						_ext.pushFrequency = parser.nextText();
					}else if (_tag.equals("playName")) {
						// The push section's playName goes to playName2, so it does not overwrite
						// the value from play.
						_ext.playName2 = parser.nextText();
					}
				}else if (eventType == XmlPullParser.END_TAG) {
					if (_tag.equals("push")) {
						done = true;
					} else if(_tag.equals("query")){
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
}
