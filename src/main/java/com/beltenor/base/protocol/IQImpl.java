package com.beltenor.base.protocol;

import com.beltenor.base.parcelable.IgrsBaseQuery;

import java.util.Arrays;

import org.jivesoftware.smack.packet.IQ;

/**
 * An IQ that carries its child element, namespace and raw inner XML as given, so any request of a
 * client or a peer can travel without a bean of its own.
 */
public class IQImpl extends IQ {

	/** IQ types by the codes of IgrsBaseQuery.type. */
	private static final IQ.Type[] TYPES = { IQ.Type.GET, IQ.Type.SET, IQ.Type.RESULT, IQ.Type.ERROR };

	/**
	 * Null element or namespace are written as the text "null" by getChildElementXML.
	 */
	private String childElementName;
	private String childNamespace;
	private String payload;

	public IQImpl() {
	}

	public IQImpl(String payload) {
		this.payload = payload;
	}

	public IQImpl(String childElementName, String childNamespace, String payload) {
		this.childElementName = childElementName;
		this.childNamespace = childNamespace;
		this.payload = payload;
	}

	public String getChildElementName() {
		return childElementName;
	}

	public String getChildNamespace() {
		return childNamespace;
	}

	@Override
	public String getChildElementXML() {
		// The payload is inserted as raw XML, so it must already be well formed and escaped.
		return "<" + childElementName + " xmlns=\"" + childNamespace + "\">" + (payload == null ? "" : payload) + "</"
				+ childElementName + ">";
	}

	/**
	 * Takes addresses, packet id, type, element, namespace and the inner XML from a query.
	 */
	public void fromXMPPIQ(IgrsBaseQuery query) {
		setTo(query.to);
		setFrom(query.from);
		// Without an id in the query, the id the IQ was given at creation is kept.
		if (query.packetID != null) {
			setPacketID(query.packetID);
		}
		// type indexes TYPES, so only 0 to 3 are valid. Any other value throws
		// ArrayIndexOutOfBoundsException.
		setType(TYPES[query.type]);
		childElementName = query.element;
		childNamespace = query.namespace;
		payload = query.payload;
	}

	/**
	 * The query handed to clients carries the whole child element, so a bean's fromXML meets its
	 * closing tag.
	 */
	public IgrsBaseQuery toXMPPIQ() {
		// indexOf gives -1 for a type outside TYPES.
		IgrsBaseQuery query = new IgrsBaseQuery(getFrom(), getTo(), Arrays.asList(TYPES).indexOf(getType()), childElementName,
				childNamespace, getChildElementXML());
		query.packetID = getPacketID();
		return query;
	}
}
