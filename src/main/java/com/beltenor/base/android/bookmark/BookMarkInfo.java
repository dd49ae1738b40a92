/*
 * Holds one bookmark: its fields, XML read and write, and Android parcelling. payloadToXML appends
 * a bookmark element, id first, then a data block, then createat, into the buffer inherited from
 * IgrsBaseBean. fromXML fills the fields from pull-parser events until the end of the document.
 * writeToParcel and CREATOR must agree field by field: each writes or reads id, title, cid, gid,
 * filesize, type, imgurl, timestamp, createat and content provider in that order. Its element name
 * and namespace match those of GetBookMark, the IQ that carries lists of these objects.
 */
package com.beltenor.base.android.bookmark;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltenor.base.beans.IgrsBaseBean;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 *BookMark内容实体的类，该类主要包含BookMark的各类 属性，title，cid、gid、filesize、type等
 */
public class BookMarkInfo extends IgrsBaseBean implements Parcelable {
	/**
	 * Most fields are public because GetBookMark.payloadToXML reads them directly, not through the
	 * getters.
	 */
	public String title;
	
    public String cid;

    public String gid;

    public String filesize;

    public String bookMarkType;

    public String imgurl;

    /**
     * An int, so it defaults to 0 when no timestamp has been parsed or set.
     */
    public int timestamp;

    public String createat;
    
    /**
     * Private, unlike the other fields, so GetBookMark and BookMarkProvider reach it only through
     * the getter and setter.
     */
    private String contentProvider;
    
    public String getContentProvider()
    {
        return contentProvider;
    }

    public void setContentProvider(String contentProvider)
    {
        this.contentProvider = contentProvider;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;  
    }

    public void setCid(String cid)
    {
        this.cid = cid;
    }

    public String getCid()
    {
        return cid;
    }

    public void setGid(String gid)
    {
        this.gid = gid;
    }

    public String getGid()
    {
        return gid;
    }

    public void setFilesize(String filesize)
    {
        this.filesize = filesize;
    }

    public String getFilesize()
    {
        return filesize;
    }

    public void setBookMarkType(String bookMarkType)
    {
        this.bookMarkType = bookMarkType;
    }

    public String getBookMarkType()
    {
        return bookMarkType;
    }

    public void setImgurl(String imgurl)
    {
        this.imgurl = imgurl;
    }

    public String getImgurl()
    {
        return imgurl;
    }

    public int getTimestamp()
    {
        return timestamp;
    }

    public void setCreateat(String createat)
    {
        this.createat = createat;
    }

    public String getCreateat()
    {
        return createat;
    }
    /**
     * Narrows the return type of super.clone() to BookMarkInfo by a cast, so callers need no cast
     * of their own.
     */
    @Override
    public BookMarkInfo clone() throws CloneNotSupportedException
    {
        return (BookMarkInfo) super.clone();
    }

    public void setTimestamp(int timestamp)
    {
        this.timestamp = timestamp;
    }

