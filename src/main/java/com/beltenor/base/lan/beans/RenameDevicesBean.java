/*
 * Carries one service name for a rename query and converts it to and from XML as a single
 * serviceName element. payloadToXML writes a null name as an empty element, and fromXML reads
 * serviceName until the closing query tag. A null name sent out therefore comes back as an empty
 * string.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RenameDevicesBean extends IgrsBaseBean{

    private static final long serialVersionUID = 2389301765403344894L;

    /**
     * 存放服务名字的。
     */
    private String serviceName;
    
    


    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public String payloadToXML() {
        StringBuilder bf = new StringBuilder(100);
        addSingleItem(bf, "serviceName", serviceName == null ? "" : serviceName);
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

                    // Matched case sensitive; a serviceName tag in different case is passed over
                    // and leaves the field unchanged.
                    if (tagName.equals("serviceName")) {
                        serviceName  =  parser.nextText();
                    }

                } else if (eventType == XmlPullParser.END_TAG) {
                    // Ends only on the closing query tag. Parse and IO errors are printed and also
                    // stop the loop, leaving serviceName as last set.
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
        return "http://www.igrs.org/lan/rename";
    }
}
