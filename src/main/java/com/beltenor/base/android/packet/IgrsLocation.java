/*
 * Builds a SET IQ whose query, in the modify-location namespace, holds a single location element
 * taken from the constructor.
 */
package com.beltenor.base.android.packet;

import com.beltenor.base.pakects.BaseDefaultIQ;

import org.jivesoftware.smack.packet.IQ;

public class IgrsLocation extends BaseDefaultIQ{
	private String location = null;
	
	public IgrsLocation(){
		
	}
	
	public IgrsLocation(String location){
		setType(IQ.Type.SET);
		this.location = location;
	}
	
	public String getChildElementXML() {
		// A local builder passed to the base helpers keeps this XML apart from any shared buffer.
		StringBuilder bf = new StringBuilder(100);
		super.addIgrsNameSpace(bf, "query", "http://www.igrs.org/spec2.0/basic#modify#location");
		super.addSingleItem(bf, "location", location);
		super.addIgrsItemEnd(bf, "query");
		return bf.toString().trim();
	}
}
