package com.beltenor.base.wan.assets;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HttpClient for the account portal: http on httpPort, https on httpsPort with any
 * server certificate and host name accepted, and a connection manager shared safely between
 * threads.
 */
@SuppressWarnings("deprecation")
public class HttpClientFactory {

	/**
	 * Each call builds a new client and connection manager. Both ports must be in 1..65535, or the
	 * Scheme constructor throws IllegalArgumentException.
	 */
	public static HttpClient getInstance(int httpPort, int httpsPort)
			throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, new TrustManager[] { new X509TrustManager() {

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, new SecureRandom());

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", httpPort, PlainSocketFactory.getSocketFactory()));
		schemeRegistry.register(new Scheme("https", httpsPort,
				new TrustAllSocketFactory(sslContext.getSocketFactory())));
		// The thread-safe manager lets one client run requests from several threads at once.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(schemeRegistry));
	}

	/**
	 * TLS sockets from the trust-all context. org.apache.http.conn.ssl.SSLSocketFactory is not
	 * used because android-all carries an older class of that name.
	 */
	private static class TrustAllSocketFactory implements SchemeLayeredSocketFactory {
		private final SSLSocketFactory factory;

		TrustAllSocketFactory(SSLSocketFactory factory) {
			this.factory = factory;
		}

		@Override
		public Socket createSocket(HttpParams params) throws IOException {
			return factory.createSocket();
		}

		@Override
		public Socket connectSocket(Socket sock, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpParams params) throws IOException {
			// If no socket is passed, a new unconnected TLS socket is made here. Its handshake
			// starts on the first read or write.
			Socket socket = sock != null ? sock : factory.createSocket();
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			// A timeout of 0 in the params means waiting without limit, both for the connect and
			// for each read.
			socket.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
			socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			return socket;
		}

		@Override
		public boolean isSecure(Socket sock) {
			// Every socket of this factory is TLS, so the socket itself is not inspected.
			return true;
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
				throws IOException {
			// autoClose true means closing the TLS layer also closes the plain socket beneath it.
			return factory.createSocket(socket, target, port, true);
		}
	}
}
