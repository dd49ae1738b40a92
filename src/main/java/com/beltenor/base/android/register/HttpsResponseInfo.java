package com.beltenor.base.android.register;

/**
 * HTTP status code and, for codes other than 200, the status message of one register request.
 */
public class HttpsResponseInfo {
	/**
	 * For example, 200 for a successful request.
	 */
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
