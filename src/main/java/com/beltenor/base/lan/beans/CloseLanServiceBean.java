/*
 * Carries one boolean flag saying whether the LAN service is closing, exchanged as a status
 * element inside a query element in a fixed namespace. payloadToXML hands the flag to the
 * inherited addSingleItem helper. fromXML reads it back by stepping the pull parser event by event
 * until a closing status or query tag.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CloseLanServiceBean extends IgrsBaseBean {
    private static final long serialVersionUID = -1629117610754586169L;
    /**
     * Defaults to false, and fromXML leaves it false when no status element is read.
     */
    private boolean isLanSerivceClosing = false;
    
    public boolean isLanSerivceClosing() {
        return isLanSerivceClosing;
    }
    
    public void setLanSerivceClosing(boolean isClosing) {
        this.isLanSerivceClosing = isClosing;
    }

    @Override
    public String payloadToXML() {
        StringBuilder bf = new StringBuilder(100);
        // String.valueOf turns the flag into the text true or false.
        addSingleItem(bf, "status", String.valueOf(isLanSerivceClosing));
        return bf.toString();
    }

    @Override
    public void fromXML(XmlPullParser parser) throws Exception {
        boolean done = false;

        while (!done) {
            try {
                // Each pass advances one event. tagName is null for text events, so it is only
                // compared inside the start-tag and end-tag branches.
                int eventType = parser.next();
                String tagName = parser.getName();

                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals("status")) {
                        // nextText reads the element's text and leaves the parser on the closing
                        // status tag, so the following next() moves past that tag.
                        String values = parser.nextText();
                        if (values == null) {
                            isLanSerivceClosing = false;
                        } else {
                            // parseBoolean gives true only for true in any letter case; yes, 1 or
                            // an empty value give false.
                            isLanSerivceClosing = Boolean.parseBoolean(values);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (tagName.equals("status")) {
                        done = true;
                    }else if (tagName.equals("query")) {
                        done = true;
                    }
                }
            } catch (XmlPullParserException e) {
                // A malformed document or a read failure prints the trace and stops parsing,
                // keeping the flag value already set.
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
        return "http://www.igrs.org/lan_closing_state";
    }

}
