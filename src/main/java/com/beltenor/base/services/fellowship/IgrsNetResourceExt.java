package com.beltenor.base.services.fellowship;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 扩展xmpp协议<br>
 * 发送自定义的xml 实现xmpp信息定义无法实现的协议<br>
 */
public class IgrsNetResourceExt extends IQ {

    /**
     * 构造函数
     * @param elementName xml元素名
     * @param xmlnsApp xml命名空间
     * @param url 资源地址
     */
    public IgrsNetResourceExt(String elementName, String xmlnsApp,String url) {

        this.elementName = elementName;
        this.xmlnsApp = xmlnsApp;
        this.url      = url;
    }
  
    /**
     *  xml协议元素名称
     */
    private String elementName;

    /**
     * xml 命名空间
     */
    private String xmlnsApp;

    /**
     * 资源地址
     */
    private String url;

    /**
     * 添加xml命名空间
     * @param bf 字符串缓冲区
     * @param eleName 元素名
     * @param xmlns 命名空间
     */
    private void addXmlnsStart(StringBuffer bf, String eleName, String xmlns) {
        // Names and the namespace are appended as raw markup without escaping, so callers must
        // pass values that are already valid XML names and attribute text.
        bf.append("<" + eleName + " xmlns=");
        bf.append('"');
        bf.append(xmlns);
        bf.append('"');
        bf.append(">");
    }

    /**
     * 新增xml元素
     * @param bf 缓冲区
     * @param tagName 元素名
     * @param value 元素值
     */
    private void addNewElement(StringBuffer bf, String tagName, String value) {
        bf.append("<" + tagName + ">");
        // Only the url text is escaped here. A url of "a&b" is written as <url>a&amp;b</url>.
        bf.append(StringUtils.escapeForXML(value));
        bf.append("</" + tagName + ">");
    }

    /**
     * 结束元素
     * @param bf 字符串缓冲区
     * @param element 元素名
     */
    private void addEndElement(StringBuffer bf, String element) {
        bf.append("</");
        bf.append(element);
        bf.append(">");
    }

    /**
     * Return child element XML to append after the 'iq' part.
     * @return the child element XML String
     */
    @Override
    public String getChildElementXML() {

        // Builds <query xmlns="..."><elementName
        // xmlns="xmlnsApp"><url>...</url></elementName></query>. The end tags are added in the
        // reverse order of the start tags, so the elements nest correctly.
        StringBuffer bf = new StringBuffer(100);
        String eleName = "query";
        String xmlns = "http://www.igrs.org/spec2.0/extenstion";

        // query begin
        addXmlnsStart(bf, eleName, xmlns);

        //igrs resource begin
        addXmlnsStart(bf, elementName, xmlnsApp);
        {
            addNewElement(bf, "url", url);
        }
        // igrs resource end
        addEndElement(bf, elementName);

        // query end
        addEndElement(bf, eleName);

        return bf.toString().trim();
    }
}
