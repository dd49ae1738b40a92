/*
 * Base Smack IQ that addresses each new packet to the server host read from configuration. It also
 * offers helpers that append raw XML fragments. One set of helpers writes into the instance buffer
 * bf, while the overloads taking a StringBuilder write into the caller's builder instead. None of
 * the helpers escape tag names or values, so callers must escape text first.
 */
package com.beltenor.base.pakects;

import com.beltenor.base.android.util.Config;

import org.jivesoftware.smack.packet.IQ;

public abstract class BaseDefaultIQ extends IQ {

	/**
	 * Buffer filled by the helper overloads that take no builder argument; they only append, so
	 * fragments accumulate across calls on the same instance.
	 */
	protected StringBuilder bf = null;

	public BaseDefaultIQ() {
		super();
		// The destination defaults to the configured server host; subclasses can overwrite it
		// afterwards with setTo.
		setTo(Config.getKey("igrs.server.host"));
		bf = new StringBuilder(100);
	}

		/**
		 * IQ包中添加一个命名空间
		 * 
		 * @param tag
		 * @param namespace
		 */
		protected void addIgrsNameSpace(String tag,String namespace){
			// Writes a start tag with a double-quoted xmlns attribute, e.g. tag "query" and
			// namespace "urn:x" give <query xmlns="urn:x">; the caller closes it later with
			// addIgrsItemEnd.
			bf.append("<"+tag+" xmlns=");
			bf.append(new StringBuilder(String.valueOf('"')).append(
					namespace).append('"').append(">").toString());
		}
		
		/**
		 * Iq包附加一个新的标签
		 */
		protected void addIgrsItemStart(String tag) {
			bf.append("<" + tag + ">");
		}

		/**
		 * Iq包附加一个标签结束.
		 */
		protected void addIgrsItemEnd(String tag) {
			bf.append("</" + tag + ">");
		}
		/**
		 * 添加一个标签
		 */
		protected void addSingleItem(String tagName,String value) {
			bf.append("<" + tagName + ">");
			bf.append(value);
			bf.append("</" + tagName + ">");
		}
		
		/**
		 * Builds an XMPP stanza error of type cancel, e.g. code "404" and condition
		 * "item-not-found" give <error code="404" type="cancel"><item-not-found
		 * xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>.
		 */
		protected void addError(String code,String condition){
			bf.append("<error code=\""+code+"\" type=\"cancel\">");
			bf.append("<" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>");
			bf.append("</error>");
		}
		
		/**
		 * Like the namespace helper below, but the caller chooses the attribute name, so nsTag
		 * "xmlns:a" gives <tag xmlns:a="namespace">.
		 */
		protected void addIgrsNameSpace(StringBuilder bf,String tag,String nsTag,String namespace){
			bf.append("<"+tag+" "+nsTag+"=");
			bf.append(new StringBuilder(String.valueOf('"')).append(
					namespace).append('"').append(">").toString());
		}
		
		protected void addIgrsNameSpace(StringBuilder bf,String tag,String namespace){
			bf.append("<"+tag+" xmlns=");
			bf.append(new StringBuilder(String.valueOf('"')).append(
					namespace).append('"').append(">").toString());
		}
		
		/**
		 * Iq包附加一个新的标签
		 */
		protected void addIgrsItemStart(StringBuilder bf,String tag) {
			bf.append("<" + tag + ">");
		}

		/**
		 * Iq包附加一个标签结束.
		 */
		protected void addIgrsItemEnd(StringBuilder bf,String tag) {
			bf.append("</" + tag + ">");
		}
		/**
		 * 添加一个标签
		 */
		protected void addSingleItem(StringBuilder sb,String tagName,String value) {
			sb.append("<" + tagName + ">");
			sb.append(value);
			sb.append("</" + tagName + ">");
		}
		
		/**
		 * Produces the same output as addSingleItem with a builder argument.
		 */
		protected void addSingleItemOut(StringBuilder sb,String tagName,String value) {
			sb.append("<" + tagName + ">");
			sb.append(value);
			sb.append("</" + tagName + ">");
		}
		
		protected void addError(StringBuilder sb,String code,String condition){
			sb.append("<error code=\""+code+"\" type=\"cancel\">");
			sb.append("<" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>");
			sb.append("</error>");
		}
	
}
