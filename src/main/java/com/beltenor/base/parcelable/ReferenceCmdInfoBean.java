/*
 * Wraps a control command as five attributes plus an optional password, carried as a query payload
 * in XML and as an Android Parcel. The XML form is a self-closing command element with escaped
 * attributes, followed by a pwd element, and fromXML reads that same shape back. Its parcel holds
 * only to, the five command fields and pwd; body and network type are not written. isReqeust picks
 * the request or response namespace, so the sender sets it before the namespace is read.
 */
package com.beltenor.base.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReferenceCmdInfoBean extends BaseNetWorkInfoBean {

    private static final long serialVersionUID = -7430421381495614814L;

    private String cmdClass;

    private String cmdType;

    private String cmdParam;

    private String cmdCtrl;

    private String cmdValue;

    private String pwd;

    /**
     * Not written to the parcel, so an instance rebuilt by CREATOR always starts as a request.
     */
    public boolean isReqeust = true;

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setCmdClass(String cmdClass) {
        this.cmdClass = cmdClass;
    }

    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }

    public void setCmdParam(String cmdParam) {
        this.cmdParam = cmdParam;
    }

    public void setCmdCtrl(String cmdCtrl) {
        this.cmdCtrl = cmdCtrl;
    }

    public void setCmdValue(String cmdValue) {
        this.cmdValue = cmdValue;
    }

    public String getCmdClass() {
        return cmdClass;
    }

    public String getCmdType() {
        return cmdType;
    }

    public String getCmdParam() {
        return cmdParam;
    }

    public String getCmdCtrl() {
        return cmdCtrl;
    }

    public String getCmdValue() {
        return cmdValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike the LAN variant, networkType and body are left out, so no null network type can
        // fail here and the receiver gets neither value. A null field is written as "" and reads
        // back as "". The order must match readFromParcel.
        dest.writeString(to == null ? "" : to);
        dest.writeString(cmdClass == null ? "" : cmdClass);
        dest.writeString(cmdType == null ? "" : cmdType);
        dest.writeString(cmdParam == null ? "" : cmdParam);
        dest.writeString(cmdCtrl == null ? "" : cmdCtrl);
        dest.writeString(cmdValue == null ? "" : cmdValue);
        dest.writeString(pwd == null ? "" : pwd);

    }

    @Override
    public void readFromParcel(Parcel in) {
        to = in.readString();
        cmdClass = in.readString();
        cmdType = in.readString();
        cmdParam = in.readString();
        cmdCtrl = in.readString();
        cmdValue = in.readString();
        pwd = in.readString();
    }

    /**
     * A new instance is filled by readFromParcel in the same order writeToParcel used.
     */
    public static final Parcelable.Creator<ReferenceCmdInfoBean> CREATOR = new Parcelable.Creator<ReferenceCmdInfoBean>() {
        @Override
        public ReferenceCmdInfoBean createFromParcel(Parcel in) {
            ReferenceCmdInfoBean referenceCmdInfoBean = new ReferenceCmdInfoBean();
            referenceCmdInfoBean.readFromParcel(in);
            return referenceCmdInfoBean;
        }

        @Override
        public ReferenceCmdInfoBean[] newArray(int size) {
            return new ReferenceCmdInfoBean[size];
        }
    };

    @Override
    public ReferenceCmdInfoBean clone() throws CloneNotSupportedException {
        return (ReferenceCmdInfoBean) super.clone();
    }

    /**
     * Attribute values are escaped with escapeForXML; for example, a value of 1<2 is sent as
     * 1&lt;2. A null pwd becomes an empty pwd element, and any other value is kept as it is.
     */
    @Override
    public String payloadToXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<command ");
        sb.append(" class=\"").append(StringUtils.escapeForXML(cmdClass)).append("\" ");
        sb.append(" type=\"").append(StringUtils.escapeForXML(cmdType)).append("\" ");
        sb.append(" param=\"").append(StringUtils.escapeForXML(cmdParam)).append("\"");
        sb.append(" ctrl=\"").append(StringUtils.escapeForXML(cmdCtrl)).append("\"");
        sb.append(" value=\"").append(StringUtils.escapeForXML(cmdValue)).append("\"");
        sb.append("/>");
        addSingleItem(sb, "pwd", pwd == null ? "" : pwd.equalsIgnoreCase("") ? "" : pwd);
        return sb.toString();
    }

    /**
     * Collects the command attributes and the pwd text until the end tag of query. A missing
     * attribute yields null. XML or I/O errors are printed and stop parsing, leaving earlier
     * fields set.
     */
    @Override
    public void fromXML(XmlPullParser parser) throws Exception {
        final int event_query_end = XmlPullParser.END_TAG;
        int eventType = 0;
        boolean isEnd = false;

        while (!isEnd) {
            try {
                eventType = parser.next();
                String qName = parser.getName();
                if (eventType == XmlPullParser.START_TAG || eventType == event_query_end) {
                    // Reached for start tags and end tags, so the end of the query stops parsing.
                    if (eventType == XmlPullParser.START_TAG) {
                        if (qName.equals("command")) {
                            cmdClass = parser.getAttributeValue(null, "class");
                            cmdType = parser.getAttributeValue(null, "type");
                            cmdParam = parser.getAttributeValue(null, "param");
                            cmdCtrl = parser.getAttributeValue(null, "ctrl");
                            cmdValue = parser.getAttributeValue(null, "value");
                            // Parsing continues after command so a following pwd element is read.
                        } else if (qName.equals("pwd")) {
                            // nextText moves the parser past pwd's end tag as well.
                            pwd = parser.nextText();
                        }
                    } else if (eventType == event_query_end) {
                        if (qName.equals("query")) {
                            // Returns at once on the closing query tag; end tags of other elements
                            // are ignored.
                            return;
                        }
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
        // Requests use av/control and replies use av/control_resp, with isReqeust true by default.
        return isReqeust ? "http://www.igrs.org/av/control" : "http://www.igrs.org/av/control_resp";

    }

}
