/*
 * Smack packet extension that serializes as a query element in a fixed namespace, wrapping an
 * application element whose xmlns is xmlnsApp and whose content is the raw body string. Every
 * constructor calls init first, so the element name and namespace are set before any arguments are
 * applied. Only the three-argument constructor can XML-escape the body, and it does so once;
 * setBody stores its string as given. toXML builds the nested tags with the StringBuffer helpers,
 * and subclasses supply their content through setBody.
 */
package com.beltenor.base.lan.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class IgrsLanExt implements PacketExtension{
	private String elementName;
	private String nameSpace;
	private String xmlnsApp;
	private String body;
	
	public IgrsLanExt()
	{
		init();
	}
	public IgrsLanExt(String xmlnsApp)
	{
		init();
		this.xmlnsApp = xmlnsApp;
	}
	public IgrsLanExt(String xmlnsApp, String body, boolean isEscapeForXML)
	{
		init();
		this.xmlnsApp = xmlnsApp;
		if(isEscapeForXML)
			this.body = StringUtils.escapeForXML(body);
		else
			this.body = body;
	}
	private void init()
	{
		elementName = "query";
		nameSpace = "http://www.igrs.org/spec2.0/extenstion";
	}
	
	public void addElementStart(StringBuffer bf,String tagName){
		 bf.append("<"+tagName+">");
	 }
	 
	 public void addElementEnd(StringBuffer bf,String tagName){
		 bf.append("</"+tagName+">");
	 }
	 
	 public void addNewElement(StringBuffer bf,String tagName,String value){
		 bf.append("<"+tagName+">");
		 bf.append(value);
		 bf.append("</"+tagName+">");
	 }
	 
	 public void addXmlnsStart(StringBuffer bf,String element,String xmlns){
		 bf.append("<"+element+" xmlns=");
		 bf.append('"');
		 bf.append(xmlns);
		 bf.append('"');
		 bf.append(">");
	 }
	
	public String toXML() {
		StringBuffer bf = new StringBuffer(100);
		addXmlnsStart(bf, "query", "http://www.igrs.org/spec2.0/extenstion");
			addXmlnsStart(bf, "application", xmlnsApp);
			// The body is inserted verbatim, so it must already be well-formed or escaped XML; a
			// null body is appended as the text null.
			bf.append(body);
			addElementEnd(bf, "application");
		addElementEnd(bf, "query");
		return bf.toString().trim();
	}
	
	public String getElementName() {		
		return elementName;
	}


	public String getNamespace() {		
		return nameSpace;
	}
	public void setXmlnsApp(String xmlnsApp)
	{
		this.xmlnsApp = xmlnsApp;
	}
	public String getXmlApp()
	{
		return xmlnsApp;
	}
	public void setBody(String body)
	{
		this.body = body;
	}
	public String getBody()
	{
		return body;
	}	
}
