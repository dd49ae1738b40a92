package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/**
 * The home page shows the state of the AC the app connects to at the start, and the status poll
 * (prefs refresh_time, row 1: every minute) brings what changed on the AC since.
 */
public class HomePageTest extends AppTestBase {

	/**
	 * Reads a TextView on the main activity, where the home page lives.
	 */
	private String text(int id) {
		return ((TextView) host.main.findViewById(id)).getText().toString();
	}

	@Test
	public void lastAcStateShownOnHomeAndRefreshedByPoll() throws Exception {
		// set on the AC itself before the app starts: heating, high wind, a preset timer
		AppHost.remote(host.lanAc, "\"hcsetmode\":1,\"hcsetwindspeed\":1");
		// A preset timer set over the LAN with the verify code, 30 minutes left, so the home page
		// shows its alarm icon.
		host.lanAc.handle("{\"hccommandtype\":0,\"hcpresetenable\":1,\"hcpresetflag\":1,\"hcpresetno\":1,"
				+ "\"hclefttimeminutes\":30,\"hcverifycode\":\"" + AppHost.CODE + "\"}");
		host.lastUsed(host.lanAc, false, "Living room");
		// Row 1 of refresh_time is the one-minute poll.
		host.refreshTime(1);
		MainActivity main = host.launch();
		// Times for live() are counted from here, so each call brings the clock to a set point
		// after launch.
		long connected = System.currentTimeMillis();

		AppHost.waitFor("indoor temperature not shown", 3000, () -> "28.5℃".equals(text(R.id.shineiwendu_value)));
		assertEquals(main.getString(R.string.zhong), text(R.id.pm_dengji_value));
		assertEquals("24", text(R.id.wendu_value));
		assertEquals(R.drawable.zhire_mode_bai, AppHost.background(main.findViewById(R.id.home_moshi)));
		assertEquals(R.drawable.fengsu_da_bai, AppHost.background(main.findViewById(R.id.home_fengsu)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_naozhong).getVisibility());

		// An answer within the last 30 s keeps the heartbeat quiet at 60 s: what comes then is the poll.
		AppHost.live(40000 - (System.currentTimeMillis() - connected));
		main.findViewById(R.id.on_off_home).performClick();
		AppHost.waitForAc(host.lanAc, "hspoweronoff", 1);
		AppHost.remote(host.lanAc, "\"hcsetdegree\":20");
		// At 55 s the poll has not run, so the old 24 still shows; the next 20 s must bring the 20
		// set on the AC.
		AppHost.live(55000 - (System.currentTimeMillis() - connected));
		assertEquals("24", text(R.id.wendu_value));
		AppHost.waitFor("no poll", 20000, () -> "20".equals(text(R.id.wendu_value)));
	}
}
