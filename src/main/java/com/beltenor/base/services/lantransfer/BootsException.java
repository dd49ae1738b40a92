package com.beltenor.base.services.lantransfer;

/**
 * The LAN service could not be started (already running, bad names, or mDNS set-up failed).
 */
public class BootsException extends Exception {
	private static final long serialVersionUID = 1L;

	public BootsException(String message) {
		super(message);
	}

	/**
	 * This keeps the underlying failure, such as the mDNS error, as the cause.
	 */
	public BootsException(String message, Throwable cause) {
		super(message, cause);
	}
}
