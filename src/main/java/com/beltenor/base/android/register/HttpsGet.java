/*
 * Issues one HTTPS GET to a fixed URL and reports the status code, plus the status message when
 * the code is not 200. The constructor builds a TLS socket factory from MyX509TrustManager once.
 * doGetRun opens the connection, applies that factory and MyHostnameVerifier, then reads the
 * response code.
 */
package com.beltenor.base.android.register;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

final class HttpsGet {
	private String url = "";
	private MyX509TrustManager xtm = new MyX509TrustManager();
	private MyHostnameVerifier hnv = new MyHostnameVerifier();
	private SSLSocketFactory sslSocketFactory = null;
	
	public HttpsGet(String url) throws Exception{
		this.url = url;
		// trust server cert,  use myself TrustManager
		SSLContext sslContext = null;
		
		try {
			sslContext = SSLContext.getInstance("TLS");
			X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
			// A null key manager array means no client certificate is offered, and the supplied
			// trust manager decides which server chains are accepted.
			sslContext.init(null, xtmArray, new SecureRandom());
		} catch (GeneralSecurityException gse) {
			throw new Exception(gse.getMessage());
		}
		
		if (sslContext != null) {
			sslSocketFactory = sslContext.getSocketFactory();
		}
	}
	
	public HttpsResponseInfo doGetRun() throws Exception{
		HttpsURLConnection urlCon = null;
		HttpsResponseInfo hri = new HttpsResponseInfo();
		try {
			urlCon = (HttpsURLConnection) (new URL(url).openConnection());
			if (sslSocketFactory != null) {
				urlCon.setSSLSocketFactory(sslSocketFactory);
			}
			//  hostname check, use myself hostnameverifier
			urlCon.setHostnameVerifier(hnv);
			urlCon.setConnectTimeout(10 * 1000);
			// getResponseCode sends the request and waits for the status line; the 10 second limit
			// covers only connection setup, not reading.
			final int code = urlCon.getResponseCode();
			
			hri.setCode(code);
			if (code != 200) {
				String msg = urlCon.getResponseMessage();
				hri.setMessage(msg);
			}
		} catch (MalformedURLException mue) {
			new Exception(mue.getMessage());
		} catch (IOException ioe) {
			new Exception(ioe.getMessage());
		} catch (Exception e) {
			throw e;
		}
		
		return hri;
	}
}
