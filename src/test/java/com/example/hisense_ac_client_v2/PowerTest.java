/*
 * Power tests against the WAN AC that setUp binds. The AC is turned on at its own end before
 * launch, and each tap is followed by a wait for the AC state and then for the button drawable.
 * The order matters: home off, then home on, which also switches to the adjust page, then adjust
 * off, which switches back to the home page.
 */
package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Before;
import org.junit.Test;

/**
 * Power on and off from the home page and the adjust page, with an AC on the WAN that the phone's
 * user bound earlier (the app's last AC).
 */
public class PowerTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		host.bindWanAc();
	}

	@Test
	public void powerOffAndOnFromHomeAndOffFromAdjustOverWan() throws Exception {
		// The AC is on before the app starts, so the first screen should show it as on.
		AppHost.remote(host.wanAc, "\"hcpoweronoff\":1");
		host.lastUsed(host.wanAc, true, "Bedroom");
		MainActivity main = host.launch();
		View home = main.findViewById(R.id.L_home);
		View adjust = main.findViewById(R.id.L_adjust);
		View homePower = main.findViewById(R.id.on_off_home);
		AppHost.waitFor("AC on not shown", 3000, () -> AppHost.background(homePower) == R.drawable.kaiguang_on);

		homePower.performClick();
		AppHost.waitForAc(host.wanAc, "hspoweronoff", 0);
		AppHost.waitFor("AC off not shown", 3000, () -> AppHost.background(homePower) == R.drawable.kaiguang_off);

		homePower.performClick();
		// The page switch happens at the click itself, before the AC answers.
		assertEquals(View.GONE, home.getVisibility());
		assertEquals(View.VISIBLE, adjust.getVisibility());
		AppHost.waitForAc(host.wanAc, "hspoweronoff", 1);
		View adjustPower = main.findViewById(R.id.on_off_adjust);
		AppHost.waitFor("AC on not shown", 3000, () -> AppHost.background(adjustPower) == R.drawable.kaiguang_on);

		adjustPower.performClick();
		// Turning off from the adjust page brings the home page back at once.
		assertEquals(View.VISIBLE, home.getVisibility());
		assertEquals(View.GONE, adjust.getVisibility());
		AppHost.waitForAc(host.wanAc, "hspoweronoff", 0);
		AppHost.waitFor("AC off not shown", 3000, () -> AppHost.background(homePower) == R.drawable.kaiguang_off);
	}
}
