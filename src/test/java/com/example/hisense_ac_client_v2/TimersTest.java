package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.TextView;

import com.example.hisense_ac_client_v2.util.CurrentDev;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's timers (java.util.Timer, real time): a command unanswered for 5 s gives the timeout
 * toast and a second one marks the connection broken; the 5 s reconnect finds the AC again; the
 * 30 s heartbeat asks an AC that has not been heard for a while.
 */
public class TimersTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		host.lastUsed(host.lanAc, false, "Living room");
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void unansweredCommandsTimeOutBreakTheConnectionAndReconnectFindsAcAgain() throws Exception {
		MainActivity main = host.launch();
		Button power = (Button) main.findViewById(R.id.on_off_home);
		AppHost.waitFor("not connected", 3000, () -> "Living room".equals(power.getText().toString()));
		// Stopped after the connection is made, so the next command goes unanswered.
		host.stopLanAc();

		power.performClick();
		AppHost.waitFor("no timeout", 8000, () -> main.getString(R.string.timeout).equals(toast()));
		// After one timeout the connection is still counted, since the id is unchanged.
		assertEquals(host.lanAc.getDeviceId(), CurrentDev.getInstance().getId());
		// The second unanswered command is what marks the connection broken.
		main.findViewById(R.id.on_off_adjust).performClick();
		AppHost.waitFor("connection not broken", 8000, () -> CurrentDev.getInstance().getId() == null);
		AppHost.waitFor("break not shown", 2000, () -> main.getString(R.string.unconnect).equals(
				power.getText().toString()));

		host.startLanAc();
		// 12 s allows the 5 s reconnect more than one try.
		AppHost.waitFor("no reconnect", 12000, () -> host.lanAc.getDeviceId().equals(CurrentDev.getInstance().getId())
				&& "Living room".equals(power.getText().toString()));
	}

	@Test
	public void heartbeatBringsTheAcStateWithThePollOff() throws Exception {
		// Poll off, so only the heartbeat can bring the AC's change.
		host.refreshTime(0);
		MainActivity main = host.launch();
		// Taken before waiting for "24", so connected is not later than the actual connect.
		long connected = System.currentTimeMillis();
		TextView degree = (TextView) main.findViewById(R.id.wendu_value);
		AppHost.waitFor("not connected", 3000, () -> "24".equals(degree.getText().toString()));
		// set on the AC itself
		AppHost.remote(host.lanAc, "\"hcsetdegree\":20");

		// the first beat (30 s) is skipped: the connect was answered within the last 30 s
		AppHost.live(50000 - (System.currentTimeMillis() - connected));
		// Still 24, which shows the 30 s beat did not ask the AC.
		assertEquals("24", degree.getText().toString());
		AppHost.waitFor("no heartbeat", 20000, () -> "20".equals(degree.getText().toString()));
	}
}
