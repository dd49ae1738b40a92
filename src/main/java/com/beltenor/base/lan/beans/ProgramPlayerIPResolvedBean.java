/*
 * Carries either a request holding a password or a reply holding a user address, chosen by
 * isReuqestOrResp, and converts it to and from XML. When the flag is true, payloadToXML writes
 * only pwd and getNamespace returns the request namespace. When it is false, it writes url plus
 * the flag itself, and the response namespace is used. fromXML accepts all three elements whatever
 * the flag holds, and stops at the closing query tag.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProgramPlayerIPResolvedBean extends IgrsBaseBean{
    private static final long serialVersionUID = 3392572354612551765L;
    private String pwd;
    /**
     * Selects both the payload shape and the namespace; it starts false, which is the reply form.
     */
    private boolean isReuqestOrResp;
    private String userAddress;
      
    public ProgramPlayerIPResolvedBean() {
        super();
    }
    
    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public boolean isReuqestOrResp() {
        return isReuqestOrResp;
    }

    public void setReuqestOrResp(boolean isReuqestOrResp) {
        this.isReuqestOrResp = isReuqestOrResp;
    }

    @Override
    public String payloadToXML() {
        StringBuilder bf = new StringBuilder(100);
        if (isReuqestOrResp) {
            // A null or empty password is sent as an empty element; any other value is sent as it
            // is.
            addSingleItem(bf, "pwd", pwd == null ? "" : (pwd.equalsIgnoreCase("") ? "" : pwd));
        } else {
            addSingleItem(bf, "url", userAddress == null ? "" : userAddress);
            // Only the reply form writes the flag, and here it is always false, since this branch
            // runs only when the flag is false.
            addSingleItem(bf, "reuqestOrResp", String.valueOf(isReuqestOrResp));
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

                    if (tagName != null && tagName.equals("url")) {
                        userAddress = parser.nextText();
                    } else if (tagName != null && tagName.equals("reuqestOrResp")) {
                        // parseBoolean yields true only for the text true, ignoring case, so empty
                        // or other text sets the flag to false.
                        boolean result = Boolean.parseBoolean(parser.nextText());
                        this.isReuqestOrResp = result;
                    } else if (tagName != null && tagName.equals("pwd")) {
                        this.pwd = parser.nextText();
                    }

                } else if (eventType == XmlPullParser.END_TAG) {
                    if (tagName != null && tagName.equals("query")) {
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
        // Read from the flag at call time, so the flag must already hold true for the request
        // namespace to be returned.
        return isReuqestOrResp ? "http://www.igrs.org/av/ts-request" : "http://www.igrs.org/av/ts-response";
    }
}
