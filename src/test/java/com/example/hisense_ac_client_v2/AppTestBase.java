package com.example.hisense_ac_client_v2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A test of the app on a phone that AppHost gives it: the host starts before each test (before the
 * test class's own set-up) and ends after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabActivityHost.Tabs.class, TabActivityHost.Spec.class, TabActivityHost.NoSdkSandbox.class })
public abstract class AppTestBase {

	protected AppHost host;

	// JUnit runs this before any @Before of a subclass, so host is ready in their set-up.
	@Before
	public void startHost() throws Exception {
		host = new AppHost();
	}

	@After
	public void endHost() throws Exception {
		// Runs even when the test fails, so the next test starts on a stopped LAN stack.
		host.end();
	}
}
