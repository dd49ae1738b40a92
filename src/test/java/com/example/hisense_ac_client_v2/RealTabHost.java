package com.example.hisense_ac_client_v2;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Android's own TabHost for MainActivity's tabs. Robolectric's built-in TabHost shadow
 * keeps the tabs in a list of its own, so the TabWidget stays empty and a tab's activity never
 * starts. Given in @Config(shadows = ...), this shadow takes its place and replaces no method:
 * TabHost and its TabSpec run as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class SandboxPm extends org.robolectric.shadows.ShadowApplicationPackageManager {
		@org.robolectric.annotation.Implementation
		protected String getSdkSandboxPackageName() {
			return "com.android.sdksandbox";
		}
	}
}
