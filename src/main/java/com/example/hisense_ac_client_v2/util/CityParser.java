/*
 * Declares a single parse step that consumes an XML input stream; PullCitycodeParser implements
 * it.
 */
package com.example.hisense_ac_client_v2.util;

import java.io.InputStream;

public interface CityParser {
	public void parse(InputStream is)throws Exception;
}
