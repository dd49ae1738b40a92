/*
 * Delegates each hostname check to the platform default verifier, captured when the class loads,
 * so HttpsGet connections get the standard host name match.
 */
package com.beltenor.base.android.register;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class MyHostnameVerifier implements HostnameVerifier {

		private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection
				.getDefaultHostnameVerifier();

		@Override
		public boolean verify(String hostname, SSLSession session) {
			// use the platform's default host name check
			return DEFAULT_VERIFIER.verify(hostname, session);
		}
	}
