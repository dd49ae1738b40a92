/*
 * Groups the enums shared across the library. DeviceStatus, DeviceType and FileType each carry an
 * explicit int typeValue used for serialization, with a static lookup that turns an int back into
 * a constant and sends any unlisted int to a fallback. The other enums are identified only by name
 * or ordinal.
 */
package com.beltenor.base.android.util;

public final class IgrsType {
	
	/**
	 * Enum for real time message type
	 */
	public enum RealTimeMsgType {
		get, 
		set,
		result;
	}
	
	/**
	 * Enum for type of message
	 */
	public enum MessageType {
		realtime, 
		normal;
	}
	
	/**
	 * Enum for different type of user
	 */
	public enum UserType {
		normal,
		unknown
	}
	

	/**
	 * Enum for device status
	 */
	public enum DeviceStatus {
		
		/**
		 * DeviceInfo parcels these numbers, so the writing side and the reading side must agree on
		 * them.
		 */
		online(0),
		offline(1);
		
		private int typeValue;
		
		private DeviceStatus(int type) {
			typeValue = type;
		}
		
		public int getTypeValue () {
			return typeValue;
		}
		
		public static DeviceStatus getLineStatusByValue(int typeValue) {
			switch (typeValue) {
			case 0:
				return online;
			case 1:
				return offline;
			}
			// Any int other than 0 or 1, for example -1, reads as offline.
			return offline;
		}
	}
	
	/**
	 * Enum for device type
	 */
	public enum DeviceType {
		pc(0),
		notebook(1),
		pda(2),
		dc(3),
		dv(4),
		mp3(5),
		mp4(6),
		Mobilephone(7),
		stb(8),
		tv(9),
		vcr(10),
		dvd(11),
		nas(12),
		ehome(13),
		magictouch(14),
		unknown(15),
		PAD(16),
		UNION(17),
		airCondition(18);
		
		private int typeValue;
		
		private DeviceType(int type) {
		    typeValue = type;
		}
		
		public int getTypeValue() {
			return typeValue;
		}
		
		public static DeviceType getTypeByValue (int typeValue) {
			switch (typeValue) {
				case 0: return pc;
				case 1: return notebook;
				case 2: return pda;
				case 3:	return dc;
				case 4: return dv;
				case 5: return mp3;
				case 6: return mp4;
				case 7: return Mobilephone;
				case 8: return stb;
				case 9: return tv;
				case 10:return vcr;
				case 11:return dvd;
				case 12:return nas;
				case 13:return ehome;
				case 14:return magictouch;
				case 15: return unknown;
				case 16: return PAD;
				case 17:  return UNION;
				case 18:  return airCondition;
			}
			// Values outside 0 to 18, for example 19, give unknown, which also has its own value
			// 15.
			return unknown;
		}
		
	}
	
	/**
	 * Enum for file type
	 */
	public enum FileType {
		pic(0),
		music(1),
		video(2),
		doc(3),
		folder(4),
		/**
		 * Declared out of numeric order, so classics has ordinal 5 but typeValue 20; use
		 * getTypeValue, not ordinal(), for the wire value.
		 */
		classics(20),
		qiyiReference(5),
		leShi(6),
		huanNet(7),
		localBesideResource(8),
		bestV(9),
		unknown(10),
		downResource(11),
		webBrower(12),
		longText(13),
		postData(14),
		androidApp(15),
		iosApp(16),
		epg(17),
		stream(18),
		remoteDesktop(19),
		pptv(21);
		
		private int typeValue;
		
		FileType(int type) {
			typeValue = type;
		}
		
		public int getTypeValue () {
			return typeValue;
		}
		
		public static FileType getFileTypeByValue (int typeValue) {
			switch (typeValue) {
			case 0: return pic;
			case 1: return music;
			case 2: return video;
			case 3: return doc;
			case 4: return folder;
			case 5: return qiyiReference; 
			case 6: return leShi;
			case 7: return huanNet;
			case 8: return localBesideResource;
			case 9: return bestV;
			case 10: return unknown ;
			case 11: return downResource;
			case 12: return webBrower;
			case 13: return longText;
			case 14: return postData;
			case 15: return androidApp;
			case 16: return iosApp;
			case 17: return epg;
			case 18: return stream;
			case 19: return remoteDesktop;
			case 20: return classics;
			case 21: return pptv;
			}
			// Every value from 0 to 21 has a case, so only values outside that range reach this
			// fallback.
			return unknown;
		}
	}
	
	/**
	 * Enum for file status
	 */
	public enum FileStatus {
		
		/**
		 * These constants have no numeric value, so any serialization relies on name or ordinal,
		 * and reordering them changes the ordinals.
		 */
		initial,
		in_progress, 
		complete,
		error,
		cancelled,
		refused;
	}
	
}
