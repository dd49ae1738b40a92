/*
 * Converts text, files and XMPP IQ types into the IgrsType enums, and RealTimeMsgType back into IQ
 * types. Device and file type names are matched against fixed strings and fall back to unknown,
 * file names are classified by extension, and IQ types are mapped to RealTimeMsgType and back,
 * giving null for an IQ type with no counterpart. Matching mixes exact and case-insensitive
 * comparisons, so which spellings are accepted depends on the branch.
 */
package com.beltenor.base.android.util;

import java.io.File;

import org.jivesoftware.smack.packet.IQ;

import com.beltenor.base.android.util.IgrsType.DeviceType;
import com.beltenor.base.android.util.IgrsType.FileType;
import com.beltenor.base.android.util.IgrsType.RealTimeMsgType;

public class IgrsTypeHelper {
	
	public static DeviceType getDeviceType(String dt) {
		if (dt == null)
			return DeviceType.unknown;
		// "pc" and most other names need exact case, so "PC" gives unknown, while UNION and
		// airCondition accept any case; Mobilephone is accepted in two spellings.
		if (dt.equals("pc")) {
			return DeviceType.pc;
		} else if(dt.equalsIgnoreCase("UNION")) {
			return DeviceType.UNION;
		} else if (dt.equalsIgnoreCase("airCondition")) {
			return DeviceType.airCondition;
		} else if (dt.equals("notebook")) {
			return DeviceType.notebook;
		} else if (dt.equals("pda")) {
			return DeviceType.pda;
		} else if (dt.equals("dc")) {
			return DeviceType.dc;
		} else if (dt.equals("dv")) {
			return DeviceType.dv;
		} else if (dt.equals("mp3")) {
			return DeviceType.mp3;
		} else if (dt.equals("mp4")) {
			return DeviceType.mp4;
		} else if (dt.equals("Mobilephone")) {
			return DeviceType.Mobilephone;
		} else if (dt.equals("mobilephone")) {
			return DeviceType.Mobilephone;
		} else if (dt.equals("stb")) {
			return DeviceType.stb;
		} else if (dt.equals("tv")) {
			return DeviceType.tv;
		} else if (dt.equals("vcr")) {
			return DeviceType.vcr;
		} else if (dt.equals("dvd")) {
			return DeviceType.dvd;
		} else if (dt.equals("nas")) {
			return DeviceType.nas;
		} else if (dt.equals("ehome")) {
			return DeviceType.ehome;
		} else if (dt.equals("magictouch")) {
			return DeviceType.magictouch;
		} else if(dt.equals("PAD")) {
			return DeviceType.PAD;
		} else {
		  // Also reached for the text "unknown" itself, which has no branch of its own.
		  return DeviceType.unknown;
		}
	}
	
	public static FileType getFileType(String fileType) {
		if (fileType == null)
			return FileType.unknown;
		// The first five names need exact case and the rest match in any case, so "Video" gives
		// unknown but "STREAM" gives stream.
		if (fileType.equals("doc")) {
			return FileType.doc;
		} else if (fileType.equals("music")) {
			return FileType.music;
		} else if (fileType.equals("pic")) {
			return FileType.pic;
		} else if (fileType.equals("video")) {
			return FileType.video;
		} else if (fileType.equals("folder")) {
			return FileType.folder;
		} else if (fileType.equalsIgnoreCase("qiyiReference")) {
			return FileType.qiyiReference;
		} else if (fileType.equalsIgnoreCase("leShi")){
			return FileType.leShi;
		} else if (fileType.equalsIgnoreCase("huanNet")) {
			return FileType.huanNet;
		} else if (fileType.equalsIgnoreCase("classics")) {
			return FileType.classics;
		} else if (fileType.equalsIgnoreCase("downResource")) {
			return FileType.downResource;
		} else if (fileType.equalsIgnoreCase("webBrower")) {
			return FileType.webBrower;
		} else if (fileType.equalsIgnoreCase("longText")) {
			return FileType.longText;
		} else if (fileType.equalsIgnoreCase("postData")) {
			return FileType.postData;
		} else if (fileType.equalsIgnoreCase("androidApp")) {
			return FileType.androidApp;
		} else if (fileType.equalsIgnoreCase("iosApp")) {
			return FileType.iosApp;
		} else if (fileType.equalsIgnoreCase("epg")) {
			return FileType.epg;
		} else if (fileType.equalsIgnoreCase("remoteDesktop")){
			return FileType.remoteDesktop;
		} else if (fileType.equalsIgnoreCase("stream")) {
			return FileType.stream;
		} else if (fileType.equalsIgnoreCase("pptv")) {
			return FileType.pptv;
		} else {
		   // Names of constants that have no branch here, such as "bestV" or
		   // "localBesideResource", also land on unknown.
		   return FileType.unknown;
		}
	}
	
	public static FileType getFileTypeByName(String name) {
		// The extension comes from IgrsUtil.getExtensionByName, and a null result short-circuits
		// to unknown.
		String end = IgrsUtil.getExtensionByName(name);
		if (end == null)
			return FileType.unknown;
		// Extension checks are case-sensitive except the final m4a test, so "M4A" gives music
		// while "JPG" gives unknown.
		if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") ||
			end.equals("jpe") || end.equals("jfif") || end.equals("bmp") || end.equals("tif") || end.equals("tiff")) 
		{
			return FileType.pic;
		} else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || 
			       end.equals("ogg") || end.equals("wav") || end.equals("wma") || end.equalsIgnoreCase("m4a")) 
		{
			return FileType.music;
		} else if (end.equals("3gp") || end.equals("mp4") || end.equals("rm")  || end.equals("rmvb") || 
			       end.equals("avi") || end.equals("mov") || end.equals("asf") || end.equals("navi") || 
			       end.equals("ra")  || end.equals("ram") || end.equals("mkv") || end.equals("flv") || end.equals("mpeg")) 
		{
			return FileType.video;
		} else {
			return FileType.unknown;
		}
		
	}
	
	public static FileType getFileTypeByFile (File file) {
		FileType ret = FileType.unknown;
		// A path that does not exist gives unknown without looking at its name, and a directory
		// gives folder whatever its name.
		if (file.exists()) {
			if (file.isDirectory()) {
				ret = FileType.folder;
			} else {
				String name = file.getName();
				ret = getFileTypeByName(name);
			}
		}
		return ret;
	}
	
	public static RealTimeMsgType getRealTimeMsgType(IQ.Type type) {
		// IQ.Type.ERROR, or any type other than SET, GET and RESULT, yields null, so callers must
		// handle a null result.
		return type.equals(IQ.Type.SET) ? 
				RealTimeMsgType.set : type.equals(IQ.Type.GET) ? RealTimeMsgType.get : type.equals(IQ.Type.RESULT) ? RealTimeMsgType.result : null;
	}
	
	public static IQ.Type getIQType(RealTimeMsgType realTimeMsgType) {
		// Each of the three RealTimeMsgType constants has a branch, so any non-null argument
		// yields a non-null IQ type.
		return realTimeMsgType.equals(RealTimeMsgType.set) ?
				IQ.Type.SET : realTimeMsgType.equals(RealTimeMsgType.get) ? IQ.Type.GET : realTimeMsgType.equals(RealTimeMsgType.result) ? IQ.Type.RESULT : null;
	}
	
}
