package com.example.hisense_ac_client_v2.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The weather of the current city: fetched from weather.com.cn (sk: now, cityinfo: today) and
 * pm25.in, and kept in static fields. fengxiang stays null until a reply has been parsed.
 */
public class WeatherInfo {
	public static int temp_wendu;//当前温度
	public static String fengxiang = null;//风向
	public static String jishu;//风力
	public static String temp_shidu;//湿度，如"45%"
	public static String wendu_max;
	public static String wendu_min;
	public static int flag_tianqi;//0多云 1雨 2阴 3雪 4晴 5雾
	public static int temp_pm;

	/**
	 * GETs the url; the body, or "" when the request fails or the status is not 200.
	 */
	public static String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		String strResult = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			strResult = "";
		} catch (IOException e) {
			e.printStackTrace();
			strResult = "";
		}
		return strResult;
	}

	/**
	 * The sk reply: {"weatherinfo":{"temp":..,"WD":..,"WS":..,"SD":..}}.
	 */
	public static void parseJson_sk(String result) {
		try {
			JSONObject info = new JSONObject(result).getJSONObject("weatherinfo");
			// Truncated toward zero: "23.7" gives 23 and "-0.5" gives 0.
			temp_wendu = (int) info.getDouble("temp");
			jishu = info.getString("WS");
			temp_shidu = info.getString("SD");
			// Set last, so a reply missing any earlier key throws before this line. A non-null
			// fengxiang therefore means a full sk reply has been parsed at least once.
			fengxiang = info.getString("WD");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cityinfo reply: {"weatherinfo":{"temp1":..,"temp2":..,"weather":..}}.
	 */
	public static void parseJson_city(String result) {
		try {
			JSONObject info = new JSONObject(result).getJSONObject("weatherinfo");
			wendu_max = info.getString("temp1");
			wendu_min = info.getString("temp2");
			String weather = info.getString("weather");
			// The order matters. "雨夹雪" has both characters and counts as snow (3). "晴转多云" has "云"
			// and falls through to cloudy (0).
			if (weather.contains("雪")) {
				flag_tianqi = 3;
			} else if (weather.contains("雨")) {
				flag_tianqi = 1;
			} else if (weather.contains("雾") || weather.contains("霾")) {
				flag_tianqi = 5;
			} else if (weather.contains("阴")) {
				flag_tianqi = 2;
			} else if (weather.contains("晴") && !weather.contains("云")) {
				flag_tianqi = 4;
			} else {
				flag_tianqi = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The pm2_5 reply: [{"pm2_5":..,...}], the city's average first.
	 */
	public static void parseJson_pm(String result) {
		try {
			JSONArray array = new JSONArray(result);
			// An empty array throws here, and temp_pm keeps its previous value.
			temp_pm = array.getJSONObject(0).getInt("pm2_5");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
