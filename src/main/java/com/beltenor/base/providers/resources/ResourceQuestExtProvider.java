/*
 * Builds a ResourceRequestExt from the child elements of a query element, reading forward until
 * the closing query tag. Numeric fields take a default when their text is empty. When the request
 * carries a currentPage but no positive startIndex, the start index is derived from the page
 * number and page size.
 */
package com.beltenor.base.providers.resources;

import com.beltenor.base.lan.packet.ResourceRequestExt;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ResourceQuestExtProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		ResourceRequestExt resourceRequestExt = new ResourceRequestExt();

		boolean done = false;
		boolean isSupportProtocal=false;
		// Only START_TAG and END_TAG events are handled, and child names match at any depth below
		// query.
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String tempString;
				if (parser.getName().equals("pageSize")) {
					tempString = parser.nextText();
					if ("".equalsIgnoreCase(tempString)) {
						// An empty pageSize means ten items per page; non-numeric text makes
						// parseInt throw NumberFormatException out of this method.
						tempString = "10";
					}
					int pgSize = Integer.parseInt(tempString);
					resourceRequestExt.setPageSize(pgSize);

				} else if (parser.getName().equals("currentPage")) {
					tempString = parser.nextText();
					if ("".equalsIgnoreCase(tempString)) {
						tempString = "0";
					}
					int currentPage = Integer.parseInt(tempString);
					// Records that paging is by page number, which enables the start index
					// calculation after the loop.
					isSupportProtocal=true;
					resourceRequestExt.setCurrentPage(currentPage);

				} else if (parser.getName().equals("type")) {
					tempString = parser.nextText();
					resourceRequestExt.setType(tempString);

				} else if (parser.getName().equals("filter")) {
					tempString = parser.nextText();
					resourceRequestExt.setFilter(tempString);

				} else if (parser.getName().equals("pwd")) {
					tempString = parser.nextText();
					resourceRequestExt.setPassword(tempString);

				} else if (parser.getName().equals("startIndex")) {
					tempString=parser.nextText();
					if ("".equalsIgnoreCase(tempString)) {
						tempString = "0";
					}
					int pageStartIndex=Integer.parseInt(tempString);
					resourceRequestExt.setStartIndex(pageStartIndex);
				} else if (parser.getName().equals("sqlSelect")) {
					tempString=parser.nextText();
					if ("".equalsIgnoreCase(tempString)) {
						tempString = "";
					}
					resourceRequestExt.setSqlSelect(tempString);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("query")) {
					done = true;
				}
			}

		}			
		
		// A positive startIndex sent by the peer is kept; otherwise currentPage 3 with pageSize 10
		// gives 30, and a zero or negative product becomes 0.
		if(isSupportProtocal&&resourceRequestExt.getStartIndex()<=0){
			int startIndex=resourceRequestExt.getCurrentPage()*resourceRequestExt.getPageSize();
			if (startIndex<=0) {
				startIndex=0;
			}
			resourceRequestExt.setStartIndex(startIndex);
		}
		
		return resourceRequestExt;

	}
}
