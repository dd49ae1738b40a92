/*
 * Models an EPG program search in two forms. A request carries a search word, a time range and
 * paging values; a response carries a list of EPGSearchProgram entries. isReuest decides both
 * which namespace is reported and which of the two forms payloadToXML writes. fromXML walks a
 * response and hands each program start tag to fromXMLProgram, which fills one entry from its
 * child elements. EPGSearchProgram.payloadToXML builds the child elements that the response branch
 * nests under each program item.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.android.util.BaseEntity;
import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EPGTvListSearchBean extends IgrsBaseBean {

    private static final long serialVersionUID = -3391020822982675728L;
    /**
     * Defaults to true, so a new instance serialises as a request.
     */
    public boolean isReuest = true;
    public List<EPGSearchProgram> epgProgramList = null;
    public String programmSearchWord;
    public String startTime;
    public String endTime;
    public int currentPage;
    public int pageSize;
    

    public EPGTvListSearchBean() {
        super();       
        // Created here so fromXML can add to it at once. fromXML never clears it, so a second
        // parse appends to the earlier entries.
        epgProgramList = new ArrayList<EPGTvListSearchBean.EPGSearchProgram>();
    }

    @Override
    public void fromXML(XmlPullParser parser) throws Exception {
        boolean done = false;
        while (!done) {
            try {
                int eventType = parser.next();
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    // The parser is on the program start tag when fromXMLProgram is called, and
                    // that method consumes events up to the matching closing tag.
                    if (tagName.equals("program")) {
                        epgProgramList.add(fromXMLProgram(parser));
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Parsing stops at the closing EPG or query tag. A parse or read error prints
                    // a trace and keeps the entries read so far.
                    if (tagName.equals("EPG")) {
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
     * Reads the child elements of one program in any order; unknown tags are skipped, and fields
     * with no matching element stay null. The first four names must match exactly, while the rest
     * ignore case: StartTime fills startTime, but EventId is skipped.
     */
    private EPGSearchProgram fromXMLProgram(XmlPullParser parser) throws Exception {
        EPGSearchProgram program = new EPGSearchProgram();
        try {
            int eventType = parser.next();
            String tagName = parser.getName();
            // The loop ends when the current tag name is program, which for nested input is the
            // closing tag. Text events have a null name and keep the loop running.
            while (!"program".equals(tagName)) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals("eventId")) {
                        // nextText leaves the parser on this child's closing tag, so the next() at
                        // the end of the loop moves on to the following sibling.
                        program.eventId = parser.nextText();
                    } else if (tagName.equals("serviceId")) {
                        program.serviceId = parser.nextText();
                    } else if (tagName.equals("frequency")) {
                        program.frequency = parser.nextText();
                    }
                    else if (tagName.equals("programName"))
                    {
                        program.programName = parser.nextText();
                    }else if (tagName.equalsIgnoreCase("startTime")) {
                        program.startTime = parser.nextText();
                    } else if (tagName.equalsIgnoreCase("duration")) {
                        program.duration = parser.nextText();
                    } else if (tagName.equalsIgnoreCase("description")) {
                        program.description = parser.nextText();
                    } else if (tagName.equalsIgnoreCase("channelName")) {
                        program.channelName = parser.nextText();
                    }
                    
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (tagName.equals("program")) {
                        return program;
                    }
                }
                eventType = parser.next();
                tagName = parser.getName();
            }

        } catch (XmlPullParserException e) {
            // On a parse or read error the partly filled program is still returned, and fromXML
            // adds it to the list.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return program;
    }

    @Override
    public String getChildElement() {
        return "query";
    }

    @Override
    public String getNamespace() {
        return isReuest ? "http://www.igrs.org/av/epg-serachProgam-request"
                : "http://www.igrs.org/av/epg-serachProgam-response";
    }

    @Override
    public String payloadToXML() {
        StringBuilder bf = new StringBuilder(100);
        if(isReuest){
            // Null strings are written as empty items. The ints are written as decimal text, so an
            // unset pageSize goes out as 0.
            addSingleItem(bf, "searchWord", programmSearchWord == null ? "" : programmSearchWord); 
            addSingleItem(bf, "startTime", startTime == null ? "" : startTime); 
            addSingleItem(bf, "endTime", endTime == null ? "" : endTime); 
            addSingleItem(bf, "currentPage", String.valueOf(currentPage)); 
            addSingleItem(bf, "pageSize", String.valueOf(pageSize)); 
        }else{
            addIgrsItemStart(bf, "EPG");
            for (EPGTvListSearchBean.EPGSearchProgram program : epgProgramList) {
                // The child elements of each program are first built as one string, which is then
                // passed as the value of the program item.
                addSingleItem(bf, "program", program.payloadToXML());
            }
            addIgrsItemEnd(bf, "EPG");
        }
        return bf.toString();
    }

    public static class EPGSearchProgram extends BaseEntity {

        public String serviceId;// 业务ID
        public String frequency;// 频率
        public String eventId;// 事件id
        public String programName;// 节目名称
        public String startTime;// nnnn-nn-nn
                                // nn:nn:nn.nnn（UTC时间）
        public String duration;// 播出时长，单位分
        public String channelName;
        public String description;

        /**
         * Writes the eight fields in a fixed order; fromXMLProgram accepts them in any order.
         * StringBuilder appends a null field as the text null.
         */
        public String payloadToXML() {
            StringBuilder bf = new StringBuilder(100);
            bf.append("<eventId>");
            bf.append(eventId);
            bf.append("</eventId>");
            bf.append("<serviceId>");
            bf.append(serviceId);
            bf.append("</serviceId>");
            bf.append("<frequency>");
            bf.append(frequency);
            bf.append("</frequency>");
            bf.append("<programName>");
            bf.append(programName);
            bf.append("</programName>");
            bf.append("<channelName>");
            bf.append(channelName);
            bf.append("</channelName>");
            bf.append("<startTime>");
            bf.append(startTime);
            bf.append("</startTime>");
            bf.append("<duration>");
            bf.append(duration);
            bf.append("</duration>");
            bf.append("<description>");
            bf.append(description);
            bf.append("</description>");
            return bf.toString();
        }
    }
}
