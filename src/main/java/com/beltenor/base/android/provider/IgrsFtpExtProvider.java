/*
 * Parses an extension into an IgrsFtpExt that holds the element namespace and the text of its name
 * and url children, reading until an element named query.
 */
package com.beltenor.base.android.provider;

import com.beltenor.base.android.packet.IgrsFtpExt;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class IgrsFtpExtProvider implements PacketExtensionProvider{

	/**
	 * parseExtension replaces this field on every call and parseFtp fills it, so concurrent calls
	 * on one instance share it.
	 */
	private IgrsFtpExt igrsFtpExt;
	@Override
	public PacketExtension parseExtension(XmlPullParser parser)throws Exception {
		String ns = parser.getNamespace();
		igrsFtpExt = new IgrsFtpExt();
		igrsFtpExt.setNamespace(ns);
		parseFtp(parser);
		return igrsFtpExt;
	}
	
	private void parseFtp(XmlPullParser parser) throws Exception{
		int eventType = parser.next();
		String tagName = parser.getName();
		while(!"query".equals(tagName)){
			if(eventType == XmlPullParser.START_TAG){
				
				if(tagName.equals("name")){
					String fileName = parser.nextText();
					igrsFtpExt.setFileName(fileName);
				}else if(tagName.equals("url")){
					String url = parser.nextText();
					igrsFtpExt.setUrl(url);
				}else{
					// The text of other children is consumed so the loop resumes after their end
					// tag.
					parser.nextText();
				}
			}else if(eventType == XmlPullParser.END_TAG){
				if(tagName.equals("query")){
					break;
				}
			}
			eventType = parser.next();
			tagName  =parser.getName();
		}
	}
}
