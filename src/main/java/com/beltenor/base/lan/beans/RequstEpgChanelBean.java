/*
 * Models a paged channel-list exchange. In request form it sends a vendor, a page number, a page
 * size and a password; in response form it carries a list of services, each with its own list of
 * bouquets. isRequest picks the payload shape and the namespace. fromXML hands the parser to
 * fromXMLToEPGService at serviceList, which in turn hands each bouquets element to fromXMLBouquet.
 * All three share the one parser, so each must return positioned at its own closing tag for its
 * caller to carry on.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.android.util.BaseEntity;
import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RequstEpgChanelBean extends IgrsBaseBean {
    private static final long serialVersionUID = 6133659121662827357L;
    private int currentPage;
    private int pageSize;
    private String pwd;
    private String vendor;
    /**
     * Starts true, so a new bean builds a request until setRequest(false) is called.
     */
    private boolean isRequest = true;
    /**
     * Filled by fromXMLToEPGService and written by payloadToXML in response form. getServices
     * returns this same list object, so callers' changes appear in later payloads.
     */
    private List<EPGService> services = new ArrayList<EPGService>();

    public List<EPGService> getServices() {
        return services;
    }
    
    @Override
    public String payloadToXML() {
        StringBuilder bf = new StringBuilder(100);
        if(!isRequest) {       
           addIgrsItemStart(bf, "serviceList");
           for(EPGService service : services) {
               // Each service becomes a service element whose content is the markup from
               // EPGService.payloadToXML; an empty list yields only what the start and end helpers
               // write.
               addSingleItem(bf, "service", service.payloadToXML());
           }
           addIgrsItemEnd(bf, "serviceList");
        } else {
            // vendor and pwd are escaped with Smack's StringUtils.escapeForXML; currentPage and
            // pageSize go in as decimal text, which is 0 if never set.
            addSingleItem(bf, "vendor", vendor == null ? "" : StringUtils.escapeForXML(vendor));
            addSingleItem(bf, "currentPage", String.valueOf(currentPage));
            addSingleItem(bf, "pageSize", String.valueOf(pageSize));
            // The inner equalsIgnoreCase check only catches the empty string, so empty and null
            // both become an empty element.
            addSingleItem(bf, "pwd", pwd == null ? "" : (pwd.equalsIgnoreCase("") ? "" : StringUtils.escapeForXML(pwd)));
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

                    // fromXMLToEPGService reads the whole list and returns after consuming the
                    // closing serviceList tag.
                    if (tagName.equals("serviceList")) {
                        fromXMLToEPGService(parser);
                        
                    }
                    
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Since the nested reader has already consumed the closing serviceList tag,
                    // this loop normally ends on the closing query tag.
                    if (tagName.equals("serviceList")) {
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

    public boolean isRequest() {
        return isRequest;
    }

    public void setRequest(boolean isRequest) {
        this.isRequest = isRequest;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Reads bouquet entries into epgService.bouquetList, starting just after the bouquets start
     * tag and returning at its closing tag; an empty bouquets element adds nothing. A bouquet is
     * added only at its own closing tag, and bouquetName or bouquetId seen before any bouquet
     * start tag is ignored. epgService must not be null once a bouquet closes. Parse and IO errors
     * are printed, and the method returns with the parser wherever it stopped.
     */
    void fromXMLBouquet(XmlPullParser parser, EPGService epgService) throws Exception
    {
        try {
            int eventType = parser.next();
            String tagName = parser.getName();
            // Holds the bouquet being filled; it is replaced at each bouquet start tag and added
            // to the list at each bouquet end tag.
            Bouquet bouquet = null;
            // Text between elements has a null tag name and is skipped; the loop ends at the
            // closing bouquets tag or at the end of the document.
            while (eventType != XmlPullParser.END_DOCUMENT
                    && !(eventType == XmlPullParser.END_TAG && "bouquets".equals(tagName))) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals("bouquet")) {
                        bouquet = new Bouquet();
                    } else if (tagName.equalsIgnoreCase("bouquetName")) {
                        if (bouquet != null) {
                           bouquet.setBouquetName(parser.nextText());
                        }
                        
                    } else if (tagName.equalsIgnoreCase("bouquetId")) {
                        if (bouquet != null) {
                           bouquet.setBouquetId(parser.nextText());
                        }
                      
                    }

                } else if (eventType == XmlPullParser.END_TAG) {
                    if (tagName.equals("bouquet")) {
                        if(bouquet != null) {
                            epgService.bouquetList.add(bouquet);
                        }                   
                    }
                    if (tagName.equals("bouquets")) {
                        break;
                    }
                }
                // Advancing at the end of each pass lets the loop test see the next event before
                // the body runs.
                eventType = parser.next();
                tagName = parser.getName();
            } 
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }     
    }
    
    /**
     * Builds one EPGService per service element until the closing serviceList tag. epgService
     * stays null until the first service start tag, so child fields that come before it are
     * dropped. Each bouquets element is passed to fromXMLBouquet along with the service currently
     * being built.
     */
    private void fromXMLToEPGService(XmlPullParser parser) throws Exception {
        boolean done = false;
        EPGService epgService = null;
        while (!done) {
            try {
                int eventType = parser.next();
                String tagName = parser.getName();

                if (eventType == XmlPullParser.START_TAG) {

                    if (tagName.equals("service")) {
                        epgService = new EPGService();
                    } else if (tagName.equals("serviceId")) {
                        if (epgService != null) {
                            epgService.setServiceId(parser.nextText());
                        }
                    } else if (tagName.equals("frequency")) {
                        if (epgService != null) {
                            epgService.setFrequency(parser.nextText());
                        }
                    } else if (tagName.equals("serviceName")) {
                        if (epgService != null) {
                            epgService.setServiceName(parser.nextText());
                        }
                    } else if (tagName.equals("type")) {
                        if (epgService != null) {
                            epgService.setType(parser.nextText());
                        }
                    } else if (tagName.equals("bouquets")) {
                        // fromXMLBouquet consumes everything up to the closing bouquets tag, so
                        // this loop resumes at the next sibling element.
                        fromXMLBouquet(parser, epgService);
                    }

                } else if (eventType == XmlPullParser.END_TAG) {
                    // Adding only at the end tag means a service cut short by a parse error is
                    // never added to services.
                    if (tagName.equals("service")) {
                        if (epgService != null) {
                            services.add(epgService);
                        }
                    }
                    if (tagName.equals("serviceList")) {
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
        // Both this and payloadToXML read isRequest at call time, so the namespace and the payload
        // shape always match.
        return isRequest ? "http://www.igrs.org/av/epg-service-request" : "http://www.igrs.org/av/epg-service-response";
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }


    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
    
    /**
     * One bouquet of a service, filled by fromXMLBouquet and written back by
     * EPGService.payloadToXML.
     */
    public static class Bouquet extends BaseEntity{
        private String bouquetId;//连接服务ID
        private String bouquetName;//连接服务详细名称
        
        public String getBouquetId() {
            return bouquetId;
        }
        public void setBouquetId(String bouquetId) {
            this.bouquetId = bouquetId;
        }
        public String getBouquetName() {
            return bouquetName;
        }
        public void setBouquetName(String bouquetName) {
            this.bouquetName = bouquetName;
        }
        
    }
    
    /**
     * One service in the response list. Its bouquetList is created in the constructor and never
     * reassigned, so fromXMLBouquet can add to it directly.
     */
    public static class EPGService extends BaseEntity{
        private String serviceId;
        private String frequency;
        private String serviceName;//服务详细名称
        private String type;
        private List<Bouquet> bouquetList = null;
        
        public EPGService() {
            bouquetList = new ArrayList<Bouquet>();
        }
        public List<Bouquet> getBouquetList() {
            return bouquetList;
        }
        
        public String getServiceId() {
            return serviceId;
        }
        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }
        public String getFrequency() {
            return frequency;
        }
        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }
        public String getServiceName() {
            return serviceName;
        }
        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }
        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
        /**
         * Values are escaped, and a null field is written empty.
         */
        public String payloadToXML() {
            // Writes serviceId, frequency, serviceName and type in this order; fromXMLToEPGService
            // matches them by name, so the order is not required for reading.
            StringBuilder bf = new StringBuilder(100);
            bf.append("<serviceId>");
            bf.append(serviceId == null ? "" : StringUtils.escapeForXML(serviceId));
            bf.append("</serviceId>");
            bf.append("<frequency>");
            bf.append(frequency == null ? "" : StringUtils.escapeForXML(frequency));
            bf.append("</frequency>");
            bf.append("<serviceName>");
            bf.append(serviceName == null ? "" : StringUtils.escapeForXML(serviceName));
            bf.append("</serviceName>");
            bf.append("<type>");
            bf.append(type == null ? "" : StringUtils.escapeForXML(type));
            bf.append("</type>");
            // The bouquets wrapper is written even for an empty list, and fromXMLBouquet reads it
            // back as no bouquets.
            bf.append("<bouquets>");
            for(Bouquet bouquet : bouquetList) {
                bf.append("<bouquet>");
                bf.append("<bouquetId>");
                bf.append(bouquet.getBouquetId() == null ? "" : StringUtils.escapeForXML(bouquet.getBouquetId()));
                bf.append("</bouquetId>");
                bf.append("<bouquetName>");
                bf.append(bouquet.getBouquetName() == null ? "" : StringUtils.escapeForXML(bouquet.getBouquetName()));
                bf.append("</bouquetName>");
                bf.append("</bouquet>");
            }
            bf.append("</bouquets>");
            return bf.toString();   
        }      
    }
}
