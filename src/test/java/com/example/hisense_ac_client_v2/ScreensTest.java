/*
 * Opens every activity of the client under Robolectric twice, once in the default locale and once
 * after switching the qualifiers to zh-rCN, and fails if any screen does not reach resumed with a
 * view under its content frame. Before each test, setUp resets process state through AppHost, then
 * starts PortalStandIn and ServiceHost. openEveryScreen opens the splash first and waits for the
 * proxy's services before opening MainActivity and its three tabs. It then opens the screens that
 * need extras, then the rest; open builds, idles and checks each one.
 */
package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.beltenor.base.ServiceHost;
import com.example.hisense_ac_client_v2.igrs.IgrsBaseProxyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.portal.PortalStandIn;

/**
 * Every screen of the client opens (created, started and resumed) with the resources it reads, in
 * the default locale and in zh-CN, where the code picks other layouts by country. The splash binds
 * the base service through the host; the tabs open in MainActivity's TabHost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabActivityHost.Tabs.class, TabActivityHost.Spec.class, TabActivityHost.NoSdkSandbox.class })
public class ScreensTest {

	// The Application Robolectric created for this test, used as the Context of every intent that
	// screen builds.
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Called before the portal and the service are started, so each test begins from what
		// AppHost treats as a new process.
		AppHost.newProcess();
		PortalStandIn.start();
		ServiceHost.startService();
	}

	private Activity open(Intent intent) throws Exception {
		// The activity class is read back from the intent's component, so callers pass only an
		// Intent; a class that is not an Activity fails here with ClassCastException from
		// asSubclass.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives create, start, postCreate, resume and visible, and the activity sees this
		// intent as getIntent().
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs what the activity posted to the main looper during setup, so the checks below see
		// its state after that work.
		shadowOf(Looper.getMainLooper()).idle();
		// The class name is the failure message, so a screen that did not resume is named.
		assertTrue(intent.getComponent().getClassName(), activity.isResumed());
		// A screen that set no content view has no child under android.R.id.content and fails
		// here.
		assertNotNull(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		return activity;
	}

	private Intent screen(Class<?> type) {
		return new Intent(app, type);
	}

	private void openEveryScreen() throws Exception {
		open(screen(LogoActivity.class));
		final IgrsBaseProxyManager proxy = IgrsBaseProxyManager.getInstance();
		// Waits up to 5000 ms until the splash's binding has filled both services on the proxy
		// singleton; MainActivity is opened only after that.
		assertTrue(ServiceHost.idleUntil(5000,
				() -> proxy.getConnectService() != null && proxy.getLanNetWorkService() != null));

		MainActivity main = (MainActivity) open(screen(MainActivity.class));
		// Tab index i + 1 must hold tabs[i]: 1 is ChangeActive, 2 is SettingActive, 3 is More;
		// index 0 is not checked here.
		Class<?>[] tabs = { ChangeActive.class, SettingActive.class, More.class };
		for (int i = 0; i < tabs.length; i++) {
			// tabHost is a static field of MainActivity; the idle lets the tab's activity start in
			// the LocalActivityManager before it is read back.
			MainActivity.tabHost.setCurrentTab(i + 1);
			shadowOf(Looper.getMainLooper()).idle();
			Activity tab = main.getLocalActivityManager().getCurrentActivity();
			assertEquals(tabs[i], tab.getClass());
			assertTrue(tabs[i].getName(), tab.isResumed());
		}

		// as ChangeActive starts it for a new AC, and More the check with the AC's fault codes
		open(screen(BindDevActinve.class).putExtra("id", "ac0001").putExtra("nickName", "AC 1"));
		open(screen(DetectActivity.class).putExtra("faultcodeofindoor", "0").putExtra("faultcodeofoutdoor", "0")
				.putExtra("hsdefrost", "0").putExtra("hspreventcoldair", "0").putExtra("hsremoveresheat", "0")
				.putExtra("hsremoverescold", "0"));
		// These screens are opened with a bare intent, with no extras.
		Class<?>[] others = { ChangeCode.class, ChangeNickname.class, CityChoose.class, FaultFaildActivity.class,
				MoreSecurity.class, SmartActivity.class, UserDefine.class, About.class, ChangshiActivity.class,
				ManualActivity.class };
		for (Class<?> other : others) {
			open(screen(other));
		}
	}

	@Test
	public void everyScreenOpensInDefaultAndChineseLocale() throws Exception {
		openEveryScreen();
		// The qualifiers stay zh-rCN for the rest of the test, so the second pass loads the
		// country-specific resources; setUp does not run between the passes.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		openEveryScreen();
	}
}
