/*
 * Carries a roster of devices for the query element in the request_reply namespace, both as
 * outgoing XML and as parsed input. payloadToXML walks resourceList and emits one rosterItems
 * block per device, repeating the shared online-only flag inside each block. fromXML pulls parser
 * events until the closing query tag, building DeviceInfo objects and appending them to the same
 * list, so parsing twice into one bean accumulates devices.
 */
package com.beltenor.base.wan.binds;

import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BindDevicesInfoBean extends IgrsBaseBean{
    private static final long serialVersionUID = -398026477833097826L;
    
    private boolean isRequestOnlyOnLine ;//是否之请求在线设备
    
    public boolean isRequestOnlyOnLine() {
        return isRequestOnlyOnLine;
    }

    public void setRequestOnlyOnLine(boolean isRequestOnlyOnLine) {
        this.isRequestOnlyOnLine = isRequestOnlyOnLine;
    }


    
    /**  各个设备的信息*/
    final List<DeviceInfo> resourceList = new ArrayList<DeviceInfo>();
    
    public  List<DeviceInfo> getResourceList() {
        return resourceList;
    }
    @Override
    public String payloadToXML() {
        StringBuilder bf = new StringBuilder(100);

        // With an empty list the payload is an empty string, so the online-only flag is sent only
        // when at least one device exists.
        for (final DeviceInfo rtLinkInfo2 : resourceList) {
            addIgrsItemStart(bf, "rosterItems");
            addSingleItem(bf, "onlyOnlineRequest", String.valueOf(this.isRequestOnlyOnLine));
            addSingleItem(bf, "name", rtLinkInfo2.getName());
            addSingleItem(bf, "userId", rtLinkInfo2.getDeviceid());
            addSingleItem(bf, "onOffline", rtLinkInfo2.getStatus().name());
            addSingleItem(bf, "terminalType", String.valueOf(rtLinkInfo2.getType().getTypeValue()));
            addIgrsItemEnd(bf, "rosterItems");
        }

        return bf.toString();
    }

    @Override
    public void fromXML(XmlPullParser parser) throws Exception{
        boolean done = false;
        try{
            DeviceInfo linkInfo = new DeviceInfo();
            while (!done) {
                int eventType = parser.next();
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    // A fresh DeviceInfo starts at either onlyOnlineRequest or rosterItems, so
                    // each block written by payloadToXML begins a new device; the flag keeps the
                    // last value read.
                    if (tagName.equals("onlyOnlineRequest")) {
                        this.isRequestOnlyOnLine = Boolean.parseBoolean(parser.nextText());
                        linkInfo = new DeviceInfo();
                    } else if (tagName.equals("rosterItems")) {
                        linkInfo = new DeviceInfo();
                    } else if (tagName.equals("name")) {
                        linkInfo.setName(parser.nextText());
                    } else if (tagName.equals("userId")) {
                        linkInfo.setDeviceid(parser.nextText());
                    } else if (tagName.equals("onOffline")) {
                        linkInfo.setStatus(parser.nextText());
                    } else if (tagName.equals("terminalType")) {
                        // terminalType is the commit point: the device is added only here, so it
                        // must be the last field of each block, and a block without it is dropped.
                        linkInfo.setType(parser.nextText());
                        resourceList.add(linkInfo);
                    }
                }else if((eventType == XmlPullParser.END_TAG)&&tagName.equals("query")){
                    done = true;
                }
            }
        }catch (XmlPullParserException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        
        
    }

    @Override
    public String getChildElement(){
        return "query";
    }

    @Override
    public String getNamespace(){
        return "http://www.igrs.org/device/request_reply"; 
    }


}
