/*
 * Two tests, on the LAN AC stored as last used. The first opens UserDefine from the More tab and
 * sets a degree, heating mode and high wind. Equal on and off times must be refused and leave the
 * AC's preset flag at 0. After the off time changes, the preset reaches the AC with the chosen
 * values. The second opens SmartActivity over MainActivity, checks its suggestion, and confirms
 * that choosing it both sets the AC and shows on the home page.
 */
package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A user-defined preset (UserDefine, from the More tab) with its on and off times, and the smart
 * choice (SmartActivity) from the AC's outdoor and indoor temperatures.
 */
public class PresetAndSmartTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		host.lastUsed(host.lanAc, false, "Living room");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the time row and sets the clock time in the picker it opens. */
	private static void pickTime(Activity define, int row, Calendar time) {
		define.findViewById(row).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
	}

	private static Calendar inMinutes(int minutes) {
		// Calendar.add rolls over hours and days, so 23:50 plus 30 minutes becomes 00:20 the next
		// day.
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MINUTE, minutes);
		return time;
	}

	@Test
	public void presetWithOnAndOffTimesReachesAcAndSameTimesAreRefused() throws Exception {
		host.launch();
		Activity more = host.tab(3);
		more.findViewById(R.id.tr_usr_defined).performClick();
		Intent started = shadowOf(more).getNextStartedActivity();
		UserDefine define = host.open(UserDefine.class, started);

		define.findViewById(R.id.tr_defined_wendu).performClick();
		AppHost.idle(0);
		// a tap in the middle of the seek bar: 7 of 14 steps above 18 °C
		SeekBar degree = (SeekBar) define.findViewById(R.id.seekbar_more);
		// The middle of the track between the paddings. For example, padding 10 on each side of a
		// 300-pixel bar gives 150.
		float middle = (degree.getPaddingLeft() + degree.getWidth() - degree.getPaddingRight()) / 2f;
		AppHost.slide(degree, middle, middle);
		assertEquals("25℃", text(define, R.id.define_tv_wendu));
		define.findViewById(R.id.tr_mode).performClick();
		define.findViewById(R.id.define_zhire).performClick();
		define.findViewById(R.id.tr_fengsu).performClick();
		define.findViewById(R.id.define_gaosu).performClick();

		Calendar on = inMinutes(30);
		pickTime(define, R.id.define_open_ac, on);
		// Using the same instant for both times triggers the same_time refusal when the preset is
		// confirmed.
		pickTime(define, R.id.define_close_ac, on);
		define.findViewById(R.id.define_bt_is_opren).performClick();
		assertEquals(define.getString(R.string.same_time), ShadowToast.getTextOfLatestToast());
		// Gives any send 1 s to arrive. None should, so the AC's flag stays at 0.
		AppHost.live(1000);
		assertEquals(0, AppHost.state(host.lanAc).getIntValue("hspresetflag"));

		pickTime(define, R.id.define_close_ac, inMinutes(90));
		define.findViewById(R.id.define_bt_is_opren).performClick();
		AppHost.waitForAc(host.lanAc, "hspresetflag", 1);
		JSONObject preset = AppHost.state(host.lanAc);
		assertEquals(25, preset.getIntValue("hspresetdegree"));
		assertEquals(1, preset.getIntValue("hspresetmode"));
		assertEquals(1, preset.getIntValue("hspresetwindspeed"));
		assertEquals(1, preset.getIntValue("hspresetenable"));
		// Allows one minute either way, since a minute boundary may pass between picking the time
		// and the AC counting down.
		assertTrue(Math.abs(preset.getIntValue("hslefttimeminutes") - 30) <= 1);
		assertTrue(Math.abs(preset.getIntValue("hsleftminsoff") - 90) <= 1);
		assertEquals(define.getString(R.string.open_define), text(define, R.id.is_open));
		// The preset is shown back as the on time in HH:mm form followed by the open string.
		String onTime = String.format("%02d:%02d", on.get(Calendar.HOUR_OF_DAY), on.get(Calendar.MINUTE));
		AppHost.waitFor("preset not shown back", 3000,
				() -> text(define, R.id.define_tv_dingshi).equals(onTime + define.getString(R.string.open)));
	}

	@Test
	public void smartChoiceCoolsAWarmRoomOnAWarmDay() throws Exception {
		// set on the AC itself: heating with high wind, in its 28.5 °C room on a 33 °C day
		AppHost.remote(host.lanAc, "\"hcpoweronoff\":1,\"hcsetmode\":1,\"hcsetwindspeed\":1");
		MainActivity main = host.launch();
		SmartActivity smart = host.open(SmartActivity.class, new Intent(main, SmartActivity.class));
		// The suggestion is 26 °C and cooling, the reverse of the heating set on the AC.
		assertEquals(": 26", text(smart, R.id.samrtTemp));
		assertEquals(": " + smart.getString(R.string.setting_cold_mode), text(smart, R.id.smartModel));

		smart.findViewById(R.id.smartChoice).performClick();
		// Choosing the suggestion closes the screen at once. The AC then switches to run mode 2
		// with 26 °C, wind 0 and hsairfresh 1.
		assertTrue(smart.isFinishing());
		AppHost.waitForAc(host.lanAc, "hsrunmode", 2);
		JSONObject cool = AppHost.state(host.lanAc);
		assertEquals(26, cool.getIntValue("hssetdegree"));
		assertEquals(0, cool.getIntValue("hsrunwindspeed"));
		assertEquals(1, cool.getIntValue("hsairfresh"));
		AppHost.waitFor("smart choice not shown", 3000, () -> "26".equals(text(main, R.id.wendu_value))
				&& AppHost.background(main.findViewById(R.id.home_moshi)) == R.drawable.zhileng_mode_bai);
	}
}
