/*
 * Extension reporting the playing channel and the pushed channel. It nests a play block and a push
 * block inside a root element, and each block holds serviceId, frequency and playName built from
 * the public fields.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 取某个节目当前直播信息
<query xmlns="http://www.igrs.org/av/epg-play-request">
<root>
 <play>
  <serviceId>123</serviceId>
  <frequency></frequency>
  <playName>CCTV14</playName>
  </play>
  <push>
  <serviceId>123</serviceId>
  <frequency></frequency>
  <playName>CCTV14</playName>
  </push>
 </root>
</query>

网上电视EPG接收正在播放的信息
 */
public class Epg_playingExy extends TopCommonPacketExtension {

	public String playServiceId;
	public String playFrequency;
	public String playName;
	public String pushServiceId;
	public String pushFrequency;
	/**
	 * Supplies the playName element of the push block, while playName fills the play block.
	 */
	public String playName2;

	protected Epg_playingExy(String elementName, String nameSpace) {
		super(elementName, nameSpace);
	}

	public Epg_playingExy() {
		super("query", "http://www.igrs.org/av/epg-play-request");
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);

		// Start and end calls must stay paired in this order because the helpers do not track open
		// tags; root closes last.
		addIgrsItemStart(bf, "root");
		addIgrsItemStart(bf, "play");
		// Null fields become empty elements; other values are escaped.
		addSingleItem(bf, "serviceId", playServiceId == null ? "" : StringUtils.escapeForXML(playServiceId));
		addSingleItem(bf, "frequency", playFrequency == null ? "" : StringUtils.escapeForXML(playFrequency));
		addSingleItem(bf, "playName", playName == null ? "" : StringUtils.escapeForXML(playName));
		addIgrsItemEnd(bf, "play");

		addIgrsItemStart(bf, "push");
		addSingleItem(bf, "serviceId", pushServiceId == null ? "" : StringUtils.escapeForXML(pushServiceId));
		addSingleItem(bf, "frequency", pushFrequency == null ? "" : StringUtils.escapeForXML(pushFrequency));
		addSingleItem(bf, "playName", (playName2 == null ? "" : StringUtils.escapeForXML(playName2)));
		addIgrsItemEnd(bf, "push");
		addIgrsItemEnd(bf, "root");
		return bf.toString();
	}

}
