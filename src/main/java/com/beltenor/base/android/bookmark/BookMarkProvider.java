/*
 * Parses a bookmark#get IQ into a GetBookMark. It walks parser events after the query start tag. A
 * new BookMarkInfo begins at each bookmark start tag and is filled from each recognised field tag
 * through its setter. At the bookmark end tag it is handed to GetBookMark.setBookmark, and the
 * result returns at the query end tag. For any other namespace it returns null.
 */
package com.beltenor.base.android.bookmark;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * BookMark解析类
 * BookMarkProvider
 *
 */
public class BookMarkProvider implements IQProvider
{
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception
    {
        // Both stay null until the namespace matches. bminfo is replaced at each bookmark start
        // tag.
        GetBookMark gb = null;
        BookMarkInfo bminfo = null;
        String tagName = parser.getName();
        String ns = parser.getNamespace();
        if (ns.equals("http://www.igrs.org/spec2.0/basic#bookmark#get"))
        {
            gb = new GetBookMark();
            // Copies the incoming element name and namespace onto the result, so it reports what
            // was actually received.
            gb.setElementName(tagName);
            gb.setNamespace(ns);

            // Steps off the query start tag so that the loop begins with the first child.
            int eventType = parser.next();
            tagName = parser.getName();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    // Field tags are expected inside a bookmark element, because only this branch
                    // creates the bminfo that the branches below write into.
                    if (tagName.equals("bookmark"))
                    {
                        bminfo = new BookMarkInfo();
                    }
                    else if (tagName.equals("id"))
                    {
                        // nextText consumes the element's text and end tag. Its end tag is
                        // therefore never seen by the END_TAG branch, and only the bookmark and
                        // query end tags reach it.
                        String id = parser.nextText();
                        bminfo.setId(id);
                    }
                    else if (tagName.equals("data"))
                    {
                        // 容器标签，继续读取其子元素
                    }
                    else if (tagName.equals("title"))
                    {
                        String title = parser.nextText();
                        bminfo.setTitle(title);
                    }
                    else if (tagName.equals("cid"))
                    {
                        String cid = parser.nextText();
                        bminfo.setCid(cid);
                    }
                    else if (tagName.equals("gid"))
                    {
                        String gid = parser.nextText();
                        bminfo.setGid(gid);
                    }
                    else if (tagName.equals("filesize"))
                    {
                        String filesize = parser.nextText();
                        bminfo.setFilesize(filesize);
                    }
                    else if (tagName.equals("type"))
                    {
                        String type = parser.nextText();
                        bminfo.setBookMarkType(type);
                    }
                    else if (tagName.equals("imgurl"))
                    {
                        String imgurl = parser.nextText();
                        bminfo.setImgurl(imgurl);
                    }
                    else if (tagName.equals("timestamp"))
                    {
                        String str = parser.nextText();
                        // Integer.parseInt throws on an empty or non-numeric value, for example
                        // "", and the exception propagates out of parseIQ. BookMarkInfo.fromXML,
                        // by contrast, keeps its previous value in that case.
                        bminfo.setTimestamp(Integer.parseInt(str));
                    }
                    else if (tagName.equals("createat"))
                    {
                        String createat = parser.nextText();
                        bminfo.setCreateat(createat);
                    }
                    else if (tagName.equals("CP"))
                    {
                        String contentProvider = parser.nextText();
                        bminfo.setContentProvider(contentProvider);
                    }
                    else
                    {
                        // An unrecognised start tag triggers one extra next() on top of the loop's
                        // own, so the event right after it is skipped.
                        parser.next();
                    }
                }
                else if (eventType == XmlPullParser.END_TAG)
                {
                    if (tagName.equals("query"))
                    {
                        return gb;
                    }
                    else if (tagName.equals("bookmark"))
                    {
                        // setBookmark stores the entry only if its id is non-null. A bookmark with
                        // no id element is parsed but dropped.
                        gb.setBookmark(bminfo);
                    }
                }
                eventType = parser.next();
                tagName = parser.getName();
            }
        }
        // Reached when the namespace does not match (gb is null) or when the document ends before
        // a query end tag.
        return gb;
    }
}
