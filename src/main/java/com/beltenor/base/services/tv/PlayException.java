package com.beltenor.base.services.tv;

/**
 * Raised by a player that cannot play the requested resource.
 */
public class PlayException extends Exception {
	/**
	 * It has only the no-argument constructor, so it carries no message or cause.
	 */
	private static final long serialVersionUID = 1L;
}
