/*
 * Builds the resource-browse IQ. A GET asks a peer for the listing of one path, and a RESULT
 * answers with that path plus one file entry for each ResourceInfo. getChildElementXML writes the
 * query, application and directory elements through TopBaseIQ helpers, adds file entries only for
 * a RESULT, and then closes the elements in reverse order. P2pProvider fills the no-argument form
 * while parsing.
 */
package com.beltenor.base.android.resource;

import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.pakects.TopBaseIQ;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class P2pBrowse extends TopBaseIQ {
	private String browsePath;
	private List<ResourceInfo> fileList;

	public P2pBrowse() {
		super("query", "http://www.igrs.org/spec2.0/resource");
		fileList = new ArrayList<ResourceInfo>();
	}

	/**
	 * fileList is left unset here; getChildElementXML reads it only for RESULT packets.
	 */
	public P2pBrowse(String to, String browsePath) {
		super(to, "query", "http://www.igrs.org/spec2.0/resource");
		setType(Type.GET);
		this.browsePath = browsePath;
	}

	public P2pBrowse(String to, String packetId, String browsePath,
			List<ResourceInfo> fileList) {
		super(to, "query", "http://www.igrs.org/spec2.0/resource");
		setPacketID(packetId);
		setType(Type.RESULT);
		this.browsePath = browsePath;
		this.fileList = fileList;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder bf = new StringBuilder(100);
		addIgrsNameSpace(bf, getElementName(), getNamespace());
		addIgrsNameSpace(bf, "application", "browse");
		
		addIgrsNameSpace(bf, "directory", "path", StringUtils.escapeForXML(browsePath));
		// Only results carry entries. Each text value is XML-escaped, while size and isdirectory
		// are written as plain number and boolean text.
		if (getType().equals(Type.RESULT)) {
			for (ResourceInfo info : fileList) {
				addIgrsItemStart(bf,"file");
				addSingleItem(bf, "name", StringUtils.escapeForXML(info.getName()));
				addSingleItem(bf, "path", StringUtils.escapeForXML(info.getPath()));

				addSingleItem(bf, "size", String.valueOf(info.getSize()));
				
				addSingleItem(bf, "isdirectory",
						String.valueOf(info.isDirectory()));
				addSingleItem(bf, "url", StringUtils.escapeForXML(info.getUrl()));
				addIgrsItemEnd(bf,"file");
			}
		}
		addIgrsItemEnd(bf, "directory");
		addIgrsItemEnd(bf, "application");
		addIgrsItemEnd(bf, "query");
		return bf.toString().trim();
	}

	public void addResourceInfo(ResourceInfo fileIno) {
		// Entries with no name are dropped, so a parsed file element that lacks a name child never
		// reaches the list.
		if (fileIno.getName() != null) {
			fileList.add(fileIno);
		}
	}

	public List<ResourceInfo> getFileList() {
		return fileList;
	}

	public void setBrowsePath(String browsePath) {
		this.browsePath = browsePath;
	}

	public String getBrowsePath() {
		return browsePath;
	}
	@Override
	public String payloadToXML() {
		return null;
	}
}
