/*
 * Builds the SET request that adds a bookmark. Its payload is a bookmark element that wraps a data
 * element holding the fields given to the constructor, plus an optional content-provider value set
 * before sending.
 */
package com.beltenor.base.android.bookmark;

import com.beltenor.base.pakects.TopBaseIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 增加书签的包
 * AddBookMark
 *
 */
public class AddBookMark extends TopBaseIQ
{
    private String title;

    private String cid;

    private String gid;

    private String filesize;

    private String type;

    /**
     * Kept as text because the constructor converts the int with String.valueOf. For example, 42
     * becomes "42" and is written as-is in the timestamp item.
     */
    private String timestamp;

    private String imageUrl;

    /**
     * Not a constructor argument. It stays null unless setContentProvider is called before
     * payloadToXML builds the CP item.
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

    public AddBookMark(String title, String cid, String gid, String filesize, String type,
            String imageUrl, int timestamp)
    {
        // The "query" element and the bookmark#add namespace identify this request. The type is
        // set to SET because the request changes server state.
        super("query", "http://www.igrs.org/spec2.0/basic#bookmark#add");
        this.setType(IQ.Type.SET);
        this.title = title;
        this.cid = cid;
        this.gid = gid;
        this.filesize = filesize;
        this.type = type;
        this.timestamp = String.valueOf(timestamp);
        this.imageUrl = imageUrl;
    }

    @Override
    public String payloadToXML()
    {
        StringBuilder bf = new StringBuilder(100);
        addIgrsItemStart(bf, "bookmark");

        addIgrsItemStart(bf, "data");

        // Only title, cid, gid and imgurl pass through StringUtils.escapeForXML. filesize, type,
        // timestamp and CP are appended exactly as stored.
        addSingleItem(bf, "title", StringUtils.escapeForXML(title));

        addSingleItem(bf, "cid", StringUtils.escapeForXML(cid));

        addSingleItem(bf, "gid", StringUtils.escapeForXML(gid));

        addSingleItem(bf, "filesize", filesize);

        addSingleItem(bf, "type", type);

        addSingleItem(bf, "imgurl", StringUtils.escapeForXML(imageUrl));
        
        addSingleItem(bf, "timestamp", timestamp);

        addSingleItem(bf, "CP", contentProvider);

        addIgrsItemEnd(bf, "data");

        addIgrsItemEnd(bf, "bookmark");

        return bf.toString();
    }
}
