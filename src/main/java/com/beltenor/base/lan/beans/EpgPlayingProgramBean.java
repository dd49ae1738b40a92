/*
 * Describes what is playing on the main stream (play) and on a second pushed stream (push). Each
 * stream is identified by a service id, a frequency and a program name. As a request the bean
 * carries no payload; payloadToXML writes the two groups under a root element only when isRequest
 * is false. fromXML walks a response and hands each play or push start tag to fromXMLPaly or
 * fromXMLPush, which fill their own set of fields and then return to the main loop. isRequest also
 * selects the namespace that getNamespace reports.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EpgPlayingProgramBean extends IgrsBaseBean{
  
    private static final long serialVersionUID = 7586098233797458353L;
    /**
     * Filled from a playName inside the play group or from one directly under the root; whichever
     * is read last wins.
     */
    private String playName;
    private String playName2;// 辅流的节目名称
    private String playServiceId;
    private String playFrequency;
    private String pushServiceId;
    private String pushFrequency;
    /**
     * Defaults to true, so a new instance serialises to an empty payload and reports the request
     * namespace.
     */
    private boolean isRequest = true;
    
    
   
    public String getPlayName2() {
        return playName2;
    }
    public void setPlayName2(String playName2) {
        this.playName2 = playName2;
    }
    public String getPlayName() {
        return playName;
    }
    public void setPlayName(String playName) {
        this.playName = playName;
    }
    public boolean isRequest() {
        return isRequest;
    }
    
    public void setRequest(boolean isRequest) {
        this.isRequest = isRequest;
    }
    
    @Override
    public String payloadToXML() {
        StringBuilder bf = new StringBuilder(100);
        // A request produces an empty string.
        if(!isRequest){
            addIgrsItemStart(bf, "root");
                addIgrsItemStart(bf, "play");
                // Null fields are written as empty items, so each child item is present in the
                // response.
                addSingleItem(bf, "serviceId", playServiceId == null ? "" : playServiceId);
                addSingleItem(bf, "frequency", playFrequency == null ? "" : playFrequency);
                addSingleItem(bf, "playName", playName == null ? "" : playName);
                addIgrsItemEnd(bf, "play");
                addIgrsItemStart(bf, "push");
                addSingleItem(bf, "serviceId", pushServiceId == null ? "" : pushServiceId);
                addSingleItem(bf, "frequency", pushFrequency == null ? "" : pushFrequency);
                // The playName item of the push group carries playName2.
                addSingleItem(bf, "playName", playName2 == null ? "" : playName2);
                addIgrsItemEnd(bf, "push");
            addIgrsItemEnd(bf, "root");
        }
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
                    // When a helper returns, the parser is on the closing play or push tag, so the
                    // next pass continues with the following sibling.
                    if (tagName.equals("play")) {
                       fromXMLPaly(parser);
                    }else if (tagName.equals("push")) {
                        fromXMLPush(parser);
                     }else if (tagName.equals("playName")) {
                         playName = parser.nextText();
                     }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // The whole parse ends at the closing root or query tag. A parse or read error
                    // prints a trace and keeps the fields read so far.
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
    
    /**
     * Called with the parser on the play start tag. Reads serviceId, frequency and playName into
     * the play fields, in any order, until the closing play tag or a closing query tag.
     */
    private void fromXMLPaly(XmlPullParser parser) throws Exception {
        boolean done = false;
        while (!done) {
            try {
                int eventType = parser.next();
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals("serviceId")) {
                        playServiceId = parser.nextText();
                    } else if (tagName.equals("frequency")) {
                        playFrequency = parser.nextText();
                    } else if (tagName.equals("playName")) {
                        // nextText leaves the parser on the child's closing tag, so the closing
                        // tags of children never reach the end-tag branch.
                        playName = parser.nextText();
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (tagName.equals("play")) {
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
    
    /**
     * Works like fromXMLPaly for the push group, filling pushServiceId, pushFrequency and
     * playName2.
     */
    private void fromXMLPush(XmlPullParser parser) throws Exception {
        boolean done = false;
        while (!done) {
            try {
                int eventType = parser.next();
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals("serviceId")) {
                        pushServiceId = parser.nextText();
                    } else if (tagName.equals("frequency")) {
                        pushFrequency = parser.nextText();
                    } else if (tagName.equals("playName")) {
                        playName2 = parser.nextText();
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (tagName.equals("push")) {
                        done = true;
                    } else if (tagName.equals("query")) {
                        done = true;
                    }
                }

            } catch (XmlPullParserException e) {
                // An error ends only this helper's loop; control returns to fromXML, which goes on
                // reading from the current position.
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
        return isRequest ? "http://www.igrs.org/av/epg-play-request" : "http://www.igrs.org/av/epg-play-response";
    }
    public String getPlayServiceId() {
        return playServiceId;
    }
    
    public void setPlayServiceId(String playServiceId) {
        this.playServiceId = playServiceId;
    }
    
    public String getPlayFrequency() {
        return playFrequency;
    }
    
    public void setPlayFrequency(String playFrequency) {
        this.playFrequency = playFrequency;
    }
    
    public String getPushServiceId() {
        return pushServiceId;
    }
    
    public void setPushServiceId(String pushServiceId) {
        this.pushServiceId = pushServiceId;
    }
    
    public String getPushFrequency() {
        return pushFrequency;
    }
    
    public void setPushFrequency(String pushFrequency) {
        this.pushFrequency = pushFrequency;
    }

}
