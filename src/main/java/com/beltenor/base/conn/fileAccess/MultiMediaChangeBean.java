/*
 * Payload of the media-change packet, identified by child element "query" and the multiMediaChange
 * namespace. payloadToXML writes its three fields as single elements through addSingleItem.
 * fromXML reads them back from a pull parser positioned inside the packet.
 */
package com.beltenor.base.conn.fileAccess;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 
 * @ClassName: MultiMediaChangeBean 
 * @Description: 播放器更新媒体文件的bean定义
 */
public class MultiMediaChangeBean extends IgrsBaseBean {
	private static final long serialVersionUID = -6247117361552858428L;
	//是否请求更新资源
	private boolean isRequestChangeFile;
	//媒体数据库是否变更
	private boolean isMediaDbChange;
	//扫描动作
	private String scanAction;
	
	

	public String getScanAction() {
		return scanAction;
	}

	public void setScanAction(String scanAction) {
		this.scanAction = scanAction;
	}

	public boolean isRequestChangeFile() {
		return isRequestChangeFile;
	}

	public void setRequestChangeFile(boolean isRequestChangeFile) {
		this.isRequestChangeFile = isRequestChangeFile;
	}

	public boolean isMediaDbChange() {
		return isMediaDbChange;
	}

	public void setMediaDbChange(boolean isMediaDbChange) {
		this.isMediaDbChange = isMediaDbChange;
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		// The booleans are written as "true" or "false", and fromXML reads them back with
		// Boolean.parseBoolean, which treats any other text as false.
		addSingleItem(bf, "isRequestChangeFile", String.valueOf(isRequestChangeFile));
		addSingleItem(bf, "isMediaDbChange", String.valueOf(isMediaDbChange));
		addSingleItem(bf, "scanAction", scanAction);
		return bf.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		boolean done = false;
		// Unknown elements are skipped. The loop ends at the closing EPG or query tag, or on the
		// first parser or I/O error, which keeps the fields read so far.
		while (!done) {
			try {
				int eventType = parser.next();
				// getName is null for text events, but it is only compared inside the start-tag
				// and end-tag branches.
				String tagName = parser.getName();
				
				if (eventType == XmlPullParser.START_TAG) {
					// nextText consumes through the field's own end tag, so that end tag never
					// reaches the END_TAG branch. For example,
					// <isMediaDbChange>true</isMediaDbChange> sets the field to true.
					if (tagName.equals("isRequestChangeFile")) 
						isRequestChangeFile = Boolean.parseBoolean(parser.nextText());
					else if (tagName.equals("isMediaDbChange")) 
						isMediaDbChange = Boolean.parseBoolean(parser.nextText());
					else if (tagName.equals("scanAction")) 
						scanAction = parser.nextText(); 
				}  
				else if (eventType == XmlPullParser.END_TAG) {
					if (tagName.equals("EPG")) {
						done = true;
					}else if (tagName.equals("query")) {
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

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/lan/multiMediaChange";
	}

}
