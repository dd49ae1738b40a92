/*
 * Abstract IQ that wraps a subclass payload in one element named elementName with the given
 * namespace, forming the child element placed inside the IQ stanza. The constructors choose the IQ
 * type and the destination; a null destination keeps the configured server host set by
 * BaseDefaultIQ. The body string is only stored and exposed through getBody, escaped or not
 * depending on how it was set.
 */
package com.beltenor.base.pakects;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 
 * @todo Xmpp 顶层的报文
 */
public  abstract class TopBaseIQ extends BaseDefaultIQ{
	protected String elementName;
	protected String namespace;
	private String body; //可以用于存取设备的相关信息.

	public TopBaseIQ(String elementName, String namespace) {
		super();
		this.elementName = elementName;
		this.namespace = namespace;
	}

	/**
	 * 指定发送目的
	 * 
	 * @param to
	 */
	public TopBaseIQ(String to, String elementName, String namespace) {
		super();
		// Only a non-null to replaces the default server host.
		if (to!=null) //如果to 不为空
		 setTo(to);//设置目的地址
		this.elementName = elementName;
		this.namespace = namespace;
	}
	
	/**
	 * 指定发送目的
	 * 
	 * @param to
	 */
	public TopBaseIQ(String to, String elementName, String namespace,String body) {
		super();
		// Packets made with this constructor are of type GET.
		setType(IQ.Type.GET);//设置默认从报文是get
		if (to!=null) //如果to 不为空
		 setTo(to);//设置目的地址
		this.elementName = elementName;
		this.namespace = namespace;
		this.body=body;
	}
	
	
	/**
	 * The IQ type comes from IgrsTypeHelper's mapping of the real-time message type; unlike the
	 * four-argument constructor, this one XML-escapes the body.
	 */
	public TopBaseIQ(String to, String elementName, String namespace,String body,IgrsType.RealTimeMsgType type) {
	
		setType(IgrsTypeHelper.getIQType(type));
		if (to!=null) //如果to 不为空
		 setTo(to);//设置目的地址
		this.elementName = elementName;
		this.namespace = namespace;
		this.body=StringUtils.escapeForXML(body);
	}

	/**
	 * 通过IQ类中的toXML可以获得IQ包中的一些基本属性.
	 */
	@Override
	public String getChildElementXML() {
		// A local builder is used instead of the inherited bf, so each call yields a fresh string;
		// e.g. elementName "query", namespace "urn:x" and payload "<a/>" give <query
		// xmlns="urn:x"><a/></query>.
		StringBuilder bf = new StringBuilder(100);
		addIgrsNameSpace(bf,elementName, namespace);
		bf.append(payloadToXML());
		addIgrsItemEnd(bf,elementName);
		return bf.toString().trim();
	}

	/**
	 * 把具体的报文内容转化xml格式.
	 * 
	 * @return 巴文中的一部分
	 * <query xmlns="http://www.igrs.org/av/vpb-refresh">
	 * <av_devices sort="0"><device pvid="..."/>
	 *                      <device pvid="..."/>
	 *                      </av_devices>
	 *  </query>
	 *  这是一个完整的IQ包，中间的body是可以由子类继承来构建.
	 */
	public abstract String  payloadToXML();

	/**
	 * @param elementName 要设置的 elementName
	 */
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	/**
	 * @return elementName
	 */
	public String getElementName() {
		return elementName;
	}

	/**
	 * @param namespace 要设置的 namespace
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * @return namespace
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * Stores the body as given, with no escaping.
	 */
	public void setBody(String body) {
		this.body = body;
	}
	
	//有些字段里面带有特殊字符，需要转义
	public void setBody(String body,boolean escapeForXml) {
		if(escapeForXml){
			this.body =StringUtils.escapeForXML(body);
		}else{
			this.body=body;
		}
		
	}

	/**
	 * @return body
	 */
	public String getBody() {
		return body;
	}

}
