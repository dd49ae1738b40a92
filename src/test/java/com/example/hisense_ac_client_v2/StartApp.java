/*
 * Runs the app from start to finish as a walkthrough, not as a check, saving a PNG and a text line
 * for each screen it reaches. run(), the public entry point, finds the build directory from where
 * a test resource lies and opens screens.txt with auto-flush. It always closes that file and ends
 * the host, even when a step fails. The walk goes through the splash, home, power on, the mode
 * ring and heating, then the three tabs, UserDefine and SmartActivity, and back home. shot idles,
 * numbers and draws each screen, and say prints and records its line.
 */
package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hisense_ac_client_v2.igrs.Status;
import com.example.hisense_ac_client_v2.util.CurrentDev;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README "Start"): the stand-ins in this process (the portal, an AC on the LAN, an
 * AC on the WAN bound by the phone's user in an earlier run; prosody runs outside), the host's part
 * (ServiceHost), then the app from LogoActivity on, through its screens, with the LAN AC as the AC
 * used last. Each screen reached is printed and drawn to target/screens/NN-name.png; the list is
 * also written to target/screens/screens.txt. Not a test: run it by name, -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { TabActivityHost.Tabs.class, TabActivityHost.Spec.class, TabActivityHost.NoSdkSandbox.class })
public class StartApp {

	// Holds the build directory's screens folder, set once by run() before any shot.
	private File screens;
	private PrintWriter list;
	// Gives each picture its two-digit order number; it rises even when nothing is drawn, so file
	// numbers stay in step with the lines in screens.txt.
	private int count;

	@Test
	public void run() throws Exception {
		// test-classes/com/android/tools/test_config.properties lies in the build directory
		File config = new File(StartApp.class.getResource("/com/android/tools/test_config.properties").toURI());
		// Five parents up from .../com/android/tools/test_config.properties: tools, android, com,
		// test-classes, then the build directory, where screens is created.
		screens = new File(config.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile(),
				"screens");
		screens.mkdirs();
		// true turns on flushing at each println, so lines already written stay in the file if the
		// walk stops part way.
		list = new PrintWriter(new FileOutputStream(new File(screens, "screens.txt")), true);
		AppHost host = new AppHost();
		try {
			run(host);
		} finally {
			list.close();
			// host.end() runs even when a step throws, after the list is closed.
			host.end();
		}
	}

