/*
 * Two launch tests through LogoActivity. Each runs on the AppHost that AppTestBase creates. The
 * first stores the LAN AC as the last one used and lets the splash time run out. It then opens the
 * MainActivity that the logo started and waits until CurrentDev names that AC. The second removes
 * the active network, so the logo starts nothing and shows a dialog whose positive button leads to
 * Wi-Fi settings.
 */
package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hisense_ac_client_v2.igrs.IgrsBaseProxyManager;
import com.example.hisense_ac_client_v2.util.CurrentDev;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start from the launcher: splash, network check, the base service bound, the phone's user
 * registered on the WAN, MainActivity connected to the AC used last.
 */
public class AppStartTest extends AppTestBase {

	@Test
	public void startRegistersPhoneUserAndOpensMainConnectedToLastAc() throws Exception {
		// The last AC is stored before the logo opens, because the start connects to whatever is
		// stored.
		host.lastUsed(host.lanAc, false, "Living room");
		LogoActivity logo = host.openLogo();
		ImageView splash = (ImageView) logo.findViewById(R.id.logo);
		assertNotNull(splash.getDrawable());
		// Advances the main looper by 2.5 s, which is long enough for the splash delay to end and
		// the next screen to start.
		AppHost.idle(2500);
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.isFinishing());
		// The base service must already be bound by the time the logo hands over, not later in
		// MainActivity.
		assertNotNull(IgrsBaseProxyManager.getInstance().getConnectService());

		MainActivity main = host.open(MainActivity.class, next);
		// CurrentDev's id stays null until the connection is made, so this waits up to 20 s.
		AppHost.waitFor("no connection to the last AC", 20000, () -> CurrentDev.getInstance().getId() != null);
		// The flag defaults to false, so the test passes only if the start wrote it.
		assertTrue(host.app.getSharedPreferences("regedit", 0).getBoolean("hasRegedit", false));
		assertEquals(host.lanAc.getDeviceId(), CurrentDev.getInstance().getId());
		AppHost.waitFor("nickname not shown", 2000,
				() -> "Living room".equals(((Button) main.findViewById(R.id.on_off_home)).getText().toString()));
	}

	@Test
	public void startWithoutNetworkAsksToOpenIt() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports that there is no network at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		LogoActivity logo = host.openLogo();
		AppHost.idle(2500);

		// Nothing was started, so the logo stays put while the dialog asks.
		assertNull(shadowOf(logo).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(logo.getString(R.string.open_internet),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks posted by the click so that the started settings intent is recorded.
		AppHost.idle(0);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(logo).getNextStartedActivity().getAction());
	}
}
