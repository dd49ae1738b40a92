/*
 * Parses the query extension of incoming packets and picks a result type from the namespace of the
 * nested application element. parseExtension walks pull-parser events until it meets an
 * application start tag, then passes the same parser to the nested method for that namespace. The
 * nested methods that read content advance the parser further, copy child elements or attributes
 * into a new extension object, and stop at a closing tag. Pull-parser errors inside them are
 * printed and the partly filled object is returned. Number-format errors are not caught there and
 * propagate out of parseExtension. If no known namespace is met, null is returned.
 */
package com.beltenor.base.lan.packet;

import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IgrsLanExtProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		PacketExtension packetExtension = null;
		// Smack hands the provider a parser positioned on the query start tag, so the first next()
		// moves into the query's content.
		int eventType = parser.next();
		String tagName = parser.getName();
		// getName is null for a TEXT event between tags, so the comparison is made on the literal.
		while(!"query".equals(tagName)){
			if(eventType==XmlPullParser.START_TAG){
				// Only start tags named application are examined; any other element before one is
				// skipped.
				if(tagName.equals("application")){
					String appNs = parser.getNamespace();// http://www.igrslink.com/qiyi#video
					if(appNs.equals("http://www.igrslink.com/media#lan")){
						packetExtension = parserLocal(appNs,parser);
						break;
					}else if(appNs.equals("http://www.igrslink.com/qiyi#video")){
						packetExtension = parserQiYi(appNs,parser);
						break;
					}else if(appNs.equals("http://www.igrslink.com/resource#get")){
						packetExtension = parserQueryReturnFile(appNs,parser);
						break;
					}else if(appNs.equals("http://www.igrslink.com/resource#result")){
						packetExtension = parserReturnFile(appNs,parser);
						break;
					}else if(appNs.equals("http://www.igrslink.com/tv#command")){
						packetExtension = parserTvCommand(appNs,parser);
						break;
					}else if(appNs.equals("http://www.igrslink.com/video")){
						// This branch has no break, so once the nested parser returns, the loop
						// keeps reading until it sees a name of query or an application end tag.
						packetExtension = parserCommonMultiMedia(appNs,parser);
					}
				}
			}else if(eventType==XmlPullParser.END_TAG){
				// Reaching an application or query end tag here ends the search; the result stays
				// null unless the video branch already set it.
				if(tagName.equals("application") || tagName.equals("query")){
					break;
				}
			}
			eventType = parser.next();
			tagName = parser.getName();
		}
		return packetExtension;
	}
	
	/**
	 * Returns an empty reply without reading anything, so the parser is left on the application
	 * start tag.
	 */
	private ResourceReplyExt parserLocal(String appNs,XmlPullParser parser){
		ResourceReplyExt resourceReplyExt = new ResourceReplyExt();
		return resourceReplyExt;
	}
	
	private ResourceReplyExt parserQiYi(String appNs,XmlPullParser parser){
		ResourceReplyExt resourceReplyExt = new ResourceReplyExt();
		return resourceReplyExt;
	}
	
	private ResourceReplyExt parserReturnFile(String appNs,XmlPullParser parser){
		ResourceReplyExt resourceReplyExt = new ResourceReplyExt();
		try{
			int eventType = parser.next();
			String tagName = parser.getName();
			ResourceInfo info = null;
			while (!"query".equals(tagName)) {
				if (eventType == XmlPullParser.START_TAG) {
					if(tagName.equals("resource")){
						// Each resource start tag begins a new entry; type, name, url and size
						// must appear inside a resource element, because info is null outside one.
						info = new ResourceInfo();
					}else if (tagName.equals("type")) {
						info.setType(IgrsTypeHelper.getFileType(parser.nextText()));
					}else if (tagName.equals("name")) {
						String s = parser.nextText();
						info.setName(s);
					}else if (tagName.equals("url")) {
						String s = parser.nextText();
						info.setUrl(s);
					}else if (tagName.equals("size")) {
						// A size that is not a valid long throws NumberFormatException, which the
						// catches below do not handle.
						info.setSize(Long.parseLong(parser.nextText()));
					}			
				} else if (eventType == XmlPullParser.END_TAG) {
					if(tagName.equals("resource")){
						// addResourceInfo drops an entry whose url is null, so a resource without
						// a url element is discarded here.
						resourceReplyExt.addResourceInfo(info);
						info = null;
					}else if(tagName.equals("root") || tagName.equals("application") || tagName.equals("query")){
						break;
					}
				}
				eventType = parser.next();
				tagName = parser.getName();
			}
		}catch(XmlPullParserException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}
		return resourceReplyExt;
	}
	
	private IgrsLanTvCommandExt parserTvCommand(String appNs,XmlPullParser parser){
		IgrsLanTvCommandExt igrsLanTvCommandExt = new IgrsLanTvCommandExt();
		try{
			int eventType = parser.next();
			String tagName = parser.getName();	
			
				while (!"query".equals(tagName)) {
					if (eventType == XmlPullParser.START_TAG) {
						if (tagName.equals("command")) {
							// getAttributeValue with a null namespace reads unqualified attributes
							// and yields null for any attribute that is absent.
							String s = parser.getAttributeValue(null, "class");
							igrsLanTvCommandExt.setCmdClass(s);
							
							s = parser.getAttributeValue(null, "type");
							igrsLanTvCommandExt.setCmdType(s);
							
							s = parser.getAttributeValue(null, "param");
							igrsLanTvCommandExt.setCmdParam(s);
							
							s = parser.getAttributeValue(null, "ctrl");
							igrsLanTvCommandExt.setCmdCtrl(s);
							
							s = parser.getAttributeValue(null, "value");
							igrsLanTvCommandExt.setCmdValue(s);
							// setBody must run after all five setters, because the body is built
							// from the field values at the moment of the call.
							igrsLanTvCommandExt.setBody();
							
							// Only the first command element is read; the loop stops as soon as it
							// is handled.
							break;
						}					
					} else if (eventType == XmlPullParser.END_TAG) {
						if(tagName.equals("application") || tagName.equals("query")){
							break;
						}	
					}
					eventType = parser.next();
					tagName = parser.getName();
				}
		}catch(XmlPullParserException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}
		return igrsLanTvCommandExt;
	}
	
	/**
	 * Text events between tags, whose name is null, are skipped and do not end the parse.
	 */
	private ResourceMultiMediaPacketExtension parserCommonMultiMedia(String appNs, XmlPullParser parser) {
		// Uses the same query element and namespace strings as IgrsLanExt, and copies the text of
		// each recognised child into the matching setter.
		ResourceMultiMediaPacketExtension igrsLanResourceExt = new ResourceMultiMediaPacketExtension("query", "http://www.igrs.org/spec2.0/extenstion");
		try{
			int eventType = parser.next();
			String tagName = parser.getName();	
			while (!"query".equals(tagName)) {
				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equals("title")) {
						String s = parser.nextText();
						igrsLanResourceExt.setTitle(s);
					}else if (tagName.equals("imgurl")) {
						String s = parser.nextText();
						igrsLanResourceExt.setImgurl(s);
					}else if (tagName.equals("cid")) {
						String s = parser.nextText();
						igrsLanResourceExt.setCid(s);
					}else if (tagName.equals("gid")) {
						String s = parser.nextText();
						igrsLanResourceExt.setGid(s);
					}else if (tagName.equals("type")) {
							String s = parser.nextText();
							igrsLanResourceExt.setType(s);
					}else if (tagName.equals("timestamp")) {
							String s = parser.nextText();
							// The timestamp element fills the offset field.
							igrsLanResourceExt.setOffset(s);
					}else if (tagName.equals("filesize")) {
							String s = parser.nextText();
							igrsLanResourceExt.setFilesize(s);
					}					
				} else if (eventType == XmlPullParser.END_TAG) {
					if(tagName.equals("application") || tagName.equals("query")){
						break;
					}	
				}
				eventType = parser.next();
				tagName = parser.getName();
			}
		}catch(XmlPullParserException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}
		return igrsLanResourceExt;
	}

	private ResourceRequestExt parserQueryReturnFile(String appNs,
			XmlPullParser parser) {
		// The currentPage text is stored through setStartIndex: with currentPage 3 and pageSize
		// 20, getCurrentPage stays 0 and getStartIndex returns 3.
		ResourceRequestExt resourceReplyExt = new ResourceRequestExt();
		try{
			int eventType = parser.next();
			String tagName = parser.getName();	
			while (!"query".equals(tagName)) {
				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equals("pageSize")) {
						String s = parser.nextText();
						// Only an exactly empty pageSize falls back to 10; whitespace or other
						// non-numeric text makes parseInt throw NumberFormatException, which is
						// not caught here.
						if("".equalsIgnoreCase(s)){
							s = "10";
						}
						int pgSize = Integer.parseInt(s);
						resourceReplyExt.setPageSize(pgSize);
					}else if (tagName.equals("currentPage")) {
						String s = parser.nextText();
						// An empty currentPage becomes 0 before parsing.
						if("".equalsIgnoreCase(s)){
							s="0";
						}
						int currentPage = Integer.parseInt(s);
						resourceReplyExt.setStartIndex(currentPage);
					}else if (tagName.equals("type")) {
							String s = parser.nextText();
							resourceReplyExt.setType(s);
					}else if (tagName.equals("filter")) {
							String s = parser.nextText();
							resourceReplyExt.setFilter(s);					
					}else if (tagName.equals("password")) {
							String s = parser.nextText();
							resourceReplyExt.setPassword(s);						
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if(tagName.equals("application") || tagName.equals("query")){
						break;
					}
				}
				eventType = parser.next();
				tagName = parser.getName();
			}
		}catch(XmlPullParserException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}
		return resourceReplyExt;
	}
	
}
