package com.example.hisense_ac_client_v2.util;

/**
 * Receives weather data as one string.
 */
public interface ICallback {
	/**
	 * 
	 * @param result
	 *            the weather information
	 */
	void reflashWeather(String result);

}
