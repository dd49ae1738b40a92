/*
 * Builds an EPG service query in one of two shapes, chosen by isRequest. As a request it writes
 * vendor, page number, page size and pwd, with nulls sent as empty. Otherwise it switches to the
 * response namespace and wraps each service's own payloadToXML output in a service item inside
 * serviceList.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.lan.beans.RequstEpgChanelBean;
import com.beltenor.base.pakects.TopBaseIQ;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class EPGChannelIQ extends TopBaseIQ {

	private String vendor;
	private int currentPage;
	private int pageSize;
	private String pwd;
	private boolean isRequest = true;

	/**
	 * getServices returns this list itself, so callers add services to it directly before
	 * serialization.
	 */
	private List<RequstEpgChanelBean.EPGService> services = new ArrayList<RequstEpgChanelBean.EPGService>();

	public EPGChannelIQ() {
		super("query", "http://www.igrs.org/av/epg-service-request");
	}

	public List<RequstEpgChanelBean.EPGService> getServices() {
		return services;
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		// The namespace is changed during serialization, so it holds the response value only after
		// payloadToXML has run in this branch.
		if (!isRequest) {
			setNamespace("http://www.igrs.org/av/epg-service-response");
			addIgrsItemStart(bf, "serviceList");
			for (RequstEpgChanelBean.EPGService service : services) {
				addSingleItem(bf, "service", service.payloadToXML());
			}
			addIgrsItemEnd(bf, "serviceList");
		} else {

			addSingleItem(bf, "vendor", vendor == null ? "" : vendor);
			addSingleItem(bf, "currentPage", String.valueOf(currentPage));
			addSingleItem(bf, "pageSize", String.valueOf(pageSize));
			addSingleItem(bf, "pwd", pwd == null ? "" : pwd);
		}
		return bf.toString();
	}

}
