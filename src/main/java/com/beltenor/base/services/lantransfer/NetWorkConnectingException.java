package com.beltenor.base.services.lantransfer;

/**
 * The link-local connection to the peer is still being set up by another thread, so nothing was
 * sent.
 */
public class NetWorkConnectingException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetWorkConnectingException(String message) {
		super(message);
	}

	/**
	 * This keeps the underlying failure as the cause.
	 */
	public NetWorkConnectingException(String message, Throwable cause) {
		super(message, cause);
	}
}
