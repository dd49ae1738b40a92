/*
 * EPG response extension that lists programmes. Each EPGTvListBean.EPGProgram in the list
 * contributes its own payloadToXML inside a program element, and all of them are wrapped in an EPG
 * element.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.lan.beans.EPGTvListBean;
import com.beltenor.base.pakects.TopCommonPacketExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * 网上电视EPG接收bbts频道
 * 
 * <query xmlns="http://www.igrs.org/av/epg-info-response">
	<EPG>
		<program>
			<serviceId>bbts</serviceId>
			<frequency>bbts</frequency>
			<channelName>CCTV14</channelName>
			<programEventId>P37116-12</programEventId>
			<programDesc>通过百科古籍的探索，\n揭示文人旅游的真实情怀和千古奥秘。</programDesc>
			<programName>文人旅游探索</programName>
			<programImgUrl>http://epg.example/images/program.jpg</programImgUrl>
			<prgmType>15</prgmType>
			<prgmPath>http://epg.example/images/program.jpg</prgmPath>
			<freq>15</freq>
			<isCharge>1</isCharge>
		</program>
	</EPG>
</query>
 *
 */
public class RequestEPGTVListExt extends TopCommonPacketExtension {

	/**
	 * Created only by the public constructor; the protected constructor leaves it null.
	 */
	private List<EPGTvListBean.EPGProgram> epgProgramList =  null;
	public RequestEPGTVListExt() {
		super("query", "http://www.igrs.org/av/epg-info-response");
		epgProgramList = new ArrayList<EPGTvListBean.EPGProgram>();
	}

	protected RequestEPGTVListExt(String elementName, String nameSpace) {
		super(elementName, nameSpace);
	}
	
	/**
	 * Returns the field itself, so callers add programmes through this list before serialisation.
	 */
	public List<EPGTvListBean.EPGProgram> getEpgProgramList() {
		return epgProgramList;
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		addElementStart(bf, "EPG");
		for (EPGTvListBean.EPGProgram pragram:epgProgramList) {
			// The programme's XML is inserted unescaped so its child elements stay markup; an
			// empty list gives <EPG></EPG>.
			addSingleItem(bf, "program", pragram.payloadToXML());
		}
		addElementEnd(bf, "EPG");
		return bf.toString();
	}

}
