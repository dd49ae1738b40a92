/*
 * Builds a SET IQ query for unbinding, whose elements depend on the namespace given to the
 * constructor. With the unbind namespace it writes username, hardid, softid and verifycode; with
 * any other namespace it writes only softid and verifycode, which is all the three-argument
 * constructor supplies.
 */
package com.beltenor.base.android.packet;

import com.beltenor.base.pakects.BaseDefaultIQ;

import org.jivesoftware.smack.packet.IQ;

/**
 * 
 * IgrsUnBind
 * 解绑
 *
 */
public final class IgrsUnBind extends BaseDefaultIQ{
	private String igrs_ns = null;
	
	private String username = null;
	private String hardid = null;
	private String softid = null;
	private String verifycode = null;
	
	public IgrsUnBind(String ns, String username, String hardid, String softid, String verifycode){
		setType(IQ.Type.SET);
		this.igrs_ns = ns;
		this.username = username;
		this.hardid = hardid;
		this.softid = softid;
		this.verifycode = verifycode;
	}
	
	public IgrsUnBind(String ns, String softid, String verifycode){
		setType(IQ.Type.SET);
		this.igrs_ns = ns;
		this.softid = softid;
		this.verifycode = verifycode;
	}
	
	public String getChildElementXML(){
		// Resetting bf on each call keeps repeated calls from stacking their output.
		bf = new StringBuilder(100);
		
		super.addIgrsNameSpace("query", igrs_ns);
		
		if(igrs_ns.equals("http://www.igrs.org/spec2.0/basic#unbind")){
			super.addSingleItem("username", username);
			super.addSingleItem("hardid", hardid);
		}
		super.addSingleItem("softid", softid);
		super.addSingleItem("verifycode", verifycode);
		
		super.addIgrsItemEnd("query");
		
		return bf.toString().trim();
	}

}
