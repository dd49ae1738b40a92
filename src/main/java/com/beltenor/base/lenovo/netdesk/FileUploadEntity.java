/*
 * Mutable holder for one file's upload state: local path, length in bytes, server object id,
 * server key, upload URL and progress counters. UploadUtil reads the length, path, oid,
 * sdnServerKey and uploadUrl to split the file into ranges and send them.
 */
package com.beltenor.base.lenovo.netdesk;

public class FileUploadEntity {
	
	
	private int id;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
    private String wholePath;
    private int startIndex;

	public String getWholePath() {
		return wholePath;
	}

	public void setWholePath(String wholePath) {
		this.wholePath = wholePath;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	
     private int loadover;
     /**
      * UploadUtil derives the number of 1024-byte blocks from this value. Being an int, it cannot
      * hold lengths above Integer.MAX_VALUE.
      */
     private int filelen;
     private String oid;
     
    private String sdnServerKey;
    private int isloading;
    private String uploadUrl;
	public int getLoadover() {
		return loadover;
	}

	public void setLoadover(int loadover) {
		this.loadover = loadover;
	}

	public int getFilelen() {
		return filelen;
	}

	public void setFilelen(int filelen) {
		this.filelen = filelen;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getSdnServerKey() {
		return sdnServerKey;
	}

	public void setSdnServerKey(String sdnServerKey) {
		this.sdnServerKey = sdnServerKey;
	}

	public int getIsloading() {
		return isloading;
	}

	public void setIsloading(int isloading) {
		this.isloading = isloading;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	@Override
	public String toString() {
		// Joins most fields for logging; isloading and uploadUrl are left out.
		return "id:"+id+"  wholepath:"+wholePath+" startIndex="+startIndex+" filelen:"+filelen+" loadover:"+loadover+" oid:"+oid+" sdnServerKey:"+sdnServerKey;
	}

}
