/*
 * Base for payload beans that write themselves as one namespaced XML element and are rebuilt from
 * a pull parser. Each subclass supplies the element name, the namespace and the inner XML, and
 * toXML wraps that inner XML in the element. The tag helpers write either into a builder the
 * caller passes or into the shared bf field.
 */
package com.beltenor.base.beans;

import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base of the beans carried in IQs and LAN messages: <getChildElement() xmlns="getNamespace()">
 * payloadToXML()</getChildElement()>. id is the packet id, type the IQ type code (0 get, 1 set,
 * 2 result, 3 error).
 */
public abstract class IgrsBaseBean implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared builder for the helpers that take no builder; nothing in this class clears it, so
	 * each call appends to what earlier calls wrote.
	 */
	protected StringBuilder bf = new StringBuilder();

	protected String id;

	protected String to;

	protected String from;

	/**
	 * The IQ type code described above; it defaults to 0, meaning get.
	 */
	private int type;

	public abstract void fromXML(XmlPullParser parser) throws Exception;

	public abstract String getChildElement();

	public abstract String getNamespace();

	public abstract String payloadToXML();

	/**
	 * With element query, namespace ns and payload <a>1</a>, the result is <query
	 * xmlns="ns"><a>1</a></query>.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<" + getChildElement() + " xmlns=\"" + getNamespace() + "\">");
		sb.append(payloadToXML());
		sb.append("</" + getChildElement() + ">");
		return sb.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	protected void addIgrsItemStart(StringBuilder sb, String tag) {
		sb.append("<" + tag + ">");
	}

	protected void addIgrsItemEnd(StringBuilder sb, String tag) {
		sb.append("</" + tag + ">");
	}

	/**
	 * Writes into bf instead of a builder the caller passes.
	 */
	protected void addIgrsItemStart(String tag) {
		addIgrsItemStart(bf, tag);
	}

	protected void addIgrsItemEnd(String tag) {
		addIgrsItemEnd(bf, tag);
	}

	/**
	 * The value is written raw, so callers escape it first.
	 */
	protected void addSingleItem(StringBuilder sb, String tagName, String value) {
		sb.append("<" + tagName + ">");
		sb.append(value);
		sb.append("</" + tagName + ">");
	}

	protected void addSingleItem(String tagName, String value) {
		addSingleItem(bf, tagName, value);
	}
}
