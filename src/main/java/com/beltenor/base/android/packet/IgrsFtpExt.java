/*
 * Carries a file name and URL as a Smack packet extension and writes them as XML. toXML wraps a
 * name element and a url element in an element whose name and xmlns come from the fields. The
 * three-argument constructor names that element query, while the no-arg constructor leaves name
 * and namespace unset until the setters are called.
 */
package com.beltenor.base.android.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public final class IgrsFtpExt implements PacketExtension {
	
	private String elementName;
	private String namespace;

	private String fileName;
	private String url;
	
	public IgrsFtpExt(){
		
	}
	
	/**
	 * @param nameSpace
	 * @param fileName
	 * @param url
	 */
	public IgrsFtpExt(String nameSpace, String fileName, String url){
		elementName = "query";
		namespace = nameSpace;
		this.fileName = fileName;
		this.url = url;
	}
	
	@Override
	public String getElementName() {
		return elementName;
	}
	
	public void setElementName(String elementName){
		this.elementName = elementName;
	}
	
	@Override
	public String getNamespace() {
		return namespace;
	}
	
	public void setNamespace(String namespace){
		this.namespace = namespace;
	}
	
	public void setFileName(String fileName){
		this.fileName = fileName;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public String getUrl(){
		return url;
	}
	
	/**
	 * Values are appended with XML escaping, and null becomes the text "null".
	 */
	private void addNewElement(StringBuffer bf, String tagName, String value) {	
		bf.append("<" + tagName + ">");
		bf.append(StringUtils.escapeForXML(value));
		bf.append("</" + tagName + ">");
	}
	
	@Override
	public String toXML() {
		StringBuffer bf = new StringBuffer(100);
		bf.append("<" + elementName  + " xmlns=");
		bf.append('"');
		bf.append(namespace);
		bf.append('"');
		bf.append(">");
		
		// For fileName a&b.txt the escaped text inside the name element is a&amp;b.txt.
		addNewElement(bf, "name", fileName);
		addNewElement(bf, "url",  url);
		
		bf.append("</" + elementName + ">");
		
		return bf.toString().trim();
	}
}
