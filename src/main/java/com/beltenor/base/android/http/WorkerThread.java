/*
 * Serves all requests on one accepted connection by calling HttpService.handleRequest until the
 * connection closes, an exception ends the loop or the thread is interrupted, then shuts the
 * connection down.
 */
package com.beltenor.base.android.http;

import com.beltenor.base.util.IgrsTag;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

class WorkerThread extends Thread {
	private static boolean DEBUG = IgrsTag.isDebug;
	private final HttpService httpservice;
	private HttpServerConnection conn;

	public WorkerThread(final HttpService httpservice, final HttpServerConnection conn) {
		super();

		this.httpservice = httpservice;
		this.conn = conn;
	}

	@Override
	public void run() {

		// One context is shared by all requests on this connection.
		final HttpContext context = new BasicHttpContext(null);
		try {
			while (!Thread.interrupted() && this.conn.isOpen()) {
				this.httpservice.handleRequest(this.conn, context);
			}
		} catch (final ConnectionClosedException ex) {
			if (DEBUG)
				System.err.println("Client closed connection");
		} catch (final IOException ex) {
			if (DEBUG)
				System.err.println("I/O error: " + ex.getMessage());
		} catch (final HttpException ex) {
			if (DEBUG)
				System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
		} finally {
			try {
				// shutdown force-closes the connection without a graceful flush, and it runs
				// however the loop ended.
				this.conn.shutdown();
				this.conn = null;
			} catch (final IOException ignore) {
				if (DEBUG)
					System.err.println("I/O error: " + ignore.getMessage());
			}
		}
	}
}
