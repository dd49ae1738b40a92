package com.beltenor.base.android.util;

/**
 * Common base of the entity classes (device, resource and EPG entries). It holds the display
 * title and address that some of them carry.
 */
public class BaseEntity {

	/**
	 * Protected so subclasses can set these; this class has no accessors for them.
	 */
	protected String title;

	protected String address;
}
