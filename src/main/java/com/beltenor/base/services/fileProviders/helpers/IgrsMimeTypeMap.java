package com.beltenor.base.services.fileProviders.helpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a file extension (lower case, without the dot) to the MIME type the HTTP file servers send
 * as Content-Type. The extensions are those IgrsTypeHelper knows as pictures, music and video,
 * plus a few documents; any other extension, including null, gets application/octet-stream.
 */
public final class IgrsMimeTypeMap {
	/**
	 * This applies to any extension not in the table, including null and mixed case.
	 */
	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	private static final IgrsMimeTypeMap sMimeTypeMap = new IgrsMimeTypeMap();

	/**
	 * The map is filled only in the constructor and only read afterwards, so concurrent lookups
	 * need no lock.
	 */
	private final Map<String, String> extensionToMimeType = new HashMap<String, String>();

	/**
	 * Keys are lower case. Lookups are case sensitive, so "JPG" gets the default type.
	 */
	private IgrsMimeTypeMap() {
		// pictures
		add("jpg", "image/jpeg");
		add("jpeg", "image/jpeg");
		add("jpe", "image/jpeg");
		add("jfif", "image/jpeg");
		add("gif", "image/gif");
		add("png", "image/png");
		add("bmp", "image/bmp");
		add("tif", "image/tiff");
		add("tiff", "image/tiff");
		// music
		add("mp3", "audio/mpeg");
		add("m4a", "audio/mp4");
		add("mid", "audio/midi");
		add("xmf", "audio/midi");
		add("ogg", "audio/ogg");
		add("wav", "audio/x-wav");
		add("wma", "audio/x-ms-wma");
		add("ra", "audio/x-pn-realaudio");
		add("ram", "audio/x-pn-realaudio");
		// video
		add("3gp", "video/3gpp");
		add("mp4", "video/mp4");
		add("rm", "application/vnd.rn-realmedia");
		add("rmvb", "application/vnd.rn-realmedia-vbr");
		add("avi", "video/x-msvideo");
		add("navi", "video/x-msvideo");
		add("mov", "video/quicktime");
		add("asf", "video/x-ms-asf");
		add("mkv", "video/x-matroska");
		add("flv", "video/x-flv");
		add("mpeg", "video/mpeg");
		add("mpg", "video/mpeg");
		// documents
		add("txt", "text/plain");
		add("htm", "text/html");
		add("html", "text/html");
		add("xml", "text/xml");
		add("pdf", "application/pdf");
	}

	private void add(String extension, String mimeType) {
		extensionToMimeType.put(extension, mimeType);
	}

	public static IgrsMimeTypeMap getSingleton() {
		return sMimeTypeMap;
	}

	/**
	 * Never returns null: an unknown or null extension gives application/octet-stream.
	 */
	public String getMimeTypeFromExtension(String extension) {
		// HashMap accepts a null key here and returns null, which leads to the default.
		String mimeType = extensionToMimeType.get(extension);
		return mimeType != null ? mimeType : DEFAULT_MIME_TYPE;
	}
}
