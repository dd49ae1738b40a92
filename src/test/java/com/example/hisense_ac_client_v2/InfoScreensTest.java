/*
 * Opens the More tab (tab 3) and taps three rows in turn; each must start its screen and leave it
 * resumed. For the manual and the tips, the WebView's last loaded URL must point into the app's
 * assets, and page() confirms the asset exists by opening it. The about screen is checked by
 * searching its whole view tree for the about_ver text.
 */
package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The manual, the usage tips and the about screen, opened from the More tab.
 */
public class InfoScreensTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		host.lastUsed(host.lanAc, false, "Living room");
	}

	/**
	 * Starts the screen from the intent the row's tap left behind. The assertion message is the
	 * class name, so a failure names the screen.
	 */
	private <T extends Activity> T openFromMore(Activity more, int row, Class<T> type) {
		more.findViewById(row).performClick();
		T screen = host.open(type, shadowOf(more).getNextStartedActivity());
		assertTrue(type.getName(), screen.isResumed());
		return screen;
	}

	/** The page the WebView shows, which the app's assets must hold. */
	private String page(Activity screen, int webView) throws Exception {
		String url = shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
		String asset = url.substring("file:///android_asset/".length());
		InputStream in = host.app.getAssets().open(asset);
		in.close();
		return url;
	}

	/**
	 * Searches depth first and stops at the first TextView whose text matches exactly.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void manualTipsAndAboutOpenFromMore() throws Exception {
		host.launch();
		Activity more = host.tab(3);

		ManualActivity manual = openFromMore(more, R.id.tr_use_hlep, ManualActivity.class);
		assertEquals("file:///android_asset/manual.html", page(manual, R.id.webview));
		ChangshiActivity tips = openFromMore(more, R.id.tr_ac_changshi, ChangshiActivity.class);
		assertEquals("file:///android_asset/changshi.html", page(tips, R.id.changshi_webview));
		About about = openFromMore(more, R.id.tr_about, About.class);
		assertTrue(shows(about.getWindow().getDecorView(), about.getString(R.string.about_ver)));
	}
}
