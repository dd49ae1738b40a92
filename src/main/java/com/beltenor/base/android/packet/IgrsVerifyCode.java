/*
 * Builds a GET IQ that sends a mobile number in the mobile verify-code namespace to request a
 * code.
 */
package com.beltenor.base.android.packet;

import com.beltenor.base.pakects.BaseDefaultIQ;

import org.jivesoftware.smack.packet.IQ;

public class IgrsVerifyCode extends BaseDefaultIQ{
	
	private String mobile;
	
	public IgrsVerifyCode(String mobile) {
		setType(IQ.Type.GET);
		this.mobile = mobile;
	}

	@Override
	public String getChildElementXML() {
		addIgrsNameSpace("query", "http://www.igrs.org/spec2.0/mobile#verifycode");
		addSingleItem("mobile", mobile);
		addIgrsItemEnd("query");
		return bf.toString().trim();
	}

}
