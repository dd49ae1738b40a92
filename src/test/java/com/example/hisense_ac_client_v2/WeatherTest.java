/*
 * Runs the app in zh-CN against a WeatherStandIn started with two cities and their observations,
 * and checks the weather views on the home page. CityInfo and WeatherInfo keep the city and the
 * weather in static fields, so newProcess resets them before and after each test, and one test's
 * city does not carry into the next. Each test launches the app and waits up to 15000 ms for the
 * city name and the temperature. It then compares the other weather views with the observation
 * given for that city.
 */
package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hisense_ac_client_v2.util.CityInfo;
import com.example.hisense_ac_client_v2.util.WeatherInfo;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.weather.WeatherStandIn;

/**
 * The weather on the home page (zh-CN, where the app shows it) from the weather server: for the
 * default city, for a city chosen in CityChoose, and for the city the phone's location is in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = { TabActivityHost.Tabs.class, TabActivityHost.Spec.class,
		TabActivityHost.NoSdkSandbox.class })
public class WeatherTest {

	private AppHost host;
	// Started in setUp and stopped in tearDown.
	private WeatherStandIn weather;

	/** A new app process: the city and the weather start as the app's classes give them. */
	private static void newProcess() {
		CityInfo.CityProvince = "北京";
		CityInfo.CityName = "北京";
		// The default city uses the same code as the first city served in setUp.
		CityInfo.CityCode = "101010100";
		CityInfo.IsAuto = true;
		CityInfo.isRemainAutoFirst = true;
		WeatherInfo.temp_wendu = 0;
		WeatherInfo.fengxiang = null;
		WeatherInfo.jishu = null;
		WeatherInfo.temp_shidu = null;
		WeatherInfo.wendu_max = null;
		WeatherInfo.wendu_min = null;
		WeatherInfo.flag_tianqi = 0;
		WeatherInfo.temp_pm = 0;
	}

	@Before
	public void setUp() throws Exception {
		newProcess();
		host = new AppHost();
		host.lastUsed(host.lanAc, false, "Living room");
		// Each City carries a code, name, province and coordinates, then an address and an
		// observation; the first city's observation appears on the home page as 23℃, 东南风3级, 45%,
		// 28℃ / 17℃ and 42.
		weather = new WeatherStandIn(
				new WeatherStandIn.City("101010100", "北京", "北京市", 39.9042, 116.4074)
						.address("1号", "东长安街", "东城区").observe(23, "东南风", "3级", 45, 28, 17, "晴", 42),
				new WeatherStandIn.City("101120201", "青岛", "山东省", 36.0671, 120.3826)
						.address("10号", "香港中路", "市南区").observe(19.5, "北风", "4级", 80, 21, 15, "小雨", 18))
				.start();
	}

	@After
	public void tearDown() throws Exception {
		// The weather server stops before the host ends, and the statics are reset again, so a
		// later test class in the same JVM starts from the defaults.
		weather.stop();
		host.end();
		newProcess();
	}

	private String text(int id) {
		return ((TextView) host.main.findViewById(id)).getText().toString();
	}

	private void waitForWeather(String city, String temp) throws Exception {
		// The city and the temperature must both match in the same check, so a temperature left
		// over from the previous city does not pass.
		AppHost.waitFor("weather of " + city + " not shown", 15000,
				() -> city.equals(text(R.id.didian)) && temp.equals(text(R.id.tianqi_wendu_t)));
	}

	@Test
	public void homeShowsWeatherOfCityFromWeatherServer() throws Exception {
		host.launch();
		waitForWeather("北京", "23℃");
		assertEquals("东南风3级", text(R.id.tianqi_fengxiang_value));
		assertEquals("45%", text(R.id.tianqi_shidu_value));
		assertEquals("28℃ / 17℃", text(R.id.tianqi_wendu_value));
		assertEquals("42", text(R.id.tianqi_pm_value2));
		assertEquals(R.drawable.qing, AppHost.background(host.main.findViewById(R.id.tianqi_qihou)));
	}

	/** Taps the row of the list that shows the name. */
	private static void choose(ListView list, String name) {
		// Matches on the row's text_city_name key and clicks with a fresh row view from the
		// adapter, then idles so the screen reacts before the next lookup; a name not found fails
		// the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("text_city_name"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				AppHost.idle(0);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void cityChosenInCityChooseChangesWeather() throws Exception {
		host.launch();
		waitForWeather("北京", "23℃");
		Activity more = host.tab(3);
		more.findViewById(R.id.tr_city_choose).performClick();
		CityChoose choose = host.open(CityChoose.class, shadowOf(more).getNextStartedActivity());
		// Auto city starts checked, following the flags set by newProcess.
		assertEquals(true, ((CheckBox) choose.findViewById(R.id.is_city_auto)).isChecked());
		ListView list = (ListView) choose.findViewById(R.id.list_choose);

		choose.findViewById(R.id.new_p).performClick();
		choose(list, "山东");
		// Picking a province fills new_c with 济南 and clears the auto box.
		assertEquals("济南", ((TextView) choose.findViewById(R.id.new_c)).getText().toString());
		assertEquals(false, ((CheckBox) choose.findViewById(R.id.is_city_auto)).isChecked());
		// The same ListView is then used to pick the city within that province.
		choose.findViewById(R.id.new_c).performClick();
		choose(list, "青岛");
		choose.findViewById(R.id.city_choose_finish).performClick();
		AppHost.idle(0);

		// The observed 19.5 shows as 19℃: the fraction is dropped rather than rounded up.
		waitForWeather("青岛", "19℃");
		assertEquals("北风4级", text(R.id.tianqi_fengxiang_value));
		assertEquals("80%", text(R.id.tianqi_shidu_value));
		assertEquals("21℃ / 15℃", text(R.id.tianqi_wendu_value));
		assertEquals("18", text(R.id.tianqi_pm_value2));
		assertEquals(R.drawable.xiaoyu, AppHost.background(host.main.findViewById(R.id.tianqi_qihou)));
	}

	@Test
	public void autoLocationTurnsHostLocationIntoCity() throws Exception {
		// A network-provider fix a few hundred metres from the second city's coordinates given in
		// setUp (36.0671, 120.3826).
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(36.0702);
		here.setLongitude(120.3844);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// The location is set before launch, so it is already known when the app starts.
		host.launch();
		waitForWeather("青岛", "19℃");
		// The located city lands in CityInfo's statics, its code included.
		assertEquals("青岛", CityInfo.CityName);
		assertEquals("101120201", CityInfo.CityCode);
		assertEquals("18", text(R.id.tianqi_pm_value2));
	}
}
