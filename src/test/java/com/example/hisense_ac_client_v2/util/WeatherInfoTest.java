/*
 * Feeds sample replies to WeatherInfo's three static parsers and checks the static fields they
 * fill. An empty reply must leave a field as it was.
 */
package com.example.hisense_ac_client_v2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The three weather replies the home page reads (weather.com.cn sk and cityinfo, pm25.in pm2_5), in
 * those services' formats.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherInfoTest {

	@Test
	public void parsesCurrentTodayAndPmReplies() {
		WeatherInfo.parseJson_sk("{\"weatherinfo\":{\"city\":\"北京\",\"cityid\":\"101010100\",\"temp\":\"27.9\","
				+ "\"WD\":\"南风\",\"WS\":\"3级\",\"SD\":\"45%\",\"WSE\":\"3\",\"time\":\"17:55\"}}");
		WeatherInfo.parseJson_city("{\"weatherinfo\":{\"city\":\"北京\",\"cityid\":\"101010100\",\"temp1\":\"31℃\","
				+ "\"temp2\":\"20℃\",\"weather\":\"小雨\",\"img1\":\"d7.gif\",\"img2\":\"n7.gif\",\"ptime\":\"08:00\"}}");
		WeatherInfo.parseJson_pm("[{\"aqi\":76,\"area\":\"北京\",\"pm2_5\":48,\"pm2_5_24h\":54,\"quality\":\"良\"}]");

		// The reply's temp of 27.9 is expected as 27, so the parser truncates rather than rounds.
		assertEquals(27, WeatherInfo.temp_wendu);
		assertEquals("南风", WeatherInfo.fengxiang);
		assertEquals("3级", WeatherInfo.jishu);
		assertEquals("45%", WeatherInfo.temp_shidu);
		assertEquals("31℃", WeatherInfo.wendu_max);
		assertEquals("20℃", WeatherInfo.wendu_min);
		// The cityinfo reply is expected to set this flag to 1.
		assertEquals(1, WeatherInfo.flag_tianqi);
		// The 48 comes from pm2_5, not aqi (76) or pm2_5_24h (54).
		assertEquals(48, WeatherInfo.temp_pm);
	}

	@Test
	public void failedFetchLeavesWeatherNotLoaded() {
		// The fields are static and the other test fills fengxiang, so it is set to null first.
		// The assertion then shows that the empty sk reply wrote nothing.
		WeatherInfo.fengxiang = null;
		WeatherInfo.parseJson_sk("");
		WeatherInfo.parseJson_city("");
		WeatherInfo.parseJson_pm("");
		assertNull(WeatherInfo.fengxiang);
	}
}
