/*
 * Asks an HTTP version-query endpoint whether a newer version of a named project exists. The
 * constructor builds the query URL, and isCurrentVersionCheck fetches it with 30-second connect
 * and read timeouts. It passes the XML reply and this object to
 * PullParserServerUtil.parserVersionFromXMl, then compares the public hostVersion field against
 * the version given at construction.
 */
package com.beltenor.base.common;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class StackProtocolCheck {
	
	public String hostAddress;
	public String fileName;
	public String hostVersion;
	public int fileSize = 0;
	
	private String currentVersion;
		
	public StackProtocolCheck(String hostAddress, String currentVersion, String projectName){		
	
		this.hostAddress = hostAddress;
		this.currentVersion = currentVersion;
		this.hostAddress +=  "/" + "VersionQuery?appName=" + projectName;
	}

	/**
	 * Returns true only on HTTP 200 with a non-empty hostVersion that compares above the current
	 * version. Equal versions, other status codes and any exception all give false, and the
	 * exception is only printed.
	 */
	public boolean isCurrentVersionCheck() {
		boolean isNeedUpdate = false;

		try {
			// 进行版本信息的获取
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpGet request = new HttpGet(hostAddress);
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				//默认XML格式
				String resultText = EntityUtils.toString(response.getEntity());
				PullParserServerUtil.parserVersionFromXMl(resultText, this);
				
				// Empty versions are ignored; versions are compared segment by segment, numerically
				// where possible, so "1.10.0" sorts above "1.9.00".
				if((hostVersion != null) && (hostVersion.length() > 0)){
					if(compareVersions(hostVersion, currentVersion) > 0){
						isNeedUpdate = true;
					}else if (compareVersions(hostVersion, currentVersion) < 0){
						isNeedUpdate = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isNeedUpdate;
	}

	/**
	 * Returns the sign of the first differing dot-separated segment, so "1.10.0" against "1.9.00"
	 * is positive. A missing segment counts as "0", which makes "1.2" equal "1.2.0". A null
	 * argument throws NullPointerException, which the caller's catch turns into false.
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int c;
			try {
				c = Integer.valueOf(p).compareTo(Integer.valueOf(q));
			} catch (NumberFormatException e) {
				c = p.compareToIgnoreCase(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
