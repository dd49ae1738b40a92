package com.beltenor.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;

import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.PacketExtension;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Does for the tests what Android does for the program: the network and Wi-Fi (127.0.0.1) are up,
 * with the sticky network broadcast, package com.beltenor.base is installed, and the base service
 * is created, running and bound for the intents its clients use.
 */
public final class ServiceHost {

	/**
	 * The first octet 02 marks a locally administered unicast address.
	 */
	public static final String WIFI_MAC = "02:00:00:00:00:01";

	private ServiceHost() {
	}

	public static void networkUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set both per type and as the active network, so either lookup finds Wi-Fi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setMacAddress(WIFI_MAC);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		shadowOf(wm).setConnectionInfo(info);
		// Kept sticky as Android keeps it: each receiver of the action gets it as it registers.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
	}

	/** Creates the base service as Android would when a client starts it, and binds its intents. */
	public static ProviderRemoteService startService() throws Exception {
		// The network must be up before the service is created, so its receivers get the sticky
		// broadcast as they register.
		networkUp();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo base = new PackageInfo();
		base.packageName = "com.beltenor.base";
		// Lookups of the package com.beltenor.base now succeed.
		shadowOf(app.getPackageManager()).installPackage(base);

		ProviderRemoteService service = Robolectric.buildService(ProviderRemoteService.class).create().get();
		// The main thread, free again, handles what the sticky broadcast posted.
		shadowOf(Looper.getMainLooper()).idle();
		ComponentName name = new ComponentName(app, ProviderRemoteService.class);
		// bindService with either action, limited to the package, returns this same service
		// instance's binder for that action.
		for (String action : new String[] { IProviderExporterService.class.getName(),
				IgrsBaseExporterLanService.class.getName() }) {
			Intent intent = new Intent(action).setPackage("com.beltenor.base");
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
		}
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = name;
		running.process = app.getPackageName();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The service is reported as the only one running, in the app's own process.
		shadowOf(am).setServices(Collections.singletonList(running));
		return service;
	}

	/** Creates and starts another of the program's services with the intent, as startService would. */
	public static <T extends Service> T startOther(Class<T> type, Intent intent) {
		// Start flags 0 and start id 1.
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	public static IProviderExporterService bind(ProviderRemoteService service) {
		IBinder binder = service.onBind(new Intent(IProviderExporterService.class.getName()));
		return IProviderExporterService.Stub.asInterface(binder);
	}

	/** Runs the main looper's work until the condition holds or the time is up. */
	public static boolean idleUntil(long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// The deadline is on the wall clock, and the condition is checked after each idle.
		// Exceptions from the condition propagate, and a zero or negative time returns false
		// without idling.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			// The short pause lets the other threads of the LAN stack make progress between
			// checks.
			Thread.sleep(50);
		}
		return false;
	}

	/** The next intent the service started (services first), with the main looper run meanwhile; null if none. */
	public static Intent nextStarted() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		idleUntil(5000, () -> {
			started[0] = shadowOf(app).getNextStartedService();
			// The base service starts its watchdog when it is created; the tests look for what requests start.
			while (started[0] != null && new ComponentName(app, WatchIgrsBaseSevice.class).equals(started[0].getComponent())) {
				started[0] = shadowOf(app).getNextStartedService();
			}
			if (started[0] == null) {
				// Activities are looked at only when no service is queued, so a queued service is
				// always returned first.
				started[0] = shadowOf(app).getNextStartedActivity();
			}
			return started[0] != null;
		});
		return started[0];
	}

	/** The query element a peer sends in a message: {@code <query xmlns="namespace">children</query>}. */
	public static PacketExtension query(final String namespace, final String children) {
		return new PacketExtension() {
			public String getElementName() {
				return "query";
			}

			public String getNamespace() {
				return namespace;
			}

			public String toXML() {
				// Namespace and children go in unescaped, so children must already be well-formed
				// XML.
				return "<query xmlns=\"" + namespace + "\">" + children + "</query>";
			}
		};
	}

	/** A Messenger whose replies queue up for the test, on a thread of its own as a client's would. */
	public static class Replies {
		private final BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
		public final Messenger messenger;

		public Replies() {
			HandlerThread thread = new HandlerThread("replies");
			thread.start();
			messenger = new Messenger(new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// The copy is needed because the looper recycles the original once
					// handleMessage returns.
					queue.add(Message.obtain(msg));
				}
			});
		}

		/** The next reply, with the main looper run meanwhile; null when none came in time. */
		public Message next(long millis) throws Exception {
			long end = System.currentTimeMillis() + millis;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				// Polls in 50 ms steps so the main looper keeps running between them.
				Message msg = queue.poll(50, TimeUnit.MILLISECONDS);
				if (msg != null) {
					return msg;
				}
			}
			return null;
		}
	}
}
