/*
 * Checks the settings tab (tab 2) against the LAN AC, which is set as the AC used last before each
 * test. Each step taps the UI through small helpers, then waits with assertAc until the AC holds
 * the expected value for a key. It then compares the tab's label with the matching entry of a
 * string-array resource. Switches are SlipButtons moved by a simulated slide, and the position
 * they show is read from their private nowChoose field by reflection.
 */
package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.example.hisense_ac_client_v2.util.SlipButton;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab: each row and switch sends its command to the AC, and the tab then shows what
 * the AC answered.
 */
public class SettingsTabTest extends AppTestBase {

	/**
	 * Assigned in each test after launch; the helpers read their views from it, so it is null
	 * before that.
	 */
	private SettingActive settings;

	@Before
	public void setUp() throws Exception {
		host.lastUsed(host.lanAc, false, "Living room");
	}

	private String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	/** Opens the row's list and taps the entry. */
	private void choose(int row, int entry) {
		// The row is clicked first, so the entry tapped next is the one in the list the row opens.
		settings.findViewById(row).performClick();
		settings.findViewById(entry).performClick();
	}

	private SlipButton slip(int id) {
		return (SlipButton) settings.findViewById(id);
	}

	/** The position the switch shows. */
	private static boolean on(SlipButton button) throws Exception {
		// Reads the private nowChoose field by reflection; if that field is renamed, this throws
		// NoSuchFieldException.
		Field choose = SlipButton.class.getDeclaredField("nowChoose");
		choose.setAccessible(true);
		return choose.getBoolean(button);
	}

	private void slideOn(int id) {
		SlipButton button = slip(id);
		// Slides from x = 1 to width - 1, across the whole switch from its left edge to its right,
		// which needs a laid-out width.
		AppHost.slide(button, 1, button.getWidth() - 1);
	}

	private void assertAc(String key, int value) throws Exception {
		// Waits on the value the AC holds, not on the UI.
		AppHost.waitForAc(host.lanAc, key, value);
	}

	@Test
	public void settingRowsAndSwitchesSendTheirCommands() throws Exception {
		host.launch();
		settings = (SettingActive) host.tab(2);
		// Expected labels come from these arrays rather than from literal text.
		String[] sleeps = settings.getResources().getStringArray(R.array.sleep_mode);
		String[] upDown = settings.getResources().getStringArray(R.array.wind_shangxia);
		String[] leftRight = settings.getResources().getStringArray(R.array.wind_zuoyou);

		choose(R.id.sleep_mode, R.id.tr_sleep_3);
		// Sleep entry 3 sets hssleep to 3 and shows sleeps[2], one below the value; the AC's run
		// wind speed is 2 at the same point.
		assertAc("hssleep", 3);
		assertEquals(2, AppHost.state(host.lanAc).getIntValue("hsrunwindspeed"));
		assertEquals(sleeps[2], text(R.id.sleep_settings));
		choose(R.id.wind_direction_shangxia, R.id.wind_angle_2_more);
		// wind_angle_2_more sends hsairdoorupdown 3 and shows upDown[3]; the left-right scan entry
		// sends 1 and shows leftRight[0].
		assertAc("hsairdoorupdown", 3);
		assertEquals(upDown[3], text(R.id.t_wind_direction_more));
		choose(R.id.wind_direction_zuoyou, R.id.wind_zuoyou_scan);
		assertAc("hsairdoorleftright", 1);
		assertEquals(leftRight[0], text(R.id.t_wind_zuoyou_more));

		slideOn(R.id.splitbutton_mute);
		assertAc("hsmute", 1);
		slideOn(R.id.splitbutton_purify);
		assertAc("hsairfresh", 1);
		AppHost.waitFor("switches not on", 3000,
				() -> on(slip(R.id.splitbutton_mute)) && on(slip(R.id.splitbutton_purify)));

		// dual mode and power saving exclude each other
		slideOn(R.id.splitbutton_elec_save);
		assertAc("hssavepower", 1);
		slideOn(R.id.splitbutton_double_mode);
		assertAc("hsdualmodeswitch", 1);
		// Turning dual mode on also turns power saving off on the AC and slides its switch back.
		assertAc("hssavepower", 0);
		assertFalse(on(slip(R.id.splitbutton_elec_save)));
		slideOn(R.id.splitbutton_elec_save);
		// The reverse holds too: turning power saving on turns dual mode off.
		assertAc("hssavepower", 1);
		assertAc("hsdualmodeswitch", 0);
		assertFalse(on(slip(R.id.splitbutton_double_mode)));
		assertTrue(on(slip(R.id.splitbutton_elec_save)));
	}

	@Test
	public void refreshIntervalAsksAcAtOnceAndSleepWaitsForAMode() throws Exception {
		MainActivity main = host.launch();
		settings = (SettingActive) host.tab(2);
		// set on the AC itself: auto mode, 27 °C, the up/down flap at its first angle
		AppHost.remote(host.lanAc, "\"hcsetmode\":4,\"hcsetdegree\":27,\"hcairdoorupdown\":2");

		choose(R.id.refresh_time_more, R.id.refresh_time_5f);
		// The 5f entry shows as refresh_time[3].
		assertEquals(settings.getResources().getStringArray(R.array.refresh_time)[3], text(R.id.t_refresh_time_more));
		// Choosing an interval asks the AC at once: the 27 set on the AC itself reaches the home
		// page within 5000 ms, without waiting a whole interval.
		AppHost.waitFor("AC state not asked for", 5000,
				() -> "27".equals(((TextView) main.findViewById(R.id.wendu_value)).getText().toString()));
		String angle = settings.getResources().getStringArray(R.array.wind_shangxia)[2];
		// The settings tab refreshes from the same answer, so flap value 2 shows wind_shangxia[2].
		AppHost.waitFor("settings tab not refreshed", 3000, () -> angle.equals(text(R.id.t_wind_direction_more)));

		// In auto mode the sleep row refuses with unsetting_mode, and its list stays hidden.
		settings.findViewById(R.id.sleep_mode).performClick();
		assertEquals(settings.getString(R.string.unsetting_mode), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, settings.findViewById(R.id.L_sleep_more).getVisibility());
	}
}
