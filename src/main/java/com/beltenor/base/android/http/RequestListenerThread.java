/*
 * Listens on a server socket and hands each accepted connection, wrapped in a WorkerThread that
 * runs the shared HttpService, to the task engine. The constructor binds the first free port in
 * the range, sets connection parameters and registers three handlers by URI pattern:
 * RestrictHttpRequestHandler for /outer/, TbHttpRequestHandler for URIs ending in _tbigrs, and
 * HttpFileHandler for the rest. The two handlers built from docroot are kept in fields so their
 * roots can change while the listener runs. stopListener ends the loop by clearing the flag,
 * interrupting and closing the socket.
 */
package com.beltenor.base.android.http;

import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.util.IgrsTag;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

class RequestListenerThread extends Thread {
	private static boolean DEBUG = IgrsTag.isDebug;
	private final ServerSocket serversocket;
	private final HttpParams params;
	private final HttpService httpService;
	private HttpFileHandler httpFileHandler = null;
	private TbHttpRequestHandler tbHttpRequestHandler;
	private TaskEngine taskEngine = TaskEngine.getInstance();
	private boolean isRunning;

	public RequestListenerThread(final int min, final int max, final String docroot) throws IOException {
		this.serversocket = bindRange(min, max);

		this.setName("httpServer");
		this.params = new BasicHttpParams();
		// These parameters reach each accepted connection when run binds it. The 5000 ms
		// SO_TIMEOUT ends an idle connection's loop in WorkerThread through an I/O error.
		this.params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000).setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
			.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
			.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true).setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");

		// No interceptors are added to this processor, so responses carry only what the handlers
		// set.
		final HttpProcessor httpproc = new BasicHttpProcessor();
		final HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
		httpFileHandler = new HttpFileHandler(docroot);
		tbHttpRequestHandler = new TbHttpRequestHandler(docroot);
		reqistry.register("/outer/*", new RestrictHttpRequestHandler("/outer/"));
		reqistry.register("*_tbigrs", tbHttpRequestHandler);
		// "*" matches any URI and serves as the fallback when neither of the more specific
		// patterns applies.
		reqistry.register("*", httpFileHandler);

		this.httpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
		this.httpService.setParams(this.params);
		this.httpService.setHandlerResolver(reqistry);
	}

	public int getLocalPort() {

		// bindRange either returns a socket or throws, so a constructed listener reports its bound
		// port.
		return (serversocket == null) ? 10001 : serversocket.getLocalPort();
	}

	public void setRootHandler(final String shareRoot) {

		if (httpFileHandler != null) {
			httpFileHandler.setShareRoot(shareRoot);
		}
		if (tbHttpRequestHandler != null) {
			// The Tb handler's root is written directly on its field.
			tbHttpRequestHandler.docRoot = shareRoot;
		}
	}

	/**
	 * Unlike setRootHandler, this updates only the file handler. It returns 2000 when that handler
	 * exists and 2014 otherwise.
	 */
	public int setShareRoot(final String shareRoot) {
		int i;
		if (this.httpFileHandler != null) {
			this.httpFileHandler.setShareRoot(shareRoot);
			i = 2000;
		} else {
			i = 2014;
		}
		return i;
	}

	private ServerSocket bindRange(final int min, final int max) throws IOException {
		final int backlog = 500;
		int try_port = min;

		// Tries ports from min to max inclusive, in order, and returns the first that binds with a
		// backlog of 500. From 10001 to 10100 that is up to 100 attempts.
		while (try_port <= max) {
			try {
				final ServerSocket socket = new ServerSocket(try_port, backlog);
				return socket;
			} catch (final IOException e) {
				try_port++;
			}
		}

		throw new IOException("Unable to bind port, no ports available.");
	}

	public void stopListener() {

		// interrupt alone does not wake a thread blocked in accept. Closing the socket makes
		// accept throw, and run then leaves its loop.
		isRunning = false;
		interrupt();
		if (serversocket != null && !serversocket.isClosed()) {
			try {
				serversocket.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		isRunning = true;
		while (!Thread.interrupted() && isRunning) {
			try {
				final Socket socket = this.serversocket.accept();
				final DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
				conn.bind(socket, this.params);

				// The listener goes straight back to accept while the worker handles the
				// connection.
				taskEngine.submit(new WorkerThread(this.httpService, conn));
			} catch (final InterruptedIOException ex) {
				break;
			} catch (final IOException e) {
				e.printStackTrace();
				if (DEBUG)
					System.err.println("I/O error initialising connection thread: " + e.getMessage());
				break;
			}
		}

		// After the loop ends, the socket is closed if it is still open, so the port is released
		// even when an error ended the loop.
		try {
			if (serversocket != null && !serversocket.isClosed()) {
				serversocket.close();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
