/*
 * Holds the metadata of one media item and renders it as the XML child of an IQ packet through
 * getChildElementXML. Each string field is written only when it is non-null: an empty string
 * becomes a self-closing tag, and any other value becomes a text element. The type and timestamp
 * elements are always written, because their fields are primitives.
 */
package com.beltenor.base.services.provider.processPacket;

import com.beltenor.base.protocol.IQImpl;

/**
 * All string fields start as null and the numbers as zero, so a fresh instance renders only
 * <type>0</type><timestamp>0</timestamp> inside the application element.
 */
public class MultilMediaIQ extends IQImpl{
    // 媒体名称
	private String titile;
	// 图片路径
	private String imgUrl;
	// 文件大小
	private String fileSize;
	// 播放器类型
	private int playerType;
	// 时间戳
	private long   offset;
	// 媒体的id
	private String gid;
	// 内容提供者
	private String contentProvider;
	
	/**
	 * @param titile 文件名称
	 */
	public void setTitile(String titile) {
		this.titile = titile;
	}
	/**
	 * @param imgurl 图像路径
	 */
	public void setImgUrl(String imgurl) {
		this.imgUrl = imgurl;
	}
	/**
	 * @param filesize 媒体文件大小
	 */
	public void setFileSize(String filesize) {
		this.fileSize = filesize;
	}
	/**
	 * @param playerType 媒体类型 0：音频  1：视频 2：图片
	 */
	public void setPlayerType(int playerType) {
		// The value is stored as given with no range check, so anything outside 0 to 2 is written
		// into the type element unchanged.
		this.playerType = playerType;
	}
	/**
	 * @param offset 播放偏移量
	 */
	public void setOffset(long offset) {
		// This value is emitted under the timestamp tag, not under an offset tag.
		this.offset = offset;
	}
	
	/**
	 * @return 文件名称
	 */
	public String getTitile() {
		return titile;
	}
	
	/**
	 * @return 文件图片路径
	 */
	public String getImgUrl() {
		return imgUrl;
	}
	
	/**
	 * @return 文件大小
	 */
	public String getFileSize() {
		return fileSize;
	}
	
	/**
	 * @return 媒体类型  0：音频  1：视频 2：图片	
	 */
	public int getPlayerType() {
		return playerType;
	}
	
	/**
	 * 获取偏移量
	 * @return
	 */
	public long getOffset() {
		return offset;
	}
	
	/**
	 * 获取文件id
	 * @return
	 */
	public String getGid() {
		return gid;
	}
	/**
	 * 设置文件id
	 * @param gid
	 */
	public void setGid(String gid) {
		this.gid = gid;
	}
	/**
	 * 获取内容提供者
	 * @return
	 */
	public String getContentProvider() {
		return contentProvider;
	}
	/**
	 * 设置提供者
	 * @param contentProvider
	 */
	public void setContentProvider(String contentProvider) {
		this.contentProvider = contentProvider;
	}
	
	@Override
	public String getChildElementXML(){
		StringBuilder bui = new StringBuilder();
		// The output is one query wrapper carrying the media namespace, with a single application
		// element inside it.
		bui.append("<query xmlns=\"").append(
		"http://www.igrs.org/extension#c3ti#video").append("\">");
		bui.append("<application>");
		
		// A null value skips the element entirely and an empty one writes <titile/>; for example,
		// titile "A" gives <titile>A</titile>.
		if(titile!= null){
			if(titile.equals("")){
				bui.append("<titile/>");
			}else{
				bui.append("<titile>").append(titile)
				.append("</titile>");
			}
		}
		if(imgUrl != null){
			if(imgUrl.equals("")){
				bui.append("<imgurl/>");
			}else{
				bui.append("<imgurl>").append(imgUrl)
				.append("</imgurl>");
			}
		}
		
		// contentProvider is emitted under the cid tag, and the order of these blocks fixes the
		// element order in the output.
		if(contentProvider != null){
			if(contentProvider.equals("")){
				bui.append("<cid/>");
			}else{
				bui.append("<cid>").append(contentProvider)
				.append("</cid>");
			}
		}
		
		if(gid != null){
			if(gid.equals("")){
				bui.append("<gid/>");
			}else{
				bui.append("<gid>").append(gid)
				.append("</gid>");
			}
		}
		if(fileSize != null){
			if(fileSize.equals("")){
				bui.append("<filesize/>");
			}else{
				bui.append("<filesize>").append(fileSize)
				.append("</filesize>");
			}
		}
		// For example, playerType 1 and offset 0 give <type>1</type><timestamp>0</timestamp>.
		bui.append("<type>").append(playerType).append("</type>");
		bui.append("<timestamp>").append(offset).append("</timestamp>");
		bui.append("</application>");
		bui.append("</query>");
		return bui.toString();
	}
}
