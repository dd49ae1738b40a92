/*
 * Request extension for the EPG service list, written as vendor, currentPage, pageSize and pwd
 * elements from its public fields.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.util.StringUtils;

/**
 <query xmlns="http://www.igrs.org/av/epg-service-request">
    <vendor>0</vendor>
    <currentPage>0</currentPage>
    <pageSize>0</pageSize>
    <pwd></pwd>
  </query>
  
  网上电视EPG获取
 */
public class Epg_channel_requestExt extends TopCommonPacketExtension {

	public String vendor;
	public int currentPage;
	public int pageSize;
	public String pwd;

	protected Epg_channel_requestExt(String elementName, String nameSpace) {
		super(elementName, nameSpace);
	}

	public Epg_channel_requestExt() {
		super("query", "http://www.igrs.org/av/epg-service-request");
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		addSingleItem(bf, "vendor",vendor == null ? "" : StringUtils.escapeForXML(vendor));
		// Page numbers are plain ints, so the defaults give
		// <currentPage>0</currentPage><pageSize>0</pageSize>.
		addSingleItem(bf, "currentPage", String.valueOf(currentPage));
		addSingleItem(bf, "pageSize", String.valueOf(pageSize));
		// Null and empty passwords both yield an empty element; any other value is escaped.
		addSingleItem(bf, "pwd", pwd == null ? "" : pwd.equalsIgnoreCase("") ? "" : StringUtils.escapeForXML(pwd));
		return bf.toString();
	}
}
