/*
 * Browse request extension with paging, type, filter, password and sqlSelect fields. The provider
 * fills it from incoming XML, and payloadToXML writes each field as a flat child element. The
 * start index can be set directly or derived from the current page and page size.
 */
package com.beltenor.base.lan.packet;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.pakects.TopCommonPacketExtension;

/***
 * 请求资源列表，索引开始坐标,最大数返回
 *
 */
public class ResourceRequestExt extends TopCommonPacketExtension{
	private int startIndex;
	private int currentPage;	
	private int pageSize;
	private String type;
	private String filter;
	private String password;
	private String sqlSelect;
	public ResourceRequestExt(){
		super("query","http://www.igrs.org/av/browse");
	}
	
	protected ResourceRequestExt(String elementName,String nameSpace){
		super(elementName,nameSpace);
	 }
	
	 public int getCurrentPage() {
		return currentPage;
	}

	public void setSqlSelect(String sqlSelect) {
		this.sqlSelect = sqlSelect;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	public String getSqlSelect() {
		return sqlSelect;
	}

	/**
	 * When currentPage is positive, startIndex is overwritten with pageSize times currentPage
	 * (pageSize 10 and page 2 give 20); otherwise the value from setStartIndex is returned.
	 */
	public int getStartIndex() {
		 if(currentPage > 0)
			 startIndex = pageSize * currentPage; 
     	 return startIndex;
     }
     public void setStartIndex(int startIndex) {
     	this.startIndex = startIndex;
     }
     public int getPageSize() {
 		return pageSize;
 	 }

     public void setPageSize(int pageSize) {
 		this.pageSize = pageSize;
 	 }

     public String getPassword() {
		return password;
	 }

	 public void setPassword(String password) {
		this.password = password;
	 }

	 public String getFilter() {
 		return filter;
 	 }

	 public void setFilter(String filter) {
 		this.filter = filter;
 	 }

	 public String getType() {
 		return type;
 	 }
     
     public IgrsType.FileType getFileType(){
    	 // A null type counts as 0; a non-numeric type makes parseInt throw NumberFormatException.
    	 return IgrsType.FileType.getFileTypeByValue(Integer.parseInt(type==null?"0":type));
     }

 	 public void setType(String type) {
 		this.type = type;
 	 }

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		// This writes the startIndex field directly, so a value derived from currentPage appears
		// only after getStartIndex has run.
		addSingleItem(bf, "startIndex", String.valueOf(startIndex));
		addSingleItem(bf, "currentPage", String.valueOf(currentPage));
		addSingleItem(bf, "pageSize", String.valueOf(pageSize));
		addSingleItem(bf, "type", type);
		addSingleItem(bf, "filter", filter);
		// sqlSelect and password are written as empty text when null, while type and filter are
		// passed as they are.
		addSingleItem(bf, "sqlSelect", sqlSelect==null?"":sqlSelect);
		addSingleItem(bf, "pwd", password==null?"":password);		
		return bf.toString();
	}
}
