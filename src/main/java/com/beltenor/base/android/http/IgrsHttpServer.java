/*
 * Keeps one RequestListenerThread reference and offers start, stop, root change and port queries
 * on it; the start and stop methods are synchronized on this object. A live listener is reused and
 * only its root changes. A missing or dead one is replaced by a new non-daemon thread bound to the
 * first free port from 10001 to 10100.
 */
package com.beltenor.base.android.http;

import com.beltenor.base.android.util.IgrsUtil;

import java.io.IOException;

public class IgrsHttpServer {
	private RequestListenerThread thread_RequestListener = null;
	private int min = 10001;
	private int max = 10100;

	public synchronized int startHttpServer(final String root) {

		int ret;
		if (thread_RequestListener != null && thread_RequestListener.isAlive()) {
			// Returns the listener's result for the root update rather than 2000.
			ret = thread_RequestListener.setShareRoot(root);
		} else {
			try {
				thread_RequestListener = new RequestListenerThread(min, max, root);
				thread_RequestListener.setDaemon(false);
				thread_RequestListener.start();
				ret = 2000;
			} catch (final IOException e) {
				// An IOException, such as no free port, becomes a return code that IgrsUtil
				// derives from its message.
				ret = IgrsUtil.getRetFromErrorMessage(e.getMessage());
			}
		}
		return ret;
	}

	public synchronized void stopHttpServer() {

		if (thread_RequestListener != null) {
			thread_RequestListener.stopListener();
		}
	}

	private synchronized void startCheckHttpServer(final String root) {

		if (thread_RequestListener == null ||
			(thread_RequestListener != null && !thread_RequestListener.isAlive())) {
			try {
				thread_RequestListener = new RequestListenerThread(min, max, root);
				thread_RequestListener.setDaemon(false);
				thread_RequestListener.start();
			} catch (final IOException e) {

			}
		}
	}

	public boolean isRunning() {

		return (thread_RequestListener != null) ? thread_RequestListener.isAlive() : false;
	}

	/**
	 * Does nothing before the first start. Otherwise it updates both handlers' roots and starts a
	 * fresh listener if the old one has died.
	 */
	public void setRootDirChange(final String rootDir) {

		if (thread_RequestListener != null) {
			thread_RequestListener.setRootHandler(rootDir);
			startCheckHttpServer(rootDir);
		}
	}

	public int getHttpLocalPort() {

		// Returns 10001, the lowest port tried, before any start.
		return (thread_RequestListener != null) ? thread_RequestListener.getLocalPort() : 10001;
	}

}
