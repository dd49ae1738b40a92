/*
 * Sends one form-encoded POST, with a cookie if one is given, and returns the response body stream
 * together with the cookies the response set. doPost keeps the connection in a field so that
 * closeConn can disconnect it once the caller has read the stream. URL and I/O failures come back
 * as NetworkErrorException.
 */
package com.beltenor.base.lenovo.netdesk;

import android.accounts.NetworkErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class UrlConnectHttpPost {
	private String urlpath;
	private String params;
	/**
	 * Set by doPost; calling closeConn before doPost does nothing.
	 */
	private HttpURLConnection conn;
	private String cookie;
	
	/**
	 * @param params form body, already in name=value&name=value form
	 * @param cookie Cookie header value, or null for none
	 */
	public UrlConnectHttpPost(String urlpath,String params,String cookie){
		this.urlpath = urlpath;
		this.params = params;
		this.cookie = cookie;
	}
	
	public ResponseValue doPost() throws NetworkErrorException{
		ResponseValue resVal = new ResponseValue();
		try {
			URL hostUrl = new URL(urlpath);
			conn = (HttpURLConnection)hostUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (cookie != null){
				conn.setRequestProperty("Cookie", cookie);
			}
			OutputStream out = conn.getOutputStream();
			// The body is written as UTF-8 bytes; params must already be URL-encoded.
			out.write(params.getBytes("UTF-8"));
			out.flush();
			out.close();
			// A status of 400 or above makes getInputStream throw, which ends in
			// NetworkErrorException. The stream is left open for the caller, for example
			// StreamUtil.parseStream, which reads and closes it.
			InputStream inputStream = conn.getInputStream();
			resVal.setInputStream(inputStream);
			// The header map goes through UrlConnectCookieStore.filterCookies, and the cookies it
			// returns are stored on the response.
			List<String> cookies = UrlConnectCookieStore.filterCookies(conn.getHeaderFields());
			resVal.setCookies(cookies);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new NetworkErrorException(e.getMessage(), e.getCause());
		} catch (IOException e) {
			e.printStackTrace();
			throw new NetworkErrorException(e.getMessage(), e.getCause());
		}	
		return resVal;
	}
	
	public void closeConn(){
		if (conn != null){
			conn.disconnect();
		}
	}

}
