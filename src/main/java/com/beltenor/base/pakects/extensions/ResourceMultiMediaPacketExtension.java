/*
 * Playto extension describing a media resource to be played, written as nine child elements from
 * its private fields. The title, imgurl, cid and gid fields go into CDATA sections, and the others
 * are escaped. Several fields fall back to placeholder values when they are null or empty.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.util.StringUtils;

/**
 * @todo 目前支持在线视频，音频 ，图片
 */
public class ResourceMultiMediaPacketExtension extends TopCommonPacketExtension {
	//标题
	private String title;
	//url
	private String imgurl;
	//云平台id
	private String cid;
	//云平台人员id
	private String gid;
	//文件大小
	private String filesize;
	
	/**
	 * Holds a number as text; getFileType parses it, so a null or non-numeric value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private String type;
	//播放位置.
	private String offset;
	
	private String playNow;
	
	//密码保护
	private String pwd;

	public ResourceMultiMediaPacketExtension() {
		super("query", "http://www.igrs.org/av/playto");
	}

	public ResourceMultiMediaPacketExtension(String elementNameParam,String nameSpaceParam) {
		super(elementNameParam,nameSpaceParam);
	}
	
	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getTitle() {
		return title;
	}

	public String getPlayNow() {
		return playNow;
	}

	public void setPlayNow(String playNow) {
		this.playNow = playNow;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFValuesType() {
		return type;
	}
	
	/**
	 * Maps the parsed integer to a FileType through IgrsType.FileType.getFileTypeByValue.
	 */
	public IgrsType.FileType getFileType () {
		return IgrsType.FileType.getFileTypeByValue(Integer.parseInt(type));
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	
	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	@Override
	public String payloadToXML() {
		StringBuilder bf = new StringBuilder(100);
		//生成各个标签
		addSingleItem(bf, "title", cdata(title==null?"igrs":"".equalsIgnoreCase(title)?"igrs":title));
		addSingleItem(bf, "imgurl", cdata(imgurl==null?"igrs":"".equalsIgnoreCase(imgurl)?"igrs":imgurl));
		// cid falls back differently: null gives igrs, but the empty string gives 0.
		addSingleItem(bf, "cid", cdata(cid==null?"igrs":"".equalsIgnoreCase(cid)?"0":cid));
		// gid has no fallback, so a null gid is written as the text null inside CDATA.
		addSingleItem(bf, "gid", cdata(gid));
		// filesize and offset default to 0 when null or empty, and offset is written under the
		// timestamp tag.
		addSingleItem(bf, "filesize",filesize==null?"0":filesize.equalsIgnoreCase("")?"0":StringUtils.escapeForXML(filesize));
		// type is passed to escapeForXML without a null check.
		addSingleItem(bf, "type", StringUtils.escapeForXML(type));
		addSingleItem(bf, "playNow", playNow==null?"":StringUtils.escapeForXML(playNow));
		addSingleItem(bf, "timestamp", offset==null?"0":offset.equalsIgnoreCase("")?"0":StringUtils.escapeForXML(offset));
		addSingleItem(bf, "pwd", pwd==null?"":pwd.equalsIgnoreCase("")?"":StringUtils.escapeForXML(pwd));
		return bf.toString();
	}

	/**
	 * Any ]]> is split across two sections, e.g. x]]>y becomes <![CDATA[x]]]]><![CDATA[>y]]>,
	 * which reads back as x]]>y.
	 */
	private static String cdata(String value) {
		return "<![CDATA[" + String.valueOf(value).replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}

}
