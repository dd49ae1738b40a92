package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchIgrsBaseSeviceTest {

	@Test
	public void watchdogRestartsProviderWhenNotRunning() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		WatchIgrsBaseSevice watch = ServiceHost.startOther(WatchIgrsBaseSevice.class,
				new Intent(app, WatchIgrsBaseSevice.class));
		try {
			// The host lists no running services; the watchdog's first look is 20 s after it starts.
			assertTrue(ServiceHost.idleUntil(25000, () -> shadowOf(app).peekNextStartedService() != null));
			Intent restart = shadowOf(app).getNextStartedService();
			assertEquals(ProviderRemoteService.class.getName(), restart.getComponent().getClassName());
		} finally {
			watch.scheduileExecutor.shutdownNow();
		}
	}
}
