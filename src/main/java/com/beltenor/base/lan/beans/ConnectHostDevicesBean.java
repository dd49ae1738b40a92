/*
 * Holds a list of service names for a connect-devices exchange; isRequest only picks which
 * namespace is reported. fromXML appends the text of each serviceName element to deviceList until
 * the closing root or query tag. payloadToXML writes the list back wrapped in a root element.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConnectHostDevicesBean extends IgrsBaseBean {
    
    private static final long serialVersionUID = 1L;
    /**
     * fromXML appends without clearing, so parsing twice into one instance accumulates names, and
     * duplicates are kept.
     */
    public ArrayList<String> deviceList = new ArrayList<String>();
    public boolean isAddOrRemove;
    public String prviousServiceName;
    public boolean isRequest;

    @Override
    public void fromXML(XmlPullParser parser) throws Exception {
        boolean done = false;
        while (!done) {
            try {
                int eventType = parser.next();
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals("serviceName")){
                        deviceList.add(parser.nextText());
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (tagName.equals("root")) {
                        done = true;
                    } else if (tagName.equals("query")) {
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

        // isRequest defaults to false, so a new instance reports the response namespace.
        return isRequest ? "http://www.igrs.org/spec2.0/lan_service_connectDVC_request" : "http://www.igrs.org/spec2.0/lan_service_connectDVC_response";
    }

    @Override
    public String payloadToXML() {
        // writes into the buffer inherited from IgrsBaseBean
        addIgrsItemStart(bf, "root");
        
        // An empty list still produces the root start and end items with nothing between them.
        for (String names : deviceList) {
            addSingleItem(bf, "serviceName", names);
        }
        addIgrsItemEnd(bf, "root");
        return bf.toString();
    }
}