	@Override
	public String payloadToXML() {
        // Uses the instance helpers that append to the inherited bf, not a local builder as
        // AddBookMark does. The data block sits between id and createat.
        this.addIgrsItemStart("bookmark");

        this.addSingleItem("id", id);
        
        this.addIgrsItemStart("data");

        this.addSingleItem("title", StringUtils.escapeForXML(title));
        // Here only title, gid and imgurl are escaped. cid is appended raw, whereas AddBookMark
        // escapes it.
        this.addSingleItem("cid", cid);
        this.addSingleItem("gid", StringUtils.escapeForXML(gid));
        this.addSingleItem("filesize", filesize);
        this.addSingleItem("type", bookMarkType);
        this.addSingleItem("imgurl", StringUtils.escapeForXML(imgurl));
        this.addSingleItem("timestamp", String.valueOf(timestamp));
        this.addSingleItem("CP", contentProvider);
        
        this.addIgrsItemEnd("data");
        
        this.addSingleItem("createat", createat);
        
        this.addIgrsItemEnd("bookmark");

        return bf.toString();

	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		    // Starts from the parser's current event. For text and end events getName may be null,
		    // but the name is only compared inside the START_TAG branch.
		    int eventType = parser.getEventType();

	        String tageName = parser.getName();

	        while (eventType != XmlPullParser.END_DOCUMENT)
	        {
	            if (eventType == XmlPullParser.START_TAG)
	            {
	                if (tageName.equals("id"))
	                {
	                    // nextText reads the element's text and moves to its end tag, so the
	                    // loop's next() then lands on the following sibling.
	                    id = parser.nextText();
	                }
	                else if (tageName.equals("data"))
	                {
	                    // 容器标签，继续读取其子元素
	                }
	                else if (tageName.equals("title"))
	                {
	                    title = parser.nextText();
	                }
	                else if (tageName.equals("cid"))
	                {
	                    cid = parser.nextText();
	                }
	                else if (tageName.equals("gid"))
	                {
	                    gid = parser.nextText();
	                }
	                else if (tageName.equals("filesize"))
	                {
	                    filesize = parser.nextText();
	                }
	                else if (tageName.equals("type"))
	                {
	                    bookMarkType = parser.nextText();
	                }
	                else if (tageName.equals("imgurl"))
	                {
	                    imgurl = parser.nextText();
	                }
	                else if (tageName.equals("timestamp"))
	                {
	                    String preTimestamp = parser.nextText();
	                    // An empty string skips parsing, and a non-numeric value is swallowed by
	                    // the catch. In both cases timestamp keeps its previous value. For
	                    // example, "120" gives 120, while "abc" leaves the default 0.
	                    if (!"".equalsIgnoreCase(preTimestamp))
	                    {
	                        try
	                        {
	                            timestamp = Integer.parseInt(preTimestamp);
	                        }
	                        catch (Exception e)
	                        {
	                        }
	                    }
	                }
	                else if (tageName.equals("createat"))
	                {
	                    createat = parser.nextText();
	                }
	                else{
                    	// Moves one event past an unrecognised start tag before the loop's own
                    	// next(). That event therefore goes unexamined.
                    	parser.next();
                    }
	            }
	            eventType = parser.next();
	            tageName = parser.getName();
	        }
	}

	/**
	 * "query" plus the bookmark#get namespace match the values GetBookMark passes to its
	 * superclass.
	 */
	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		// BookMarkProvider selects its parsing path by checking for this same namespace string.
		return "http://www.igrs.org/spec2.0/basic#bookmark#get";
	}
	
	/**
	 * Rebuilds a BookMarkInfo by reading values in exactly the order writeToParcel wrote them. The
	 * int timestamp is read between imgurl and createat. Reordering either side would shift every
	 * later field.
	 */
	public static final Parcelable.Creator<BookMarkInfo> CREATOR = new Creator<BookMarkInfo>()  
	{

	    @Override
	    public BookMarkInfo[] newArray(int size)
	    {
	        return new BookMarkInfo[size];
	    }

	    @Override
	    public BookMarkInfo createFromParcel(Parcel in)
	    {

	        BookMarkInfo bookMarkInfo = new BookMarkInfo();
	        // 数据的读取必须和写入的顺序一样
	       
	        bookMarkInfo.id = in.readString();
	        bookMarkInfo.title = in.readString();
	        bookMarkInfo.cid = in.readString();
	        bookMarkInfo.gid = in.readString();
	        bookMarkInfo.filesize = in.readString();
	        bookMarkInfo.bookMarkType = in.readString();
	        bookMarkInfo.imgurl=in.readString();
	        bookMarkInfo.timestamp=in.readInt();
	        bookMarkInfo.createat=in.readString();
	        bookMarkInfo.setContentProvider(in.readString());
	        return bookMarkInfo;

	    }
	};

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 // A null field is written as an empty string, so nulls do not survive a round trip. For
		 // example, a null gid comes back as "".
		 dest.writeString(((id == null) ? "" : id));
         dest.writeString(((title == null) ? "" : title));
         dest.writeString(((cid == null) ? "" : cid));
         dest.writeString(((gid == null) ? "" : gid));
         dest.writeString(((filesize == null) ? "" : filesize));
         dest.writeString(((bookMarkType == null) ? "" : bookMarkType));
         dest.writeString(((imgurl == null) ? "" : imgurl));
         dest.writeInt(timestamp);
         dest.writeString(((createat == null) ? "" : createat));
         dest.writeString(((contentProvider == null) ? "" : contentProvider));
	}
}
