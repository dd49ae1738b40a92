package com.beltenor.base.util;

/**
 * Global switches read by the service classes.
 */
public class IgrsTag {

	/**
	 * Debug logging switch. Most readers copy it into a static field when their class loads.
	 */
	public static boolean isDebug = false;

	/**
	 * Name of a ParserServerConfig.DeviceFactory constant (compared ignoring case) when the build
	 * runs on a vendor box that needs special handling; null otherwise.
	 */
	public static String especialFacotry;
}
