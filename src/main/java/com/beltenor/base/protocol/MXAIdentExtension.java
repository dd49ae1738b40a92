/*
 * Builds the x extension in the mxa:ident namespace, which carries a token and a consumer
 * namespace. payloadToXML writes them as token and namespace items, and a null value becomes an
 * empty element.
 */
package com.beltenor.base.protocol;

import com.beltenor.base.pakects.TopCommonPacketExtension;

/**
 * <x xmlns="mxa:ident"><token/><namespace/></x>: names the client namespace a message is meant
 * for.
 */
public class MXAIdentExtension extends TopCommonPacketExtension {

	private String token;
	private String consumerNamespace;

	public MXAIdentExtension() {
		super("x", "mxa:ident");
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getConsumerNamespace() {
		return consumerNamespace;
	}

	public void setConsumerNamespace(String consumerNamespace) {
		this.consumerNamespace = consumerNamespace;
	}

	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		// With token null and consumerNamespace "a", the output is an empty token item followed by
		// a namespace item holding "a".
		addSingleItem(sb, "token", token == null ? "" : token);
		addSingleItem(sb, "namespace", consumerNamespace == null ? "" : consumerNamespace);
		return sb.toString();
	}
}
