/*
 * Describes a media item to play and renders it as a query payload. The item has a title, image
 * URL, ids, size, type, start offset, play-now flag and password. The no-argument constructor uses
 * a fixed namespace, and the two-argument one lets callers choose. Fields are plain strings set by
 * callers. payloadToXML puts defaults in for null or empty values, and the file-type getters parse
 * the type string to an int when called.
 */
package com.beltenor.base.pakects.iqs;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.pakects.TopBaseIQ;
import org.jivesoftware.smack.util.StringUtils;

public class ResourceMutltiMediaIQ extends TopBaseIQ {
	private String title;
	private String fileType;
	private String imgurl;
	private String cid;
	private String gid;
	private String filesize;
	private String offset;
	private String playNow;
	private String pwd;

	public ResourceMutltiMediaIQ() {
		super("query", "http://www.igrs.org/av/playto");
	}

	public ResourceMutltiMediaIQ(String elementName, String namespace) {
		super(elementName, namespace);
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

	/**
	 * Integer.parseInt throws NumberFormatException when fileType is null or not a decimal number.
	 * For example, "3" is looked up through getFileTypeByValue(3).
	 */
	public IgrsType.FileType getFileType() {
		return IgrsType.FileType.getFileTypeByValue(Integer.parseInt(fileType));
	}

	public void setFileType(String type) {
		this.fileType = type;
	}

	/**
	 * Returns the same parsed number that getFileType looks up, under the same parsing rules.
	 */
	public int getPlayerType() {
		return Integer.parseInt(fileType);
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
		// A null or empty title or imgurl is replaced by the same fixed default text, and the
		// result is wrapped in CDATA so markup characters need no escaping.
		addSingleItem(bf, "title", "<![CDATA[" + (title == null ? "igrs" : ("".equalsIgnoreCase(title) ? "igrs" : title)) + "]]>");
		addSingleItem(bf, "imgurl", "<![CDATA[" + (imgurl == null ? "igrs" : ("".equalsIgnoreCase(imgurl) ? "igrs" : imgurl))
				+ "]]>");
		addSingleItem(bf, "cid", cid == null ? "igrs" : ("".equalsIgnoreCase(cid) ? "0" : cid));
		// gid is wrapped in CDATA like title and imgurl but gets no default.
		addSingleItem(bf, "gid", "<![CDATA[" + gid + "]]>");
		// filesize and offset fall back to "0" when null or empty. The offset is sent under the
		// element name timestamp.
		addSingleItem(bf, "filesize", filesize == null ? "0" : ("".equalsIgnoreCase(filesize) ? "0" : filesize));
		addSingleItem(bf, "type", fileType);
		addSingleItem(bf, "playNow", playNow);
		addSingleItem(bf, "timestamp", offset == null ? "0" : ("".equalsIgnoreCase(offset) ? "0" : offset));
		// pwd is escaped for XML only when it has content; null and empty both give an empty
		// element.
		addSingleItem(bf, "pwd", pwd == null ? "" : ("".equalsIgnoreCase(pwd) ? "" : StringUtils.escapeForXML(pwd)));
		return bf.toString();

	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
