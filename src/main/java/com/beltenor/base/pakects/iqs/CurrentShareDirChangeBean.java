/*
 * Describes a change to a shared directory: a path and a ShareSetting state, sent as the path and
 * isdirectory children of query. payloadToXML writes the enum by its name, and fromXML turns the
 * text back with valueOf. The incoming value must therefore be exactly NONE, SHARING or REVOKING.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CurrentShareDirChangeBean extends IgrsBaseBean {

	private static final long serialVersionUID = -3669330335835427151L;

	/**
	 * Constants travel by name, so renaming one changes the text that is sent and accepted.
	 */
	public enum ShareSetting {
		NONE, SHARING, REVOKING
	}

	private String currentDir;
	/**
	 * Starts as NONE, so payloadToXML has a name to write even before any setter or parse runs.
	 */
	private ShareSetting shareSetting = ShareSetting.NONE;

	public String getCurrentDir() {
		return currentDir;
	}

	public void setCurrentDir(String currentDir) {
		this.currentDir = currentDir;
	}

	public ShareSetting getShareSetting() {
		return shareSetting;
	}

	public void setShareSetting(ShareSetting shareSetting) {
		this.shareSetting = shareSetting;
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		addSingleItem(bf, "path", currentDir == null ? "" : currentDir);
		addSingleItem(bf, "isdirectory", shareSetting.name());
		return bf.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		boolean done = false;
		while (!done) {
			try {
				int eventType = parser.next();
				String localName = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {
					// valueOf throws IllegalArgumentException for any other text, such as
					// lowercase sharing. That exception is not one of the two caught below, so it
					// propagates out of fromXML.
					if (localName.equals("path"))
						currentDir = parser.nextText();
					else if (localName.equals("isdirectory"))
						shareSetting = ShareSetting.valueOf(parser.nextText());
				} else if (eventType == XmlPullParser.END_TAG) {
					if (localName.equals("query"))
						done = true;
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

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/share_dectory";
	}
}
