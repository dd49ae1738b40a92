/*
 * Holds a resource recommended to a LAN peer: file type, address, title and offset, plus the
 * inherited to, body and networkType. It travels in two forms: through a Parcel for binder calls,
 * and as child items of the query element in the playto namespace. fromXML reads those items back
 * until the closing query tag.
 */
package com.beltenor.base.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * LAN网络下推荐给对方设备的资源信息的消息体封装
 * 
 */
public class LanReferenceCommonInfoBean extends BaseNetWorkInfoBean {

    private static final long serialVersionUID = 1L;

    private String fileSuffixType;

    private String address;

    private String title;

    private String offset;

    public String getFileSuffixType() {
        return fileSuffixType;
    }

    public void setFileSuffixType(String fileSuffixType) {
        this.fileSuffixType = fileSuffixType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls are written as "", so after a round trip a field that was null reads back as "",
        // not null.
        dest.writeString(to == null ? "" : to);
        // The network type travels as its int value; readFromParcel turns it back with
        // NetworkType.getNetWorkType.
        dest.writeInt(networkType.getTypeValue());
        dest.writeString(body == null ? "" : body);
        dest.writeString(fileSuffixType == null ? "" : fileSuffixType);
        dest.writeString(address == null ? "" : address);
        dest.writeString(title == null ? "" : title);
        dest.writeString(offset == null ? "" : offset);
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Order must match writeToParcel exactly.
        to = in.readString();
        networkType = NetworkType.getNetWorkType(in.readInt());
        body = in.readString();
        fileSuffixType = in.readString();
        address = in.readString();
        title = in.readString();
        offset = in.readString();
    }

    public static final Parcelable.Creator<LanReferenceCommonInfoBean> CREATOR = new Parcelable.Creator<LanReferenceCommonInfoBean>() {
        @Override
        public LanReferenceCommonInfoBean createFromParcel(Parcel in) {
            // The bean starts empty and readFromParcel fills it, so the read order is kept in one
            // place.
            LanReferenceCommonInfoBean bean = new LanReferenceCommonInfoBean();
            bean.readFromParcel(in);
            return bean;
        }

        @Override
        public LanReferenceCommonInfoBean[] newArray(int size) {
            return new LanReferenceCommonInfoBean[size];
        }
    };

    @Override
    public String payloadToXML() {
        StringBuilder sb = new StringBuilder();
        // Element names differ from field names: fileSuffixType goes out as fileType and address
        // as gid, and fromXML maps them back. A null field gives an empty element, and values are
        // escaped for XML. to, body and networkType are not written here.
        addSingleItem(sb, "fileType", fileSuffixType == null ? "" : StringUtils.escapeForXML(fileSuffixType));
        addSingleItem(sb, "gid", address == null ? "" : StringUtils.escapeForXML(address));
        addSingleItem(sb, "title", title == null ? "" : StringUtils.escapeForXML(title));
        addSingleItem(sb, "offset", offset == null ? "" : StringUtils.escapeForXML(offset));
        return sb.toString();
    }

    @Override
    public void fromXML(XmlPullParser parser) throws Exception {
        // The loop stops at an end tag named query or at the end of the document, and unknown
        // elements are skipped. nextText leaves the parser on the element's end tag, so the next
        // call moves past it. For example, <query><fileType>mp4</fileType><gid>g</gid></query>
        // sets fileSuffixType to "mp4" and address to "g", and leaves title and offset unchanged.
        int eventType = parser.next();
        while (!(eventType == XmlPullParser.END_TAG && "query".equals(parser.getName()))) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("fileType")) {
                    fileSuffixType = parser.nextText();
                } else if (name.equals("gid")) {
                    address = parser.nextText();
                } else if (name.equals("title")) {
                    title = parser.nextText();
                } else if (name.equals("offset")) {
                    offset = parser.nextText();
                }
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            eventType = parser.next();
        }
    }

    @Override
    public String getChildElement() {
        // Matches the query end tag that fromXML stops on.
        return "query";
    }

    @Override
    public String getNamespace() {
        return "http://www.igrs.org/av/playto";
    }

}
