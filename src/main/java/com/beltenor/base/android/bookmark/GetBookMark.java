/*
 * Serves both as the bookmark#get request sent to the server and as the container that
 * BookMarkProvider fills with the parsed result. Entries with a null id are not stored. A bookmark
 * list is written out only when the IQ's type is RESULT.
 */
package com.beltenor.base.android.bookmark;

import com.beltenor.base.pakects.TopBaseIQ;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 获取BookMark
 * GetBookMark
 *
 */
public class GetBookMark extends TopBaseIQ
{

    /**
     * Replaced with an empty list in the constructor, so it is never null for callers.
     */
    private List<BookMarkInfo> bookmarkList = null;

    public GetBookMark()
    {
        super("query", "http://www.igrs.org/spec2.0/basic#bookmark#get");
        bookmarkList = new ArrayList<BookMarkInfo>();
    }

    public void setBookmark(BookMarkInfo bm)
    {
        // Drops any entry whose id is null. Such an entry would come from a parsed bookmark that
        // lacked an id element.
        if (bm.getId() != null)
        {
            bookmarkList.add(bm);
        }
    }

    public List<BookMarkInfo> getBookmarkList()
    {
        // Returns the internal list itself, so changes made by the caller affect this IQ.
        return bookmarkList;
    }

    @Override
    public String payloadToXML()
    {
        StringBuilder bf = new StringBuilder(100);
        // A request built by the constructor keeps Smack's default GET type, so its payload is
        // empty. Only a RESULT writes one bookmark element per stored entry.
        if (this.getType().equals(IQ.Type.RESULT))
        {
            for (BookMarkInfo b : bookmarkList)
            {
                addIgrsItemStart(bf, "bookmark");

                addSingleItem(bf, "id", b.getId());
                
                addIgrsItemStart(bf, "data");

                // Uses the same layout and escaping as BookMarkInfo.payloadToXML: title, gid and
                // imgurl are escaped, and createat follows the data block.
                addSingleItem(bf, "title", StringUtils.escapeForXML(b.title));

                addSingleItem(bf, "cid", b.cid);

                addSingleItem(bf, "gid", StringUtils.escapeForXML(b.gid));

                addSingleItem(bf, "filesize", b.filesize);

                addSingleItem(bf, "type", b.bookMarkType);

                addSingleItem(bf, "imgurl", StringUtils.escapeForXML(b.imgurl));

                addSingleItem(bf, "timestamp", String.valueOf(b.timestamp));
                
                addSingleItem(bf, "CP", b.getContentProvider());

                addIgrsItemEnd(bf, "data");

                addSingleItem(bf, "createat", b.createat);
                
                addIgrsItemEnd(bf, "bookmark");
            }
        }
        return bf.toString();
    }
}
