/*
 * Checks that the watchdog service brings the provider back. Starting ProviderRemoteService must
 * queue an intent for WatchIgrsBaseSevice, and that intent is used to start the watchdog. Once the
 * shadow ActivityManager reports no running services, the watchdog must start
 * ProviderRemoteService again.
 */
package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchIgrsBaseSeviceTest {

	@Test
	public void watchdogRestartsProviderWhenNotRunning() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ProviderRemoteService service = ServiceHost.startService();
		// The base service starts the watchdog when it is created.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(WatchIgrsBaseSevice.class.getName(), start.getComponent().getClassName());
		WatchIgrsBaseSevice watch = ServiceHost.startOther(WatchIgrsBaseSevice.class, start);
		try {
			// The provider is gone from the running services; the watchdog's first look is 20 s after it starts.
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
					.setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
			// Waits up to 25 s, which leaves 5 s beyond the watchdog's first 20 s check for the
			// restart intent to be queued.
			assertTrue(ServiceHost.idleUntil(25000, () -> shadowOf(app).peekNextStartedService() != null));
			// Takes the intent that the peek above only looked at, so it is the restart rather
			// than an older start.
			Intent restart = shadowOf(app).getNextStartedService();
			assertEquals(ProviderRemoteService.class.getName(), restart.getComponent().getClassName());
		} finally {
			// Stops the watchdog's scheduled checks before the provider is destroyed, so no check
			// runs after the test and starts the provider again.
			watch.scheduileExecutor.shutdownNow();
			service.onDestroy();
		}
	}
}
