/*
 * Extension whose payload is a fixed string supplied at construction and written into the element
 * as is.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;

public class DefaultExt extends TopCommonPacketExtension{
	private String content;
	public DefaultExt(String elementName, String nameSpace,String content) {
		super(elementName, nameSpace);
		this.content=content;
	}

	@Override
	public String payloadToXML() {
		// Returned unescaped, so content must already be valid XML or plain text without markup
		// characters.
		return content;
	}

}
