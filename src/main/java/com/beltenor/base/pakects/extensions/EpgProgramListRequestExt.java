/*
 * Request extension for EPG programme information that writes eleven child elements, in a fixed
 * order, from its public fields. Unset strings give empty elements. Callers fill the fields
 * directly before the packet is serialised.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 
 取某个节目多天内的直播信息
  <query xmlns="http://www.igrs.org/av/epg-info-request">
    <searchWord>bbts</searchWord>
    <serviceId>bbts</serviceId>
    <frequency></frequency>
    <day></day>
    <startTime></startTime>
    <endTime></endTime>
    <vendor>bbts</vendor>
    <currentPage>1</currentPage>
    <pageSize>9</pageSize>
    <pwd></pwd>
    <eventId>20140325</eventId>
  </query>
  网上电视EPG获取
 */
public class EpgProgramListRequestExt extends TopCommonPacketExtension{

	public String searchWord;
	public String serviceId;
	public String frequency;
	public String day;
	public String startTime;
	public String endTime;
	public String vendor;
	/**
	 * Unset int fields are written as 0, since Java initialises them to zero.
	 */
	public int currentPage;
	public int pageSize;
	public String eventId;
	
	// 密码保护
	public String pwd;
	public EpgProgramListRequestExt() {
		super("query", "http://www.igrs.org/av/epg-info-request");
	}

	public EpgProgramListRequestExt(String elementName, String nameSpace) {
		super(elementName, nameSpace);
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		// String fields are escaped when set and become empty elements when null, e.g. searchWord
		// "A&B" gives <searchWord>A&amp;B</searchWord>.
		addSingleItem(bf, "searchWord", searchWord==null?"":StringUtils.escapeForXML(searchWord));
		addSingleItem(bf, "serviceId", serviceId==null?"":StringUtils.escapeForXML(serviceId));
		addSingleItem(bf, "frequency", frequency==null?"":StringUtils.escapeForXML(frequency));
		addSingleItem(bf, "day",day == null ? "" : StringUtils.escapeForXML(day));
		addSingleItem(bf, "startTime", startTime==null?"":StringUtils.escapeForXML(startTime));
		addSingleItem(bf, "endTime", endTime == null ? "" : StringUtils.escapeForXML(endTime));
		addSingleItem(bf, "vendor", vendor == null ? "" : StringUtils.escapeForXML(vendor));
		addSingleItem(bf, "currentPage", String.valueOf(currentPage));
		addSingleItem(bf, "pageSize", String.valueOf(pageSize));
		// Both null and the empty string produce an empty pwd element; any other value is escaped.
		addSingleItem(bf, "pwd",pwd==null?"":pwd.equalsIgnoreCase("")?"":StringUtils.escapeForXML(pwd));
		addSingleItem(bf, "eventId", eventId == null ? "" : StringUtils.escapeForXML(eventId));
		return bf.toString();
	}

}
