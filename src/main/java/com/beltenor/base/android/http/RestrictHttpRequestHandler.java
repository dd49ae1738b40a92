package com.beltenor.base.android.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Here docRoot is the URI prefix "/outer/", not a directory.
 */
public class RestrictHttpRequestHandler extends BaseHttpRequestHandler {

	RestrictHttpRequestHandler(final String docRoot) {
		super(docRoot);
	}

	@Override
	protected String configBaseRoot(final String docRoot) {
		return docRoot;
	}

	@Override
	protected File getAccessFile(final String target) {
		File file = null;
		try {
			// skip the prefix but keep its trailing slash, so the rest is an absolute path
			final int index = target.indexOf(docRoot) + 6;
			// Example: "/outer/sdcard/a.mp3" gives index 6 and the path "/sdcard/a.mp3". A
			// decoding failure leaves the file null.
			final String directory = target.substring(index);
			file = new File(URLDecoder.decode(directory, "UTF-8"));
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return file;
	}
}
