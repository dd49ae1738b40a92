package com.beltenor.base.lenovo.netdesk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/**
	 * Reads the whole stream as UTF-8 text and closes it; returns null if reading fails.
	 */
	public static String parseStream(InputStream in) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The body is read in 1 KB chunks, and the output buffer grows to the full body size.
		byte[] buf = new byte[1024];
		try {
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
