/*
 * Static helpers for the sharing and messaging code. They map error text to result codes, make MD5
 * hex digests and handle paths, URLs and extensions. They encode user IDs into the "u." form and
 * server-qualified full IDs, find a local IPv4 address and set up an XML parser. Shared media is
 * gathered either by a recursive folder walk or by three MediaStore queries limited to a share
 * root by a LIKE prefix. Both paths turn each file into a ResourceInfo whose share path and URL
 * come from the IgrsResourceManager singleton. The class keeps no state; the server host is read
 * from Config on each call.
 */
package com.beltenor.base.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.beltenor.base.services.fileProviders.IgrsResourceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IgrsUtil {

	/**
	 * Substrings are tested in a fixed order and the first match wins, so a message holding both
	 * "conflict" and "not-authorized" gives 2009, not 2005. Text matching nothing gives 2001, and
	 * a null message throws NullPointerException.
	 */
	public static int getRetFromErrorMessage(String errorMessage) {
		int ret = 2009;
		if (errorMessage.contains("already-bound")) {
			ret = 2007;
		} else if (errorMessage.contains("bad-request")) {
			ret = 2010;
		} else if (errorMessage.contains("conflict")
				|| errorMessage.contains("bookmark-existed")) {
			ret = 2009;
		} else if (errorMessage.contains("invalid-verify-code")) {
			ret = 2012;
		} else if (errorMessage.contains("deviceid-not-existed")) {
			ret = 2006;
		} else if (errorMessage.contains("not-authorized")
				|| errorMessage.contains("SASL authentication")) {
			ret = 2005;
		} else if (errorMessage.contains("The address is already in use")) {
			ret = 2000;
		} else {
			ret = 2001;
		}

		return ret;
	}

	/**
	 * Masking after the shift also drops the sign extension of negative bytes: (byte) 0xAB is -85,
	 * -85 >> 4 is -6, and -6 & 0xf is 10, giving "A", then 0xB gives "B".
	 */
	private static String toHex(byte b) {

		return "" + "0123456789ABCDEF".charAt(0xf & b >> 4)
				+ "0123456789ABCDEF".charAt(0xf & b);
	}

	private static String convert_To_HexString(byte b[]) {
		StringBuffer stringbuffer = new StringBuffer();
		for (int i = 0; i < b.length; i++)
			stringbuffer.append(toHex(b[i]));

		// Each byte always yields two characters, so a 16-byte MD5 digest becomes 32 lowercase hex
		// characters, e.g. 0xAB becomes "ab".
		return stringbuffer.toString().toLowerCase();
	}

	/**
	 * 返回字符串UTF-8编码的MD5值（小写十六进制）
	 * 
	 * @param str
	 * @return
	 */
	public static String EncoderByMD5(String str) {
		// If MD5 or UTF-8 were unavailable, the plain input is returned instead of a digest.
		String password = str;
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(str.getBytes("utf-8"));
			password = convert_To_HexString(messagedigest.digest());
		} catch (NoSuchAlgorithmException nosuchalgorithmexception) {
			nosuchalgorithmexception.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return password;

	}

	public static String getCurrentTime() {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
		// time uses the default time zone and a 24-hour clock.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}

	public static String getFileNameByPath(String path) {
		String fileName = path;
		// "/sdcard/a/b.jpg" gives "b.jpg", a path ending in '/' gives an empty string, and a path
		// with no '/' comes back whole.
		int sep = path.lastIndexOf('/');
		if (sep != -1) {
			fileName = path.substring(sep + 1);
		}
		return fileName;
	}

	public static String getFileNameFromUrl(String url) {
		String fileName = null;
		try {
			// The whole URL is decoded before the name is cut, so "%20" and "+" become spaces and
			// an encoded "%2F" becomes a separator the name is split at. An encoding failure
			// returns null.
			fileName = URLDecoder.decode(url, "UTF-8");
			fileName = getFileNameByPath(fileName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return fileName;
	}

	/**
	 * Unreadable or hidden entries are rejected, directories pass unless their name starts with
	 * ".", and files pass only when their name maps to the pic, video or music type.
	 */
	public static boolean isHisenseFile(File f) {
		boolean result = true;
		if (f.canRead() && !f.isHidden()) {
			String fileName = f.getName();
			if (f.isDirectory()) {
				if (fileName.startsWith(".")) {
					result = false;
				}
			} else {
				IgrsType.FileType type = IgrsTypeHelper.getFileTypeByName(fileName);
				if (!type.equals(IgrsType.FileType.pic) && !type.equals(IgrsType.FileType.video)
						&& !type.equals(IgrsType.FileType.music)) {
					result = false;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	public static List<ResourceInfo> getHisenseFilesFromFolder(File folder) {
		List<ResourceInfo> sharedFilesList = new ArrayList<ResourceInfo>();
		return getHisenseFilesFromFolder(sharedFilesList, folder);
	}

	private static List<ResourceInfo> getHisenseFilesFromFolder(
			List<ResourceInfo> sharedFilesList, File folder) {
		if (!folder.exists() || !folder.isDirectory()) {
			return sharedFilesList;
		}

		// listFiles returns null on an I/O error or when the folder cannot be listed, and that is
		// treated as an empty folder.
		File files[] = folder.listFiles();
		if (files == null) {
			return sharedFilesList;
		}
		// Accepted directories are walked into the same list, so the result is flat and holds
		// files only, never directory entries.
		for (File f : files) {
			if (isHisenseFile(f)) {
				if (f.isFile()) {
					String fileName = f.getName();
					ResourceInfo resource = new ResourceInfo(fileName,
							IgrsResourceManager.getInstance()
									.getSharePathByFile(f),
							IgrsResourceManager.getInstance().getUrlByFile(f),
							f.length(), f.isDirectory());
					resource.setType(IgrsTypeHelper.getFileTypeByFile(f));
					sharedFilesList.add(resource);
				} else {
					getHisenseFilesFromFolder(sharedFilesList, f);
				}
			}

		}

		return sharedFilesList;
	}

	public static List<ResourceInfo> getHisenseFilesByMediaStore(Context context, String shareRoot) {
		List<ResourceInfo> sharedFilesList = new ArrayList<ResourceInfo>();

		// The three queries run in order under one catch, so a failure keeps earlier results and
		// skips the rest. If the audio query throws, images are returned without any video.
		try {
			sharedFilesList.addAll(getImagesFiles(context, shareRoot));
			sharedFilesList.addAll(getAudioFiles(context, shareRoot));
			sharedFilesList.addAll(getVideoFiles(context, shareRoot));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sharedFilesList;
	}

	/** 通过媒体库获取所有图片（Images） */
	private static List<ResourceInfo> getImagesFiles(Context context, String shareRoot) {
		List<ResourceInfo> sharedFilesList = new ArrayList<ResourceInfo>();
		ContentResolver cr = context.getContentResolver();
		// Only rows whose DATA path starts with the share root come back, and the cursor is closed
		// in finally even when a column lookup throws.
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				getSelection(MediaStore.Images.Media.DATA, shareRoot), null, null);
		try {
			int dataCol = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int sizeCol = cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
			setSharedFilesListFromCursor(sharedFilesList, cur, dataCol, sizeCol);
		} finally {
			cur.close();
		}
		return sharedFilesList;
	}

	/** 通过媒体库获取所有Audio（Audio） */
	private static List<ResourceInfo> getAudioFiles(Context context, String shareRoot) {
		List<ResourceInfo> sharedFilesList = new ArrayList<ResourceInfo>();
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				getSelection(MediaStore.Audio.Media.DATA, shareRoot), null, null);
		try {
			int dataCol = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			int sizeCol = cur.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
			setSharedFilesListFromCursor(sharedFilesList, cur, dataCol, sizeCol);
		} finally {
			cur.close();
		}
		return sharedFilesList;
	}

	/** 通过媒体库获取所有Video（Video） */
	private static List<ResourceInfo> getVideoFiles(Context context, String shareRoot) {
		List<ResourceInfo> sharedFilesList = new ArrayList<ResourceInfo>();
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				getSelection(MediaStore.Video.Media.DATA, shareRoot), null, null);
		try {
			int dataCol = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int sizeCol = cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			setSharedFilesListFromCursor(sharedFilesList, cur, dataCol, sizeCol);
		} finally {
			cur.close();
		}
		return sharedFilesList;
	}

	private static void setSharedFilesListFromCursor(List<ResourceInfo> sharedFilesList, Cursor cur,
			int dataCol, int sizeCol) {
		// moveToFirst is false for an empty cursor, so an empty result adds nothing instead of
		// reading an invalid row.
		if (cur.moveToFirst()) {
			do {
				String fileFullPath = cur.getString(dataCol);
				String fileName = getFileNameByPath(fileFullPath);
				String fileSize = cur.getString(sizeCol);
				// SIZE is read as text and parsed, so a null or non-numeric value throws
				// NumberFormatException out of the loop; rows already added stay in the list.
				long size = Long.parseLong(fileSize);

				ResourceInfo resource = new ResourceInfo(fileName,
						IgrsResourceManager.getInstance()
								.getSharePathByPath(fileFullPath),
						IgrsResourceManager.getInstance().getUrlBypath(
								fileFullPath), size, false);
				resource.setType(IgrsTypeHelper.getFileTypeByName(fileName));
				sharedFilesList.add(resource);
			} while (cur.moveToNext());
		}
	}

	private static String getSelection(String column, String shareRoot) {
		String path = shareRoot;
		// The trailing separator stops a root of "/sdcard/share" from also matching
		// "/sdcard/share2/x.jpg". The selection becomes "_data LIKE '/sdcard/share/%'".
		if (!shareRoot.endsWith(File.separator)) {
			path = new StringBuilder(shareRoot).append(File.separator)
					.toString();
		}
		// 转义单引号，避免破坏SQL语句
		path = path.replace("'", "''");
		String selection = new StringBuilder(column).append(" LIKE ")
				.append("'").append(path).append("%").append("'").toString();
		return selection;
	}

	public static String encodePath(String path)
			throws UnsupportedEncodingException {
		if (path.contains("/")) {
			// split drops trailing empty strings, so "a/b/" gives ["a","b"] and "/x" gives
			// ["","x"]. Each segment gets a '/', and the last one is removed unless the input
			// ended in '/': "/x y" becomes "/x+y" and "a/b/" stays "a/b/". Input with no '/'
			// returns null.
			String[] childs = path.split("/");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < childs.length; i++) {
				sb.append(URLEncoder.encode(childs[i], "UTF-8")).append("/");
			}
			String encodePath = sb.toString();

			if (!path.endsWith("/")) {
				encodePath = encodePath.substring(0, encodePath.length() - 1);
			}
			return encodePath;

		}
		return null;
	}

	public static String getUrl(String schema, String host, int port,
			String path) {
		// path确保已编码
		URL url;
		String tmp = null;
		try {
			// The path is used as given, so characters illegal in a URI make toURI throw. Any
			// failure returns null, and toASCIIString escapes non-ASCII characters.
			url = new URL(schema, host, port, path);
			tmp = url.toURI().toASCIIString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return tmp;
	}

	private static String getExtensionFromFile(File f) {
		String extension = null;
		if (f.exists()) {
			extension = getExtensionByName(f.getName());
		}

		return extension;
	}

	public static String getExtensionByName(String filename) {
		String extension = null;
		if (filename != null) {
			// The last dot decides and the result is lowercased: "Photo.JPG" gives "jpg",
			// "a.tar.gz" gives "gz", ".nomedia" gives "nomedia", and a name with no dot gives
			// null.
			int p = filename.lastIndexOf(".");
			if (p != -1) {
				extension = filename.substring(p + 1).toLowerCase();
			}
		}

		return extension;
	}

	public static String getMimeTypeFromFile(File f) {
		String ext = getExtensionFromFile(f);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}

	private static String encodeBase32(String data) {
		byte[] tmp = null;
		try {
			tmp = data.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String str = null;
		if (tmp != null) {
			str = Base32.encode(tmp);
		}

		return str;
	}

	private static String decodeBase32(String data) {
		String str = null;
		try {
			byte[] tmp = Base32.decode(data);
			str = new String(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public static String decode_To_C3tiID(String igrsID) {
		String tmp = igrsID;
		// Only "u."-prefixed IDs are decoded, and the rest is uppercased first because
		// encode_To_IgrsID stores the Base32 text in lowercase. Other IDs come back unchanged.
		if (tmp.startsWith("u.")) {
			String subString = tmp.substring(2);
			tmp = decodeBase32(subString.toUpperCase());
		}

		return tmp;
	}

	public static String encode_To_IgrsID(String c3tiID) {
		String tmp = c3tiID;
		// IDs ending with the configured server host or starting with "d." stay as they are; every
		// other ID becomes "u." plus its lowercased Base32 text.
		if (!tmp.endsWith(Config.getKey("igrs.server.host"))
				&& !tmp.startsWith("d.")) {
			// 编码成base32，然后转换为小写
			tmp = "u." + encodeBase32(tmp).toLowerCase();
		}

		return tmp;
	}

	public static String getFullID(String userid, String resource) {
		String igrsid = IgrsUtil.encode_To_IgrsID(userid);
		String fullId = igrsid + "@" + Config.getKey("igrs.server.host");
		// A null or empty resource gives just "igrsid@host"; otherwise "/resource" is appended.
		if (resource != null && resource.length() > 0) {
			fullId = igrsid + "@" + Config.getKey("igrs.server.host") + "/"
					+ resource;
		}
		return fullId;
	}

	public static String getResourceByFullID(String fullid) {
		String resource = null;
		// Everything after the first '/' is taken, so "u.abc@host/tv/1" gives "tv/1"; with no '/'
		// the result is null.
		if ((fullid.indexOf('/')) != -1) {
			resource = fullid.substring(fullid.indexOf('/') + 1);
		}
		return resource;
	}

	public static String getBareJidByUserID(String userId) {
		String igrsId = IgrsUtil.encode_To_IgrsID(userId);
		return igrsId + "@" + Config.getKey("igrs.server.host");
	}

	public static String getUserIdByFullID(String fullId) {
		String userId = fullId;
		// Only the text before the first '@' is decoded, so "u.abc@host/tv" decodes "u.abc". A
		// string with no '@' is returned as given, even with a "u." prefix.
		int p = fullId.indexOf('@');
		if (p != -1) {
			userId = IgrsUtil.decode_To_C3tiID(fullId.substring(0, p));
		}
		return userId;
	}

	public static InetAddress getInetAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// Interfaces and their addresses are scanned in enumeration order and the first
			// non-loopback IPv4 address wins, so IPv6 addresses are skipped. No match or a
			// SocketException returns null.
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress;
					}

				}
			}
		} catch (SocketException e) {
		}

		return null;
	}

	public static String getHostAddress() {
		return IgrsUtil.getInetAddress() != null ? IgrsUtil.getInetAddress()
				.getHostAddress() : null;
	}

	public static boolean SDCardCanUse() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount reports a different state and gives
		// false.
		if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	public static XmlPullParser getXmlPullParserFromXML(String xml) {
		XmlPullParser pullParser = null;
		// getBytes and InputStreamReader both use the platform default charset, so the reader
		// decodes what getBytes encoded. A factory failure returns null, and a null xml string
		// throws NullPointerException.
		ByteArrayInputStream bin = new ByteArrayInputStream(xml.getBytes());
		InputStreamReader in = new InputStreamReader(bin);
		try {
			pullParser = XmlPullParserFactory.newInstance().newPullParser();
			pullParser.setInput(in);
		} catch (XmlPullParserException e1) {
		}

		return pullParser;
	}

}
