/*
 * Carries a wifi hotspot (wireless AP) command or its reply as the payload of a "query" element.
 * fromXML reads child elements until the closing query tag and fills the mode, result flag, AP
 * status, SSID, password and device list. payloadToXML writes them back through the base-class
 * helpers, choosing the fields by the action mode and by requestcmd. requestcmd also picks the
 * namespace in getNamespace, so it must be set before either method is called to build an outgoing
 * message.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Wifi热点设置
 * 
 * <pre>
 * 又名无线AP设置
 * </pre>
 * 
 */
public class WifiHotspotSettingBean extends IgrsBaseBean {

    private static final long serialVersionUID = 9210895509335433685L;

    /**
     * GETDEVICES is the one mode whose payload carries the device list instead of name, password
     * or result.
     */
    public enum ApActionMode {
        OPEN, CLOSE, GETDEVICES
    }

    /**
     * WIFI热点动作
     */
    public ApActionMode defaultMode = ApActionMode.OPEN;

    /**
     * 回应中的结果
     */
    public boolean result;

    /**
     * AP是否启动
     */
    public boolean isApEnabled;

    /**
     * 热点名称
     */
    public String ssid;

    /**
     * 热点密码
     */
    public String pwd;

    /**
     * 热点下所有设备
     */
    public List<String> devicesList = new ArrayList<String>();

    /**
     * 自定义数据，用来表示是否请求还是回复
     */
    public boolean requestcmd;

    /**
     * Pulls events until an end tag named query, then stops with the fields filled. A parse or I/O
     * error is printed and ends the loop, so fields read before it keep their values. A "play"
     * text that is not an ApActionMode name throws IllegalArgumentException from valueOf, which is
     * not caught here. devicesList is appended to and never cleared, so a second call on the same
     * object adds to the earlier entries.
     */
    @Override
    public void fromXML(XmlPullParser parser) throws Exception {
        // Parsing stops at the closing query tag.
        final int event_query_end = XmlPullParser.END_TAG;
        int eventType = 0;
        boolean isEnd = false;

        while (!isEnd) {
            try {
                eventType = parser.next();
                // getName is only dereferenced inside the start-tag and end-tag branches, where it
                // names the element.
                String qName = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if (qName.equals("play")) {
                        // nextText consumes the element's text and its end tag, so the loop
                        // resumes after this element.
                        defaultMode = ApActionMode.valueOf(parser.nextText());
                    } else if (qName.equals("type")) {
                        result = Boolean.parseBoolean(parser.nextText());
                    } else if (qName.equals("resource")) {
                        // Each resource element adds one entry, in document order.
                        devicesList.add(parser.nextText());
                    } else if (qName.equals("name")) {
                        ssid = parser.nextText();
                    } else if (qName.equals("pwd")) {
                        pwd = parser.nextText();
                    } else if (qName.equals("status")) {
                        isApEnabled = Boolean.parseBoolean(parser.nextText());
                    }
                } else if (eventType == event_query_end) {
                    // End tags of other elements, such as those nextText did not consume, are
                    // passed over.
                    if (qName.equals("query")) {
                        isEnd = true;
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }

    }

    @Override
    public String getChildElement() {
        return "query";
    }

    @Override
    public String getNamespace() {
        // True selects the request namespace; false, the default, selects the response namespace.
        if (requestcmd) {
            return "http://www.igrs.org/wifi_spot_setting_request";
        }
        return "http://www.igrs.org/wifi_spot_setting_REPONSE";
    }

    /**
     * play and status are always written. For OPEN or CLOSE, a request adds the escaped name and
     * pwd, and a reply adds type. For example, OPEN with requestcmd true and the AP off gives play
     * OPEN, status false, then name and pwd. GETDEVICES instead wraps one resource element per
     * list entry in root.
     */
    @Override
    public String payloadToXML() {
        StringBuilder bf = new StringBuilder(100);
        addSingleItem(bf, "play", defaultMode.name());
        addSingleItem(bf, "status", String.valueOf(isApEnabled));
        if (defaultMode == ApActionMode.CLOSE || defaultMode == ApActionMode.OPEN) {
            if (requestcmd) {// 请求
                addSingleItem(bf, "name", StringUtils.escapeForXML(ssid));
                addSingleItem(bf, "pwd", StringUtils.escapeForXML(pwd));
            } else {
                addSingleItem(bf, "type", String.valueOf(result));
            }

        } else {
            // The resource values are added as they are, without the XML escaping applied to name
            // and pwd.
            addIgrsItemStart(bf, "root");
            for (String devices : devicesList) {
                addSingleItem(bf, "resource", devices);
            }
            addIgrsItemEnd(bf, "root");
        }

        return bf.toString();
    }

}
