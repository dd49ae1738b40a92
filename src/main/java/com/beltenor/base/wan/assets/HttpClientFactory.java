package com.beltenor.base.wan.assets;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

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
 * Builds the HttpClient for the account portal: http on httpPort, https on httpsPort with the
 * server certificate checked against the platform's trust store, and a connection manager shared
 * safely between threads.
 */
@SuppressWarnings("deprecation")
public class HttpClientFactory {

	public static HttpClient getInstance(int httpPort, int httpsPort)
			throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// null: the platform's default trust managers check the portal's certificate chain
		sslContext.init(null, null, new SecureRandom());

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", httpPort, PlainSocketFactory.getSocketFactory()));
		schemeRegistry.register(new Scheme("https", httpsPort,
				new TlsSocketFactory(sslContext.getSocketFactory())));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(schemeRegistry));
	}

	/**
	 * TLS sockets from that context. org.apache.http.conn.ssl.SSLSocketFactory is not
	 * used because android-all carries an older class of that name.
	 */
	private static class TlsSocketFactory implements SchemeLayeredSocketFactory {
		private final SSLSocketFactory factory;

		TlsSocketFactory(SSLSocketFactory factory) {
			this.factory = factory;
		}

		@Override
		public Socket createSocket(HttpParams params) throws IOException {
			return factory.createSocket();
		}

		@Override
		public Socket connectSocket(Socket sock, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpParams params) throws IOException {
			Socket socket = sock != null ? sock : factory.createSocket();
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
			socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			return socket;
		}

		@Override
		public boolean isSecure(Socket sock) {
			return true;
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
				throws IOException {
			return factory.createSocket(socket, target, port, true);
		}
	}
}
