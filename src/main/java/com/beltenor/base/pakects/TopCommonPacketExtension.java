/*
 * Abstract Smack packet extension that renders itself as one element with an xmlns attribute
 * around the XML returned by a subclass's payloadToXML. Subclasses build that payload with the
 * final helper methods, which append tags to a builder they pass in without escaping anything.
 * When isEscapeForXML is set, toXML escapes the whole payload, so any markup in it arrives as text
 * rather than as child elements.
 */
package com.beltenor.base.pakects;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public abstract class TopCommonPacketExtension implements PacketExtension {
	protected String elementName;
	protected String nameSpace;
	
	/**
	 * Set only by the three-argument constructor; otherwise it stays false and payloads are
	 * inserted raw.
	 */
	protected boolean isEscapeForXML;

	protected TopCommonPacketExtension(String elementNameParam, String nameSpaceParam) {
		elementName = elementNameParam;
		nameSpace = nameSpaceParam;
		
	}
	
	protected TopCommonPacketExtension(String elementNameParam, String nameSpaceParam,boolean isEscapeForXML) {
		elementName = elementNameParam;
		nameSpace = nameSpaceParam;
		this.isEscapeForXML=isEscapeForXML;
	}


	public String toXML(){
		StringBuffer bf=new StringBuffer(100);
		bf.append("<"+elementName+" xmlns=");
		bf.append('"');
		bf.append(nameSpace);
		bf.append('"');
		bf.append(">");
		if(isEscapeForXML){
			// Escaping here turns the payload's own tags into entities such as &lt;, so it suits
			// payloads that are meant to be plain text.
			bf.append(StringUtils.escapeForXML(payloadToXML()));
		}else{
			bf.append(payloadToXML());
		}
		bf.append("</"+elementName+">");
		// trim removes whitespace only at the two ends of the output.
		return bf.toString().trim();
	}
	
	public abstract String payloadToXML();

	public String getElementName() {
		return elementName;
	}

	public String getNamespace() {
		return nameSpace;
	}

	public void setElementName(String elementNameParam) {
		elementName = elementNameParam;
	}

	public void setNamespace(String nameSpaceParam) {
		nameSpace = nameSpaceParam;
	}

	protected final void addIgrsItemStart(StringBuilder bf, String tag) {
		bf.append("<" + tag + ">");
	}

	protected final void addIgrsItemEnd(StringBuilder bf, String tag) {
		bf.append("</" + tag + ">");
	}

	protected final void addSingleItem(StringBuilder bf, String tagName, String value) {
		bf.append("<" + tagName + ">");
		bf.append(value);
		bf.append("</" + tagName + ">");
	}
	
	protected final void addError(StringBuilder bf,String code,String condition){
		// The type attribute value is quoted, and the start tag is closed with ">"
		// before the child element.
		bf.append("<error code=\""+code+"\" type=\"cancel\">");
		bf.append("<" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>");
		bf.append("</error>");
	}
	
	/**
	 * Produces the same output as addIgrsItemStart; both names are available to subclasses.
	 */
	protected final void addElementStart(StringBuilder bf, String tagName) {
		bf.append("<" + tagName + ">");
	}
	
	protected final void addElementEnd(StringBuilder bf, String tagName) {
		bf.append("</" + tagName + ">");
	}
}
