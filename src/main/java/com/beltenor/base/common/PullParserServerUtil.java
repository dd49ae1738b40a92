/*
 * Builds and reads small XML command and response documents with the platform pull parser and
 * serializer. saveXML writes one application element wrapping a single command element whose five
 * attributes come from its arguments. getTokenFromXMl and parserVersionFromXMl scan a response.
 * Each first keeps an "ok" status taken from the rsp element's first attribute, then reads child
 * element text. The token reader lets parse errors propagate. The version reader logs them and
 * returns whatever status it had gathered.
 */
package com.beltenor.base.common;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PullParserServerUtil {

	/**
	 * 
	 * <application xmlns="http://www.igrslink.com/tv#command"> <command
	 * class="connect" type="submit" param="..."
	 * ctrl=0 /></application>
	 */

	public static String saveXML(String className, String type, String param,
			String ctrl, String value) throws Exception {
		String xml = null;
		// 内存流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStreamWriter outWriter = new OutputStreamWriter(baos, "UTF-8");// 指定字符编码
		BufferedWriter bufWriter = new BufferedWriter(outWriter);
		// XmlSerializer对象
		XmlSerializer serializer = Xml.newSerializer();
		// 设置输出
		serializer.setOutput(bufWriter);
		// With arguments ("connect","submit","p","0","v") the output is one application element
		// holding a command element with class="connect" type="submit" param="p" ctrl="0"
		// value="v". startDocument is never called, so no XML declaration is written.
		serializer.startTag("", "application");
		serializer.attribute("", "xmlns", "http://www.igrslink.com/tv#command");
		serializer.startTag("", "command");
		serializer.attribute("", "class", className);
		serializer.attribute("", "type", type);
		serializer.attribute("", "param", param);
		serializer.attribute("", "ctrl", ctrl);
		serializer.attribute("", "value", value);
		serializer.endTag("", "command");
		serializer.endTag("", "application");
		// 数据刷入缓冲区
		serializer.flush();
		// The writer chain has to be flushed before reading baos, or characters still buffered in
		// BufferedWriter or OutputStreamWriter would be missing from the returned string.
		bufWriter.flush();
		bufWriter.close();
		xml = baos.toString();
		return xml;
	}

	// parser control xml string
	/**
	 * <application xmlns="http://www.igrslink.com/fileserver"><rsp
	 * stat="ok"><token>
	 * ***************</token></rsp></application>
	 * */
	public static String getTokenFromXMl(String xml) throws Exception {
		String token = null;
		InputStream is = new ByteArrayInputStream(xml.getBytes());
		// 创建pullparser
		XmlPullParser parser = Xml.newPullParser();

		parser.setInput(is, "UTF-8");

		// 读取内容
		int evenType = parser.getEventType();
		while (evenType != XmlPullParser.END_DOCUMENT) {
			switch (evenType) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				// The status is read from the first attribute by position, not by name, so stat
				// must be rsp's first attribute. The matched "ok" itself is stored in token, where
				// it acts as a flag.
				if ("rsp".equals(tag)) {
					Log.i("10", parser.getAttributeValue(0));
					if (parser.getAttributeValue(0).equals("ok")) {
						token = parser.getAttributeValue(0);
					}
				}
				// A token element is read only after an ok status. For rsp stat="ok" containing
				// token "abc", token goes null → "ok" → "abc". With any other status it stays
				// null.
				if ("ok".equals(token))
					if ("token".equals(tag)) {
						token = parser.nextText();
					}
				break;
			case XmlPullParser.END_TAG:
				// nextText already consumes the token end tag, so this early return only fires
				// when the token element was skipped (no ok status), and it returns null there.
				// After a successful read, the loop runs to END_DOCUMENT and returns the token
				// below.
				if (parser.getName().equalsIgnoreCase("token")) {
					is.close();
					return token;
				}
			}
			evenType = parser.next();
		}

		is.close();
		return token;
	}

	public static String parserVersionFromXMl(String xml,
			StackProtocolCheck check) {
		String isOK = null;
		InputStream is = new ByteArrayInputStream(xml.getBytes());
		// 创建pullparser
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");
			// 读取内容
			int evenType = parser.getEventType();
			while (evenType != XmlPullParser.END_DOCUMENT) {

				switch (evenType) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if ("rsp".equals(tag)) {
						// As in getTokenFromXMl, the status comes from the first attribute by
						// position. isOK stays null unless that value is "ok".
						if (parser.getAttributeValue(0).equals("ok")) {
							isOK = parser.getAttributeValue(0);
						}
					} else if (tag.equalsIgnoreCase("fileName")) {
						String version = parser.nextText();
						check.fileName = version;
					} else if (tag.equalsIgnoreCase("fileSize")) {
						String size = parser.nextText();
						// Integer.parseInt throws on a non-numeric size. The catch below swallows
						// the exception and the method returns the status gathered so far, leaving
						// later fields of check unset.
						check.fileSize = Integer.parseInt(size);
					} else if (tag.equalsIgnoreCase("fileVersion")) {
						String hostversion = parser.nextText();
						check.hostVersion = hostversion;
					}
					break;
				case XmlPullParser.END_TAG:
					// Fields are written into check as their elements appear, and parsing stops
					// when rsp closes. Anything after rsp is ignored, and on failure check can be
					// only partly filled.
					if (parser.getName().equalsIgnoreCase("rsp")) {
						return isOK;
					}
				}
				evenType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isOK;
	}
}
