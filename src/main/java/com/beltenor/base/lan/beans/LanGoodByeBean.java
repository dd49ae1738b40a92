/*
 * Carries the single token text of an offline notice, sent as a token element inside a query
 * element in a fixed namespace. payloadToXML writes sayContent, and fromXML reads it back until a
 * closing token or query tag.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LanGoodByeBean extends IgrsBaseBean {

    private static final long serialVersionUID = -8251891782502023768L;
    public String sayContent;

    @Override
    public void fromXML(XmlPullParser parser) throws Exception {
        boolean done = false;
        while (!done) {
            try {
                int eventType = parser.next();
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals("token")) {
                       // nextText leaves the parser on the closing token tag, so the next() after
                       // it moves past that tag, and the loop normally ends at the closing query
                       // tag.
                       sayContent = parser.nextText();                        
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (tagName.equals("token")) {
                        done = true;
                    }else if (tagName.equals("query")) {
                        done = true;
                    }
                }
            } catch (XmlPullParserException e) {
                // On a parse or read error the trace is printed, and sayContent keeps whatever was
                // already read.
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
        return "http://www.igrs.org/lan_notify_offline";
    }

    @Override
    public String payloadToXML() {
        StringBuilder bf = new StringBuilder(100);
        // String.valueOf turns a null sayContent into the text null, so an unset token is sent as
        // null and not as an empty item.
        addSingleItem(bf, "token", String.valueOf(sayContent));
              
        return bf.toString();
    }
}
