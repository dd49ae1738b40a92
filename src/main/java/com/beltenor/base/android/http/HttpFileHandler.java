/*
 * Maps any request URI to a file below a replaceable share root by URL-decoding the URI and
 * appending it to docRoot, leaving the serving to the base class.
 */
package com.beltenor.base.android.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class HttpFileHandler extends BaseHttpRequestHandler {

	public HttpFileHandler(final String docRoot) {
		super(docRoot);
	}

	public void setShareRoot(final String shareRoot) {

		this.docRoot = shareRoot;
	}

	@Override
	protected String configBaseRoot(final String docRoot) {
		return docRoot;
	}

	@Override
	protected File getAccessFile(final String target) {
		File file = null;
		try {
			// For example, root /sdcard and target /Music/a%20b.mp3 give /sdcard/Music/a b.mp3.
			file = new File(this.docRoot, URLDecoder.decode(target, "UTF-8"));
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
			file = new File(target);
		}
		return file;
	}

}
