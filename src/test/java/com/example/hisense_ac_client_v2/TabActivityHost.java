package com.example.hisense_ac_client_v2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part for MainActivity, a TabActivity: its tabs start their activities inside it, as on a
 * device. Robolectric's own TabHost shadow keeps the tabs in a list of its own (the TabWidget stays
 * empty and no tab's activity starts). Given in {@code @Config(shadows = ...)}, these shadows put
 * Android's TabHost and TabSpec back, and tell ActivityThread that an embedded activity is not an
 * SDK sandbox activity, the one question on its launch path Robolectric cannot answer.
 */
public final class TabActivityHost {

	/**
	 * Only a holder for the shadow classes; never instantiated.
	 */
	private TabActivityHost() {
	}

	/** Replaces no method: TabHost runs as on a device. */
	@Implements(TabHost.class)
	public static class Tabs extends ShadowViewGroup {
	}

	/** Replaces no method: TabSpec runs as on a device. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/**
	 * The class exists only from API 34 on and is not in the public SDK jar, so it is named by
	 * string. On earlier SDKs the shadow is not applied.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// False for every intent, so each tab's activity takes the ordinary launch path.
			return false;
		}
	}
}
