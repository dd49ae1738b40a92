/*
 * Pulls cookies out of response headers and keeps one cookie string in the app's private file
 * storage. filterCookies turns a header map into bare name=value strings. addCookie replaces the
 * stored file each time, and getCookie reads it back.
 */
package com.beltenor.base.lenovo.netdesk;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UrlConnectCookieStore {
	private static final String filename = "cookieFile.temp";
	
	/**
	 * A null map returns null, and a map with no Set-Cookie header returns an empty list. The
	 * header name is matched without regard to case, and only the first match is used. For
	 * example, "sid=abc; Path=/" becomes "sid=abc".
	 */
	public static List<String> filterCookies(Map<String,List<String>> maps){
		if (maps != null){
			List<String> allCookies = new ArrayList<String>();
			List<String> cookies = new ArrayList<String>();
			
			Set<Map.Entry<String, List<String>>> entrys = maps.entrySet();
			for (Map.Entry<String ,List<String>> entry : entrys){
				String cookieKey = entry.getKey();
				if ("Set-Cookie".equalsIgnoreCase(cookieKey)){
					allCookies = entry.getValue();
					break;
				}
			}
		
			for (String allcookie : allCookies){
				// 只保留第一个分号之前的 name=value 部分
				int end = allcookie.indexOf(";");
				cookies.add(end < 0 ? allcookie : allcookie.substring(0, end));
			}
			
			return cookies;
		}
		return null;
	}
	
	public static void addCookie(Context context,String cookieVal){
		try {
			// MODE_PRIVATE overwrites the file, so only the latest value is kept.
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(cookieVal.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static String getCookie(Context context){
		String cookieVal = null;
		
		try {
			FileInputStream fis = context.openFileInput(filename);
			byte[] buf = new byte[1024];
			// One read into a 1024-byte buffer; unused bytes stay zero and trim then strips them.
			// A missing file leaves cookieVal null, so null is returned.
			fis.read(buf);
			cookieVal = new String(buf, 0, buf.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cookieVal == null ? null : cookieVal.trim();
	}
	
}
