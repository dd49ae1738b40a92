/*
 * Extension for the autobind query that sends a verification code and a device id as two child
 * elements.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 智能配置，认证码验证.
 * <query xmlns='http://www.igrs.org/ac/autobind'>
 *  <verifyCode></verifyCode> //刷新TV后的认证码.
 *  <device_id></device_id>
 * </query>
 */
public class AutoBindReplyPacketExtentsion extends TopCommonPacketExtension {
	
	
	public AutoBindReplyPacketExtentsion() {
		super("query", "http://www.igrs.org/ac/autobind");
	}
	//刷新TV后的认证码.
	private String verifyCode;
	private String deivceId;
	public String getVerifyCode() {
		return verifyCode;
	}
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
	public String getDeivceId() {
		return deivceId;
	}
	public void setDeivceId(String deivceId) {
		this.deivceId = deivceId;
	}
	/**
	 * Null fields give empty elements, and non-null values are escaped because the helper does not
	 * escape, e.g. verifyCode "12&3" is written as 12&amp;3.
	 */
	@Override
	public String payloadToXML() {
		StringBuilder sb=new StringBuilder();
		addSingleItem(sb, "verifyCode", verifyCode==null?"":StringUtils.escapeForXML(verifyCode));
		addSingleItem(sb, "device_id", deivceId==null?"":StringUtils.escapeForXML(deivceId));
		return sb.toString();
	}


}
