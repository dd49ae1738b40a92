/*
 * Builds the SET request that removes a bookmark. The payload is a bookmark element containing
 * only the id given to the constructor, and it is trimmed of surrounding whitespace before return.
 */
package com.beltenor.base.android.bookmark;

import com.beltenor.base.pakects.TopBaseIQ;

import org.jivesoftware.smack.packet.IQ;

/**
 * 
 *删除BookMark
 */
public class DelBookMark extends TopBaseIQ
{
    private String id;

    public DelBookMark(String id)
    {
        super("query", "http://www.igrs.org/spec2.0/basic#bookmark#remove");
        this.setType(IQ.Type.SET);
        this.id = id;
    }

    @Override
    public String payloadToXML()
    {
        StringBuilder bf = new StringBuilder(100);
        addIgrsItemStart(bf, "bookmark");

        addSingleItem(bf, "id", id);

        addIgrsItemEnd(bf, "bookmark");

        return bf.toString().trim();
    }
}
