package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.ServiceHost;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.lan.IgrsLanInfo;
import com.beltenor.base.pakects.iqs.UserWanLoginBean;
import com.beltenor.base.pakects.iqs.UserWanRegBean;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;
import com.example.hisense_ac_client_v2.db.DatabaseProxy;
import com.example.hisense_ac_client_v2.igrs.BaseServiceController;
import com.example.hisense_ac_client_v2.igrs.IgrsBaseProxyManager;
import com.example.hisense_ac_client_v2.igrs.IgrsInterface;
import com.example.hisense_ac_client_v2.igrs.Status;
import com.example.hisense_ac_client_v2.util.CityLocation;
import com.example.hisense_ac_client_v2.util.CurrentDev;
import com.example.hisense_ac_client_v2.util.TempDev;
import com.example.hisense_ac_client_v2.util.WeatherInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.ac.AcLanDevice;
import standin.ac.AcState;
import standin.ac.AcWanDevice;
import standin.portal.PortalStandIn;

/**
 * A run of the app as a phone gives it one: the stand-ins (the portal, an AC on the LAN on
 * 127.0.0.2, and on request an AC on the WAN that the phone's user bound in an earlier run), the
 * host's part (ServiceHost, with a Wi-Fi MAC and a LAN name of this run's own, so that runs on
 * one prosody and one mDNS do not meet), and the screens started as Android starts them, from
 * LogoActivity on. Use in a test whose class has the TabActivityHost shadows.
 */
public final class AppHost {

	public static final String CODE = "abcde12345";
	public static final String LAN_AC_ADDRESS = "127.0.0.2";

	private static final Random RANDOM = new Random();

	public final Application app = RuntimeEnvironment.getApplication();
	public final ProviderRemoteService base;
	/** The phone's user on the WAN, as IgrsInterface makes it from the MAC. */
	public final String user;
	public final AcState lanAc;
	private AcLanDevice lanDevice;
	public AcState wanAc;
	private AcWanDevice wanDevice;
	public MainActivity main;
	private final List<Activity> opened = new ArrayList<Activity>();

	/** Starts the stand-ins and the host's part; the LAN AC is announced and seen by the service. */
	public AppHost() throws Exception {
		// Runs before any app code, so no singleton or static left by an earlier test in this JVM
		// is reused.
		newProcess();
		PortalStandIn.start();
		// A random service name keeps runs on one mDNS apart. commit writes it before the service
		// starts.
		app.getSharedPreferences("setting_infos", Context.MODE_PRIVATE).edit()
				.putString("serviceName", "phone" + Integer.toHexString(RANDOM.nextInt(Integer.MAX_VALUE))).commit();
		base = ServiceHost.startService();
		// Random MAC with first byte 02, a locally administered address. The user is derived from
		// it: 02:1a:2b:3c:4d:5e gives h021a2b3c4d5e.
		String mac = String.format("02:%02x:%02x:%02x:%02x:%02x", RANDOM.nextInt(256), RANDOM.nextInt(256),
				RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256));
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The phone's Wi-Fi address is loopback.
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setMacAddress(mac);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		user = "h" + mac.replace(":", "");

