/*
 * Builds the reply payload that lists EPG services under the fixed query element and namespace set
 * in the constructor. Callers fill the list returned by getServices, and payloadToXML then wraps
 * each service's own XML in a service element inside a single serviceList element.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.lan.beans.RequstEpgChanelBean;
import com.beltenor.base.pakects.TopCommonPacketExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * 电视EPG频道(Service)列表的回复扩展
 * 
 * <query xmlns="http://www.igrs.org/av/epg-service-response">
 * 	<serviceList>
 * 		<service>
 * 			<serviceId>id</serviceId>
 * 			<frequency>f1</frequency>
 * 			<serviceName>CCTV1</serviceName>
 * 			<type>1</type>
 * 			<bouquets><bouquet><bouquetId>b1</bouquetId><bouquetName>name</bouquetName></bouquet></bouquets>
 * 		</service>
 * 	</serviceList>
 * </query>
 */
public class RequestReplyEpgChanelExt extends TopCommonPacketExtension {

	/**
	 * Starts empty, so payloadToXML never meets a null list; with no services it still writes the
	 * serviceList start and end around nothing.
	 */
	private List<RequstEpgChanelBean.EPGService> services = new ArrayList<RequstEpgChanelBean.EPGService>();

	public RequestReplyEpgChanelExt() {
		super("query", "http://www.igrs.org/av/epg-service-response");
	}

	/**
	 * Returns the live list rather than a copy, so adding to it is how services get into the
	 * reply.
	 */
	public List<RequstEpgChanelBean.EPGService> getServices() {
		return services;
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		addElementStart(bf, "serviceList");
		for (RequstEpgChanelBean.EPGService service : services) {
			// Each service writes its own inner XML, and it is placed inside a service element
			// here.
			addSingleItem(bf, "service", service.payloadToXML());
		}
		addElementEnd(bf, "serviceList");
		return bf.toString();
	}

}
