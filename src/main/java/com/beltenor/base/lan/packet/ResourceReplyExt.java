/*
 * Reply extension carrying a list of ResourceInfo entries, which the provider fills while parsing.
 * payloadToXML writes it as a root element with one resource element per entry, holding type,
 * name, url and size.
 */
package com.beltenor.base.lan.packet;

import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.pakects.TopCommonPacketExtension;

import java.util.ArrayList;
import java.util.List;

/***
 * 浏览结果返回
 *
 */
public final class ResourceReplyExt extends TopCommonPacketExtension{
	private List<ResourceInfo> resourceList;

	public ResourceReplyExt(){
		super("query","http://www.igrs.org/av/resources");
		resourceList = new ArrayList<ResourceInfo>();
	}
	
	protected ResourceReplyExt(String elementName,String nameSpace){
		super(elementName,nameSpace);
		resourceList = new ArrayList<ResourceInfo>();
	}
	
	 public void addResourceInfo(ResourceInfo resourceInfo){
		 if(resourceInfo.getUrl()!=null)//url为空时不加入列表
			 resourceList.add(resourceInfo);
	 }
	 
	 /**
	  * Unlike addResourceInfo, entries added here are not filtered by url.
	  */
	 public void addResourceAllInfo(List<ResourceInfo> resourceInfos){
		 if(resourceList != null){
		 	resourceList.addAll(resourceInfos);
		 }
	 }
	 
	public List<ResourceInfo> getResourceList() {
		return resourceList;
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		addElementStart(bf, "root");
		if(resourceList != null){
			for (ResourceInfo ri : resourceList) {
				addElementStart(bf, "resource");

				// Every listed entry needs a non-null type, because toString is called on it.
				addSingleItem(bf, "type", ri.getType().toString());
				// Name and url are wrapped in CDATA rather than escaped, so characters such as &
				// or < pass through unchanged.
				addSingleItem(bf, "name", "<![CDATA["+ri.getName()+"]]>");
				addSingleItem(bf, "url", "<![CDATA["+ri.getUrl()+"]]>");
				addSingleItem(bf, "size", String.valueOf(ri.getSize()));

				addElementEnd(bf, "resource");
			}
		}
		addElementEnd(bf, "root");
		return bf.toString();
	}
}
