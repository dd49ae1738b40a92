/*
 * Sends a list of EPG programs as one EPG element that holds a program element per entry. Each
 * program element contains the text from that program's own payloadToXML. The constructor creates
 * the list empty, and callers fill it through the getter.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.lan.beans.EPGTvListBean;
import com.beltenor.base.pakects.TopBaseIQ;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <br><b>功能：</b>EPG列表
 * <br><b>用法：</b>public class RequestEPGTVListIQ extends TopBaseIQ
 * <br><b>描述：</b>EPG列表
 * @deprecated
 */
@Deprecated
public class RequestEPGTVListIQ extends TopBaseIQ {
	private List<EPGTvListBean.EPGProgram> epgProgramList = null;

	public RequestEPGTVListIQ() {
		super("query", "http://www.igrs.org/av/epg-service-response");
		epgProgramList = new ArrayList<EPGTvListBean.EPGProgram>();
	}

	/**
	 * Returns the live list, so adding to it changes what payloadToXML writes.
	 */
	public List<EPGTvListBean.EPGProgram> getEpgProgramList() {
		return epgProgramList;
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		addIgrsItemStart(bf, "EPG");
		// An empty list still produces the EPG start and end items with nothing between them.
		for (EPGTvListBean.EPGProgram tv : epgProgramList) {
			addSingleItem(bf, "program", tv.payloadToXML());
		}
		addIgrsItemEnd(bf, "EPG");
		return bf.toString();
	}

}
