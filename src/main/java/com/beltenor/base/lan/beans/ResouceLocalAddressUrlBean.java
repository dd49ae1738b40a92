/*
 * Carries a local file lookup: the request form gives a player type code and a file path, and the
 * response form gives an access path. isRequest decides which elements payloadToXML writes.
 * fromXML reads all three element names in either form until the closing query tag. The namespace
 * is the same for both forms.
 */
package com.beltenor.base.lan.beans;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResouceLocalAddressUrlBean extends IgrsBaseBean{

    private static final long serialVersionUID = -7931735145533894369L;

    private IgrsType.FileType fileType;
    private String absolutePath;
    private String acessAddress;
    /**
     * Starts false, the response form; fromXML never sets it, so a parsed bean keeps whatever
     * value it already had.
     */
    private boolean isRequest = false;

    public IgrsType.FileType getFileType() {
        return fileType;
    }

    public void setFileType(IgrsType.FileType fileType) {
        this.fileType = fileType;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    /**
     * Sets absolutePath despite the setter's spelling; it pairs with getAbsolutePath.
     */
    public void setAsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setRequest(boolean isRequest) {
        this.isRequest = isRequest;
    }

    public String getAcessAddress() {
        return acessAddress;
    }

    public void setAcessAddress(String acessAddress) {
        this.acessAddress = acessAddress;
    }

    @Override
    public String payloadToXML() {
        StringBuilder bf = new StringBuilder(100);
        if(isRequest) {
            // The type goes out as its integer value from getTypeValue, and a null fileType is
            // sent as the value of FileType.unknown.
            addSingleItem(bf, "playerType", fileType == null ? String.valueOf(IgrsType.FileType.unknown.getTypeValue()) : String.valueOf(fileType.getTypeValue()));
            addSingleItem(bf, "file", absolutePath == null ? "" : absolutePath);
        }else {
            // A null acessAddress is sent as the text 0 rather than as an empty element.
            addSingleItem(bf, "path", acessAddress == null ? "0" : acessAddress );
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

                    if (tagName.equals("path")) {
                      acessAddress = parser.nextText();
                    } else if (tagName.equalsIgnoreCase("playerType")) {
                        String fileTypeValues = parser.nextText();
                        // Empty or non-numeric text throws NumberFormatException, which the catch
                        // blocks do not handle, so it leaves fromXML. A parsed number is mapped
                        // back through FileType.getFileTypeByValue.
                        int types = Integer.parseInt(fileTypeValues);
                        this.fileType = IgrsType.FileType.getFileTypeByValue(types);
                    } else if (tagName.equalsIgnoreCase("file")) {
                    	this.absolutePath = parser.nextText();
                    } 

                } else if (eventType == XmlPullParser.END_TAG) {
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
        return "http://www.igrs.org/relocalAddress";
    }
}