	private void run(AppHost host) throws Exception {
		// The WAN AC is bound to the user and the LAN AC is recorded as used last, both before the
		// splash opens.
		host.bindWanAc();
		host.lastUsed(host.lanAc, false, "Living room");
		say("stand-ins: portal, LAN AC " + host.lanAc.getDeviceId() + " on " + AppHost.LAN_AC_ADDRESS + ", WAN AC "
				+ host.wanAc.getDeviceId() + " bound to the phone's user " + host.user);

		LogoActivity logo = host.openLogo();
		// At 1000 ms into the splash the fade-in is captured; 1500 ms more lets it start the next
		// screen, which Robolectric only records, so MainActivity is built here from the recorded
		// intent.
		AppHost.idle(1000);
		shot(logo, "splash", "LogoActivity, the splash fading in");
		AppHost.idle(1500);
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertNotNull("the splash opened nothing (no network?)", next);
		MainActivity main = host.open(MainActivity.class, next);
		host.main = main;
		// Waits up to 20000 ms for the app to connect to the AC it used last; CurrentDev's id
		// stays null until then.
		AppHost.waitFor("no connection to the last AC", 20000, () -> CurrentDev.getInstance().getId() != null);
		AppHost.live(500);
		shot(main, "home", "MainActivity, home page: " + acLine(main));

		main.findViewById(R.id.on_off_home).performClick();
		// Status keeps the AC's state in static fields; hspoweronoff 1 is what acLine prints as
		// on.
		AppHost.waitFor("the AC did not switch on", 8000, () -> Status.hspoweronoff == 1);
		AppHost.idle(100);
		shot(main, "adjust", "MainActivity, adjust page after power on: " + acLine(main));

		main.findViewById(R.id.adjust_button_change).performClick();
		AppHost.idle(600);
		shot(main, "mode-ring", "MainActivity, the mode ring");
		main.findViewById(R.id.adjust_button_change_4).performClick();
		AppHost.idle(1000);
		// After the fourth mode button is tapped, run mode 1 is awaited, which the message names
		// heating.
		AppHost.waitFor("the AC did not change to heating", 8000, () -> Status.hsrunmode == 1);
		shot(main, "heat", "MainActivity, heating picked: " + acLine(main));

		Activity devices = host.tab(1);
		AppHost.live(500);
		shot(main, "devices", "ChangeActive tab, bound ACs: " + bound(devices));

		Activity settings = host.tab(2);
		shot(main, "settings", "SettingActive tab: sleep " + text(settings, R.id.sleep_settings) + ", refresh "
				+ text(settings, R.id.t_refresh_time_more));

		Activity more = host.tab(3);
		shot(main, "more", "More tab");
		more.findViewById(R.id.tr_usr_defined).performClick();
		UserDefine define = host.open(UserDefine.class, shadowOf(more).getNextStartedActivity());
		shot(define, "preset", "UserDefine, the preset: " + text(define, R.id.is_open));
		// SmartActivity is opened from a plain intent on main, not from a tap.
		SmartActivity smart = host.open(SmartActivity.class, new Intent(main, SmartActivity.class));
		shot(smart, "smart", "SmartActivity, the smart choice: " + text(smart, R.id.smartModel) + " "
				+ text(smart, R.id.samrtTemp));

		// Tapping tab view 0 returns to the home page the way a user would, rather than through
		// setCurrentTab.
		MainActivity.tabHost.getTabWidget().getChildTabViewAt(0).performClick();
		AppHost.idle(0);
		shot(main, "home-again", "MainActivity, home page: " + acLine(main));
	}

	/** The ids in the devices tab's list of bound ACs. */
	private static String bound(Activity devices) {
		// Reads the id key from each row's Map; an empty list gives an empty string, and two rows
		// give "a, b".
		ListView bound = (ListView) devices.findViewById(R.id.listBindedDevice);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < bound.getCount(); i++) {
			ids.append(i == 0 ? "" : ", ").append(((Map<?, ?>) bound.getItemAtPosition(i)).get("id"));
		}
		return ids.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String acLine(MainActivity main) {
		// Builds one line from the button text, CurrentDev's id with WAN or LAN, power from
		// Status, and the set temperature, room temperature and air level shown on the home page.
		return "AC \"" + text(main, R.id.on_off_home) + "\" (" + CurrentDev.getInstance().getId()
				+ (CurrentDev.getInstance().getIsWan() ? ", WAN" : ", LAN") + "), power "
				+ (Status.hspoweronoff == 1 ? "on" : "off") + ", set " + text(main, R.id.wendu_value) + " °C, room "
				+ text(main, R.id.shineiwendu_value) + ", air " + text(main, R.id.pm_dengji_value);
	}

	private void say(String line) {
		System.out.println("[app] " + line);
		list.println(line);
	}

	private void shot(Activity activity, String name, String what) throws Exception {
		shot(activity.getWindow().getDecorView(), name, what);
	}

	private void shot(View root, String name, String what) throws Exception {
		AppHost.idle(0);
		// count is raised before use, so numbering starts at 01 and the first shot is
		// 01-splash.png.
		File file = new File(screens, String.format("%02d-%s.png", ++count, name));
		// A view not yet laid out has zero width or height and cannot back a bitmap; then no file
		// is written, but the line is still recorded with the planned path.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(file);
			try {
				// The quality of 100 has no effect for PNG, which is lossless.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		}
		say(what + "  -> " + file.getPath());
	}
}
