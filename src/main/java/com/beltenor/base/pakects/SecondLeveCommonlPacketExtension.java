/*
 * Serialises a packet extension as two nested namespaced elements. The outer element and namespace
 * come from the parent class, and inside it sits a child element whose name and namespace
 * subclasses supply, wrapping the subclass payload. The child getters are called twice, once for
 * the start tag and once for the end tag, so they must return the same value each time.
 */
package com.beltenor.base.pakects;

/**
 * 第二层的扩展包
 * 例如：
 * 	        <query xmlns="http://www.igrs.org/av/playto">
 * 		      <v10 xmlns="http://www.igrs.org/av/v10">
 * 
 * 				<item>
 *	 			 <cid><![CDATA[1001]]></cid>
 * 			  	</item>
 * 			   </v10>
 * 		      </query>
 *         ps:其中xmlns="http://www.igrs.org/av/v10"为子元素所属的命名空间
 */
public abstract class  SecondLeveCommonlPacketExtension extends TopCommonPacketExtension  {
	protected SecondLeveCommonlPacketExtension(String elementName, String nameSpace) {
		super(elementName,nameSpace);
	}

	public abstract String getElementChildrenName();
	public abstract String getElementChildrenNameSpaces();
	
	public String toXML(){
		StringBuffer bf=new StringBuffer(100);
		bf.append("<"+elementName+" xmlns=");
		bf.append('"');
		bf.append(nameSpace);
		bf.append('"');
		bf.append(">");
		
			bf.append("<");
			bf.append(getElementChildrenName());
			bf.append(" xmlns=\"");
			bf.append(getElementChildrenNameSpaces());
			bf.append("\">");
			
			// The payload is inserted as is; the isEscapeForXML flag honoured by the parent's
			// toXML has no effect here.
			bf.append(payloadToXML());
			
			bf.append("</");
			bf.append(getElementChildrenName());
			bf.append(">");
			
		bf.append("</");
		bf.append(getElementName());
		bf.append(">");
		
		return bf.toString().trim();
	}

}
