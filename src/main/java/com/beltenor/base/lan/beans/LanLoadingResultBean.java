/*
 * Reports whether the LAN service is running, plus an integer status code held in reason. Both are
 * exchanged as the status and lanServiceStatus elements inside a query element in a fixed
 * namespace. payloadToXML writes both values as text. fromXML parses them back, stopping at a
 * closing status or query tag returned by next().
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LanLoadingResultBean extends IgrsBaseBean {
    private static final long serialVersionUID = 7085353587345338155L;
    /**
     * Defaults to false, and stays false when no status element is read.
     */
    private boolean isLanSerivceRunning = false;
    
    
    /**
     * Defaults to 0 and keeps that value when no lanServiceStatus element arrives.
     */
    public  int reason=0;
    public boolean isLanSerivceRunning() {
        return isLanSerivceRunning;
    }
    
    public void setLanSerivceRunning(boolean isRunning) {
        this.isLanSerivceRunning = isRunning;
    }

    @Override
    public String payloadToXML() {
        StringBuilder bf = new StringBuilder(100);
        // Written after status, although fromXML accepts the two elements in either order.
        addSingleItem(bf, "status", String.valueOf(isLanSerivceRunning));
        addSingleItem(bf, "lanServiceStatus", String.valueOf(reason));
        return bf.toString();
    }

    @Override
    public void fromXML(XmlPullParser parser) throws Exception {

        boolean done = false;

        while (!done) {
            try {
                int eventType = parser.next();
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals("status")) {
                        String values = parser.nextText();
                        if (values == null) {
                            isLanSerivceRunning = false;
                        } else {
                            // parseBoolean gives true only for true in any letter case.
                            isLanSerivceRunning = Boolean.parseBoolean(values);
                        }
                    }else if (tagName.equals("lanServiceStatus")) {
                        // parseInt needs plain decimal text such as 3 or -1. Anything else throws
                        // NumberFormatException, which the catches below do not handle, so it
                        // propagates out of fromXML to the caller.
                        reason = Integer.parseInt(parser.nextText());    
                     }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (tagName.equals("status")) {
                        done = true;
                    }else if (tagName.equals("query")) {
                        done = true;
                    }
                }
            } catch (XmlPullParserException e) {
                // A parse or read error prints a trace and stops with the values read so far.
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
        return "http://www.igrs.org/service_status_running";
    }

}
