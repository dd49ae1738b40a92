/*
 * Sends one HTTP GET, optionally with a cookie, and returns the response stream together with the
 * Set-Cookie values filtered by UrlConnectCookieStore. The connection stays open after doGet so
 * the caller can read the stream, and closeConn must follow, as accessByGet does in finally.
 */
package com.beltenor.base.lenovo.netdesk;

import android.accounts.NetworkErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class UrlConnectHttpGet {
	private String urlpath;
	private HttpURLConnection conn;
	private String cookie;
	
	public UrlConnectHttpGet(String urlpath,String cookie){
		this.urlpath = urlpath;
		this.cookie = cookie;
	}
	
	/**
	 * Leaves cookie null.
	 */
	public UrlConnectHttpGet(String urlpath){
		this.urlpath = urlpath;
	}
	
	public ResponseValue doGet() throws NetworkErrorException{
		ResponseValue resVal = new ResponseValue();
		try {
			URL hostUrl = new URL(urlpath);
			conn = (HttpURLConnection)hostUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setRequestProperty("Cookie", cookie);
			conn.connect();
			InputStream inputStream = conn.getInputStream();
			resVal.setInputStream(inputStream);
			List<String> cookies = UrlConnectCookieStore.filterCookies(conn.getHeaderFields());
			resVal.setCookies(cookies);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// URL and I/O errors are printed, then rethrown as NetworkErrorException carrying the
			// message.
			throw new NetworkErrorException(e.getMessage(), e.getCause());
		} catch (IOException e) {
			e.printStackTrace();
			throw new NetworkErrorException(e.getMessage(), e.getCause());
		}	
		return resVal;
	}
	
	public void closeConn(){
		// Does nothing if doGet never opened a connection.
		if (conn != null){
			conn.disconnect();
		}
	}

}