		// A random id per run, so ACs from different runs never share one.
		lanAc = new AcState("ac" + Integer.toHexString(RANDOM.nextInt(Integer.MAX_VALUE)), CODE);
		startLanAc();
	}

	/** A new app process: the client's singletons, the AC status and the weather start empty. */
	static void newProcess() throws Exception {
		// Pairs of class and static field, set to null as in a fresh process.
		Object[][] singletons = { { IgrsInterface.class, "igrsInterface" }, { IgrsBaseProxyManager.class, "instance" },
				{ BaseServiceController.class, "instance" }, { DatabaseProxy.class, "proxy" },
				{ CityLocation.class, "cityLocation" }, { CurrentDev.class, "currentDev" }, { TempDev.class, "tempDev" } };
		for (Object[] singleton : singletons) {
			Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// No setAccessible here, so these fields must be public and non-final. Fields of other
		// types keep their values.
		for (Class<?> statics : new Class<?>[] { Status.class, WeatherInfo.class }) {
			for (Field field : statics.getDeclaredFields()) {
				if (field.getType() == int.class) {
					field.setInt(null, 0);
				} else if (field.getType() == double.class) {
					field.setDouble(null, 0);
				} else if (field.getType() == String.class) {
					field.set(null, null);
				}
			}
		}
	}

	/** The LAN AC comes on (again) and the base service sees it among its LAN friends. */
	public void startLanAc() throws Exception {
		// A new device each time, so the AC can come on again after stopLanAc.
		lanDevice = new AcLanDevice(lanAc, InetAddress.getByName(LAN_AC_ADDRESS));
		lanDevice.start();
		final IgrsBaseExporterLanService lan = IgrsBaseExporterLanService.Stub
				.asInterface(base.onBind(new Intent(IgrsBaseExporterLanService.class.getName())));
		// The friend's service name is matched to the device id ignoring case, with up to 15 s of
		// real time.
		assertTrue("LAN AC not seen", ServiceHost.idleUntil(15000, () -> {
			for (IgrsLanInfo friend : lan.getFriendsList()) {
				if (friend.getServiceName().equalsIgnoreCase(lanAc.getDeviceId())) {
					return true;
				}
			}
			return false;
		}));
	}

	/** The LAN AC goes away without a word (switched off at the wall). */
	public void stopLanAc() {
		lanDevice.stop();
	}

	/**
	 * An AC on the WAN that the phone's user registered and bound in an earlier run of the app
	 * (registration, login, bind and logout through the base service, as that run did).
	 */
	public void bindWanAc() throws Exception {
		// 0x1000000000 plus a non-negative int stays below 0x1080000000, so the id is always 10
		// hex digits starting with "10". For example, adding 0xff gives "10000000ff".
		wanAc = new AcState(Long.toHexString(0x1000000000L + RANDOM.nextInt(Integer.MAX_VALUE)), CODE);
		wanDevice = new AcWanDevice(wanAc, "KFR-35GW");
		wanDevice.start();
		IProviderExporterService service = ServiceHost.bind(base);
		UserWanRegBean register = new UserWanRegBean();
		register.userName = user;
		register.password = user;
		// Register, login, bind and logout run in that order, and each reply is checked before the
		// next step.
		assertEquals(200, send(service, register).arg1);
		assertEquals(21, send(service, login(true)).arg1);
		ServiceHost.Replies replies = new ServiceHost.Replies();
		service.userBindDevice(wanDevice.getNode(), CODE, replies.messenger);
		Message bound = replies.next(15000);
		assertNotNull("no answer to the bind", bound);
		assertEquals(2000, bound.arg1);
		// The bound AC must appear among the WAN friends before logout.
		assertTrue(ServiceHost.idleUntil(5000, () -> !service.getNetFriendsList().isEmpty()));
		// Logout is checked on what, not on arg1.
		assertEquals(11, send(service, login(false)).what);
		// Leaves the app's registration flag as the earlier run left it.
		app.getSharedPreferences("regedit", 0).edit().putBoolean("hasRegedit", true).commit();
	}

	private UserWanLoginBean login(boolean in) {
		UserWanLoginBean login = new UserWanLoginBean();
		login.userName = user;
		login.userPassword = user;
		login.isLoginOrDisconnect = in;
		return login;
	}

	private static Message send(IProviderExporterService service, IgrsBaseBean bean) throws Exception {
		ServiceHost.Replies replies = new ServiceHost.Replies();
		// The same messenger takes both the reply and the error; send waits up to 15 s for either.
		service.sendIQ(new IgrsBaseQuery(null, bean.getTo(), 1, bean.getChildElement(), bean.getNamespace(),
				bean.payloadToXML()), replies.messenger, replies.messenger);
		Message reply = replies.next(15000);
		assertNotNull("no answer to " + bean.getNamespace(), reply);
		return reply;
	}

	/** The AC the app used last, as it saved it (prefs lastDev). */
	public void lastUsed(AcState ac, boolean wan, String nickname) {
		app.getSharedPreferences("lastDev", 0).edit().putString("deviceId", ac.getDeviceId()).putBoolean("isWan", wan)
				.putString("nickname", nickname).putString("verifyCode", ac.getVerifyCode()).commit();
	}

	/** What the AC's own panel shows: its whole state, as it answers a query. */
	public static JSONObject state(AcState ac) {
		// Command type 0 is a query. The AC answers with JSON that carries its whole state.
		return JSON.parseObject(ac.handle("{\"hccommandtype\":0,\"hcverifycode\":\"" + ac.getVerifyCode() + "\"}"));
	}

	/** The AC's own remote control sends a control command, past the app. */
	public static void remote(AcState ac, String keys) {
		// keys must be JSON members without braces, for example "a":1,"b":2.
		ac.handle("{\"hccommandtype\":1," + keys + ",\"hcverifycode\":\"" + ac.getVerifyCode() + "\"}");
	}

	/**
	 * Waits for the AC's state key to have the value and for the app to have heard it (the Status
	 * field of that name): the app's command carried out and answered.
	 */
	public static void waitForAc(final AcState ac, final String key, final int value) throws Exception {
		// getField finds public fields only, so Status needs a public int named exactly like the
		// AC's key.
		final Field heard = Status.class.getField(key);
		// Both the AC and the app must hold the value, within 8 s of real time.
		waitFor(key + " never became " + value, 8000,
				() -> state(ac).getIntValue(key) == value && heard.getInt(null) == value);
	}

	/** The drawable resource the view's background was made from. */
	public static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The status poll interval chosen on the settings tab in an earlier run (row 0..4). */
	public void refreshTime(int row) {
		app.getSharedPreferences("refresh_time", 0).edit().putInt("refresh_time", row).commit();
	}

	/** Opens the launcher activity as the launcher does. */
	public LogoActivity openLogo() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		opened.add(logo);
		return logo;
	}

	/**
	 * Runs the app from the launcher: the splash fades in (2 s on the looper's clock) and starts
	 * MainActivity, which the host then opens; returns once the app is connected to its last AC.
	 */
	public MainActivity launch() throws Exception {
		LogoActivity logo = openLogo();
		// 2.5 s on the looper's clock, past the 2 s fade.
		idle(2500);
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertNotNull("the splash started nothing", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		main = open(MainActivity.class, next);
		// Real time, up to 20 s.
		assertTrue("not connected to the last AC", ServiceHost.idleUntil(20000,
				() -> CurrentDev.getInstance().getId() != null));
		live(300);
		return main;
	}

	/** Opens an activity as Android does for the intent (created, started, resumed, visible). */
	public <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller.get());
		// Runs the posted work without moving the clock.
		idle(0);
		return controller.get();
	}

	/** The activity the tab shows once it is chosen, as a tap on it chooses it. */
	public Activity tab(int index) {
		MainActivity.tabHost.getTabWidget().getChildTabViewAt(index).performClick();
		idle(0);
		// The tab's activity lives inside MainActivity's local activity manager.
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		opened.add(tab);
		return tab;
	}

	/** Runs the main looper with its clock moved on by the time (animations, posted work). */
	public static void idle(long millis) {
		// idleFor runs the tasks due up to the new time; idle then runs what those tasks posted
		// for now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (real time, bounded). */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		assertTrue(what, ServiceHost.idleUntil(millis, condition));
	}

	/** Lets real time pass (the app's java.util.Timers, the network) with the main looper running. */
	public static void live(long millis) throws Exception {
		// The condition never holds, so this always takes the full time.
		ServiceHost.idleUntil(millis, () -> false);
	}

	/**
	 * One touch event of a finger on the screen at (rawX, rawY), as the view gets it (in its own
	 * coordinates, the raw ones on the screen); the looper then runs a frame.
	 */
	public static void touch(View view, long down, int action, float rawX, float rawY) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
		// Raw screen coordinates become view coordinates: a view at (100, 200) gets a raw (150,
		// 260) as (50, 60).
		event.offsetLocation(-at[0], -at[1]);
		view.dispatchTouchEvent(event);
		event.recycle();
		// 16 ms is about one frame at 60 Hz.
		idle(16);
	}

	/** A tap or a slide of a finger across the view from x to x (view coordinates, at mid-height). */
	public static void slide(View view, float fromX, float toX) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		float y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, at[0] + fromX, y);
		// A tap has no move. A slide gets one move halfway: from 0 to 200 it moves at 100.
		if (toX != fromX) {
			touch(view, down, MotionEvent.ACTION_MOVE, at[0] + (fromX + toX) / 2, y);
		}
		touch(view, down, MotionEvent.ACTION_UP, at[0] + toX, y);
	}

	/**
	 * The end of the app's process: its timers stop (MainActivity.onDestroy ends it with
	 * System.exit), the ACs go off and the base service's LAN stack stops (one per process).
	 */
	public void end() throws Exception {
		for (Activity activity : opened) {
			// onDestroy is never called here because it ends with System.exit, so the timers are
			// cancelled by hand.
			cancelTimers(activity);
		}
		cancelTimers(IgrsInterface.getInstance());
		if (lanDevice != null) {
			lanDevice.stop();
		}
		if (wanDevice != null) {
			wanDevice.stop();
		}
		// One LAN stack per process, so it must stop before the next test's host starts one.
		base.getIgrsBaseLanService().stop();
		Thread.sleep(1000);
	}

	private static void cancelTimers(Object owner) throws Exception {
		if (owner == null) {
			return;
		}
		for (Field field : owner.getClass().getDeclaredFields()) {
			// getDeclaredFields covers only the object's own class, so Timers in superclasses and
			// static Timers are left running.
			if (field.getType() == Timer.class && !Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				Timer timer = (Timer) field.get(owner);
				if (timer != null) {
					timer.cancel();
				}
			}
		}
	}
}
