package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The adjust page: the mode ring's five modes, and the ball dragged across (wind) and up and down
 * (temperature), with the high-effect corners of heating at 32 °C and cooling at 18 °C.
 */
public class ModeAndBallTest extends AppTestBase {

	/**
	 * Set by each test after launch; the helpers read it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		host.lastUsed(host.lanAc, false, "Living room");
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Opens the ring with its centre button and taps the mode's button once the ring is out. */
	private void pickMode(int button) {
		main.findViewById(R.id.adjust_button_change).performClick();
		// The 600 ms pause gives the ring time to come out before the mode button is tapped, and
		// the 1000 ms after lets the choice reach the AC.
		AppHost.idle(600);
		// Ring button index to mode, as the tests show: 0 cooling (hsrunmode 2), 1 gives 4, 2
		// gives 0, 3 gives 3, 4 heating (1).
		int[] buttons = { R.id.adjust_button_change_0, R.id.adjust_button_change_1, R.id.adjust_button_change_2,
				R.id.adjust_button_change_3, R.id.adjust_button_change_4 };
		main.findViewById(buttons[button]).performClick();
		AppHost.idle(1000);
	}

	private void assertAc(String key, int value) throws Exception {
		AppHost.waitForAc(host.lanAc, key, value);
	}

	@Test
	public void modeRingSetsEachModeCoolAndHeatWithTheirDegree() throws Exception {
		// The AC starts in mode 4 at 20 °C with wind 1, so the cooling pick visibly changes degree
		// and wind.
		AppHost.remote(host.lanAc, "\"hcpoweronoff\":1,\"hcsetmode\":4,\"hcsetdegree\":20,\"hcsetwindspeed\":1");
		main = host.launch();
		AppHost.waitFor("not on", 3000, () -> "20".equals(text(R.id.wendu_value)));
		// a touch on the home page of an AC that is on fades over to the adjust page
		View home = main.findViewById(R.id.L_home);
		AppHost.touch(home, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 200);
		AppHost.idle(1200);
		assertEquals(View.VISIBLE, main.findViewById(R.id.L_adjust).getVisibility());
		String[] names = main.getResources().getStringArray(R.array.moshi);

		pickMode(0);
		assertAc("hsrunmode", 2);
		JSONObject cool = AppHost.state(host.lanAc);
		// Cooling sets 26 °C and wind 0, whatever was set before.
		assertEquals(26, cool.getIntValue("hssetdegree"));
		assertEquals(0, cool.getIntValue("hsrunwindspeed"));
		assertEquals(names[0], ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.moshixiaoxi))
				.getText().toString());
		AppHost.waitFor("cool not shown", 3000, () -> "26".equals(text(R.id.wendu_value))
				&& AppHost.background(main.findViewById(R.id.home_moshi)) == R.drawable.zhileng_mode_bai);

		// Pairs of ring button and the hsrunmode the AC must then report.
		int[][] others = { { 1, 4 }, { 2, 0 }, { 3, 3 } };
		for (int[] mode : others) {
			pickMode(mode[0]);
			assertAc("hsrunmode", mode[1]);
		}
		// The other modes leave the degree from cooling untouched.
		assertEquals(26, AppHost.state(host.lanAc).getIntValue("hssetdegree"));

		// Wind goes back to 1 so that heating's reset of wind to 0 can be seen.
		AppHost.remote(host.lanAc, "\"hcsetwindspeed\":1");
		pickMode(4);
		assertAc("hsrunmode", 1);
		JSONObject heat = AppHost.state(host.lanAc);
		// Heating sets 23 °C and wind 0.
		assertEquals(23, heat.getIntValue("hssetdegree"));
		assertEquals(0, heat.getIntValue("hsrunwindspeed"));
		AppHost.waitFor("heat not shown", 3000, () -> "23".equals(text(R.id.wendu_value))
				&& AppHost.background(main.findViewById(R.id.home_moshi)) == R.drawable.zhire_mode_bai);
	}

	private int dimen(int id) {
		return (int) main.getResources().getDimension(id);
	}

	/**
	 * Drags the ball so that its left edge ends at the x (dp) and its centre at the height of the
	 * degree on the thermometer (MainActivity.adjustHeight: 140 steps up from v_bar_low).
	 */
	private void dragBall(int degree, int leftDp) {
		View ball = main.findViewById(R.id.special);
		long down = SystemClock.uptimeMillis();
		float x = 100, y = 100;
		AppHost.touch(ball, down, MotionEvent.ACTION_DOWN, x, y);
		// Integer steps per 0.1 °C: 14 °C from 18 to 32, times 10, gives 140 steps; e.g. a 280 px
		// bar gives 2 px per step and 32 °C sits 280 px above the bottom.
		int perStep = dimen(R.dimen.v_bar_high) / 140;
		int centre = dimen(R.dimen.v_bar_low) + dimen(R.dimen.v_bar_high) - perStep * (degree - 18) * 10 + 1;
		float left = leftDp * main.getResources().getDisplayMetrics().density;
		// Move events carry absolute points, so the wanted offsets are added to the down point.
		x += left - ball.getLeft();
		y += centre - ball.getHeight() / 2 - ball.getTop();
		AppHost.touch(ball, down, MotionEvent.ACTION_MOVE, x, y);
		AppHost.touch(ball, down, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void ballSetsDegreeAndWindWithHighEffectAtTheLimits() throws Exception {
		AppHost.remote(host.lanAc, "\"hcsetmode\":1");
		main = host.launch();
		AppHost.waitFor("heating not shown", 3000,
				() -> AppHost.background(main.findViewById(R.id.home_moshi)) == R.drawable.zhire_mode_bai);
		main.findViewById(R.id.on_off_home).performClick();
		assertAc("hspoweronoff", 1);

		// heating, 32 °C, high wind (the right end): high effect
		dragBall(32, 230);
		// The x positions 230, 100, 170 and 50 dp give wind 1, 2, 3 and 0 in this test.
		assertAc("hssetdegree", 32);
		JSONObject hot = AppHost.state(host.lanAc);
		assertEquals(1, hot.getIntValue("hsrunwindspeed"));
		// Heating at 32 °C with wind 1 turns high effect on and shows the enter_sure toast.
		assertEquals(1, hot.getIntValue("hshigheffect"));
		assertEquals(main.getString(R.string.enter_sure), ShadowToast.getTextOfLatestToast());
		assertEquals("32", text(R.id.wendu_value));

		// low and mid wind, off the corner: no high effect
		dragBall(25, 100);
		assertAc("hssetdegree", 25);
		assertEquals(2, AppHost.state(host.lanAc).getIntValue("hsrunwindspeed"));
		assertEquals(0, AppHost.state(host.lanAc).getIntValue("hshigheffect"));
		dragBall(21, 170);
		assertAc("hssetdegree", 21);
		assertEquals(3, AppHost.state(host.lanAc).getIntValue("hsrunwindspeed"));

		// cooling, 18 °C, high wind: high effect; then auto wind (the left end)
		pickMode(0);
		assertAc("hsrunmode", 2);
		// Cooling at 18 °C with wind 1 is the other high-effect corner, shown with the
		// enter_suleng toast.
		dragBall(18, 230);
		assertAc("hssetdegree", 18);
		assertEquals(1, AppHost.state(host.lanAc).getIntValue("hshigheffect"));
		assertEquals(main.getString(R.string.enter_suleng), ShadowToast.getTextOfLatestToast());
		dragBall(19, 50);
		assertAc("hssetdegree", 19);
		assertEquals(0, AppHost.state(host.lanAc).getIntValue("hsrunwindspeed"));
		assertEquals(0, AppHost.state(host.lanAc).getIntValue("hshigheffect"));
		assertEquals("19", text(R.id.wendu_value));
	}
}
