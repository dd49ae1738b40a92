/*
 * Builds a SET IQ that binds a device to a software id: the query in the userbind namespace holds
 * hardid, softid and verifycode, in that order, all taken from the constructor.
 */
package com.beltenor.base.android.packet;

import com.beltenor.base.pakects.BaseDefaultIQ;

import org.jivesoftware.smack.packet.IQ;

public class IgrsUserBindDevice extends BaseDefaultIQ{
	private String deviceId = null;
	private String softid = null;
	private String verifycode = null;
	
	public IgrsUserBindDevice(String deviceid, String softid, String verifycode){
		setType(IQ.Type.SET);
		this.deviceId = deviceid;
		this.softid = softid;
		this.verifycode = verifycode;
	}

	@Override
	public String getChildElementXML() {
		// A new builder per call stops earlier output from being repeated.
		bf = new StringBuilder(100);
		
		super.addIgrsNameSpace("query", "http://www.igrs.org/spec2.0/basic#userbind");
		super.addSingleItem("hardid", deviceId);
		super.addSingleItem("softid", softid);
		super.addSingleItem("verifycode", verifycode);
		super.addIgrsItemEnd("query");
		
		return bf.toString().trim();
	}
}
