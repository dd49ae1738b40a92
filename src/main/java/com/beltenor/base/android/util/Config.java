package com.beltenor.base.android.util;

import java.util.ResourceBundle;

/**
 * The config is util for get some config of application.whose properties file is appconfig
 */
public class Config {
	
	/**
	 * Loads the "appconfig" bundle on every call; a missing bundle or key throws
	 * MissingResourceException.
	 */
	public static String getKey(String key) {
		 ResourceBundle proFileDefault = ResourceBundle.getBundle("appconfig");
		 String result = proFileDefault.getString(key);
		 return result;
	}
}
