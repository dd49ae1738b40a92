/*
 * Reports an IP address change as an address string plus a boolean flag, sent inside a query
 * element in a fixed namespace. payloadToXML writes both items. fromXML reads them back in any
 * order until the closing query tag.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IpChangeBean extends IgrsBaseBean {

    private static final long serialVersionUID = 7263641266753246792L;
    /**
     * Written as the ipAddress item; a null address is written as an empty item.
     */
    private String ipAddressChange;
    /**
     * Written and read under the element named frequency rather than under a name of its own.
     */
    private boolean isIpchange;

    public String getIpAddressChange() {
        return ipAddressChange;
    }

    public void setIpAddressChange(String ipAddressChange) {
        this.ipAddressChange = ipAddressChange;
    }

    public boolean isIpchange() {
        return isIpchange;
    }

    public void setIpchange(boolean isIpchange) {
        this.isIpchange = isIpchange;
    }

    @Override
    public String payloadToXML() {
        StringBuilder sb = new StringBuilder();
        addSingleItem(sb, "ipAddress", ipAddressChange == null ? "" : ipAddressChange);
        // The flag becomes the text true or false.
        addSingleItem(sb, "frequency", String.valueOf(isIpchange));
        return sb.toString();
    }
    
    @Override
    public void fromXML(XmlPullParser parser) throws Exception {
        boolean done = false;
        while (!done) {
            try {
                int eventType = parser.next();
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals("ipAddress")) {
                        ipAddressChange = parser.nextText();
                    } else if (tagName.equals("frequency")) {
                        String values = parser.nextText();
                        // parseBoolean gives true only for true in any letter case; any other
                        // text, including an empty value, gives false.
                        isIpchange =  Boolean.parseBoolean(values);                      
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only the closing query tag ends parsing. A parse or read error prints a
                    // trace and keeps the fields read so far.
                    if (tagName.equals("query")) {
                        done = true;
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
        return "http://www.igrs.org/ip_changed";
    }
    
    
}
