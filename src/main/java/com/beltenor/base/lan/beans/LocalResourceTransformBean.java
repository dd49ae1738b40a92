/*
 * Holds one resource address for a LAN transfer query and moves it to and from XML as a single
 * resource element. fromXML fills inputStrOrAddress and stops at the closing query tag. Neither
 * XML method reads or writes fileType, so it keeps its default of unknown unless a caller sets it.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocalResourceTransformBean extends IgrsBaseBean{

    private static final long serialVersionUID = 6151582270256468270L;

    /**
     * 资源的访问地址 。
     */
    public String inputStrOrAddress;

    /**
     * 媒体资源的类型。
     */
    public IgrsType.FileType fileType = IgrsType.FileType.unknown;


    @Override
    public void fromXML(XmlPullParser parser) throws Exception {
        boolean done = false;

        while (!done) {
            try {
                int eventType = parser.next();
                String tagName = parser.getName();

                if (eventType == XmlPullParser.START_TAG) {

                    // Only a resource start tag is read; if none arrives, inputStrOrAddress keeps
                    // its earlier value.
                    if (tagName.equals("resource")) {
                        inputStrOrAddress = parser.nextText();
                    }

                } else if (eventType == XmlPullParser.END_TAG) {
                    if (tagName.equals("query")) {
                        done = true;
                    }
                }
            } catch (XmlPullParserException e) {
                // Parse and IO errors are printed and end the loop without reaching the caller.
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
        return "http://www.igrs.org/spec2.0/resource_lan_tranfer";
    }

    @Override
    public String payloadToXML() {
        StringBuilder bf = new StringBuilder(100);
        addSingleItem(bf, "resource", inputStrOrAddress);
        return bf.toString();
    }

}
