package com.beltenor.base.lenovo.netdesk;

import java.io.InputStream;
import java.util.List;

/**
 * Body stream and Set-Cookie values of one cloud response.
 */
public class ResponseValue {
	/**
	 * The body stream is still open; StreamUtil.parseStream reads and closes it.
	 */
	private InputStream inputStream;
	private List<String> cookies;

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setCookies(List<String> cookies) {
		this.cookies = cookies;
	}
}
