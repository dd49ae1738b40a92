package com.beltenor.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.beltenor.base.util.licenses.BoeLicenseByFactory;
import com.beltenor.base.util.licenses.C2LicenseByFactory;
import com.beltenor.base.util.licenses.DemoLicenceFacotory;
import com.beltenor.base.util.licenses.KonkaLicenseByFactory;
import com.beltenor.base.util.licenses.MopLicenseByFactory;
import com.beltenor.base.util.licenses.TongfangByFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * 读取随应用发布的服务器配置（serverconfig.properties），写入"setting_infos"中尚未设置的项，
 * 并在后台线程执行厂商的License流程。
 */
public class ParserServerConfig {

	private static final String TAG = ParserServerConfig.class.getSimpleName();

	/**
	 * Loaded through the class loader, so the file must sit at the root of the packaged Java
	 * resources, not in the assets folder.
	 */
	private static final String CONFIG_FILE = "serverconfig.properties";

	/**
	 * Keys read with getInt or getBoolean; every other preference key is stored as a string.
	 */
	private static final List<String> INT_KEYS = Arrays.asList("httpPort",
			"httpsPort", "deviceType");

	private static final List<String> BOOLEAN_KEYS = Arrays.asList(
			"lan_start_close_status", "wan_start_close_status");

	/**
	 * Entries of the file that are not preferences.
	 */
	private static final String KEY_FACTORY = "factory";

	private static final String KEY_DEBUG = "debug";

	/**
	 * 厂商：决定License的获取方式（设备ID的来源）。
	 */
	public enum DeviceFactory {
		c2, A5, boe, konka, mop, tongfang, demo
	}

	private Context context;

	private SharedPreferences mPreferences;

	public ParserServerConfig(Context context) {
		this.context = context;
		mPreferences = context.getSharedPreferences("setting_infos",
				Context.MODE_PRIVATE);
	}

	public void initLoadServerCon() {
		Properties ps = new Properties();
		InputStream in = ParserServerConfig.class.getClassLoader()
				.getResourceAsStream(CONFIG_FILE);
		if (in == null) {
			Log.e(TAG, CONFIG_FILE + " not found");
		} else {
			try {
				ps.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		// Values already in the preferences (changed by the user or an earlier start) are kept.
		SharedPreferences.Editor editor = mPreferences.edit();
		// With no file the property set is empty, so nothing is written and only the debug and
		// factory defaults below apply.
		for (String key : ps.stringPropertyNames()) {
			if (KEY_FACTORY.equals(key) || KEY_DEBUG.equals(key)
					|| mPreferences.contains(key)) {
				continue;
			}
			String value = ps.getProperty(key).trim();
			if (INT_KEYS.contains(key)) {
				// A value that is not a whole number throws NumberFormatException out of this
				// method before commit, so none of the file's preferences are stored and the
				// licence thread does not start.
				editor.putInt(key, Integer.parseInt(value));
			} else if (BOOLEAN_KEYS.contains(key)) {
				// Only "true" in any case gives true; any other text stores false.
				editor.putBoolean(key, Boolean.parseBoolean(value));
			} else {
				editor.putString(key, value);
			}
		}
		// commit writes to disk on the calling thread before returning.
		editor.commit();

		// Both flags are set before the thread starts, so the licence code sees them.
		IgrsTag.isDebug = Boolean.parseBoolean(ps.getProperty(KEY_DEBUG, "false").trim());
		// Final so the anonymous thread below can capture it.
		final DeviceFactory factory = getDeviceFactory(ps.getProperty(KEY_FACTORY));
		IgrsTag.especialFacotry = factory.name();

		// The licence request goes to the portal (and Konka waits for its services), so it runs
		// off the caller's (main) thread.
		Thread licenseThread = new Thread("licenseCheck") {
			public void run() {
				LicenseBaseContext license = createLicense(factory);
				license.done();
				license.endActionOver(license.licenseID);
			}
		};
		// A daemon thread does not hold the process open once the other threads end.
		licenseThread.setDaemon(true);
		licenseThread.start();
	}

	/**
	 * The name is compared ignoring case; a missing or unknown name gives mop.
	 */
	private DeviceFactory getDeviceFactory(String name) {
		if (name != null) {
			for (DeviceFactory factory : DeviceFactory.values()) {
				if (factory.name().equalsIgnoreCase(name.trim())) {
					return factory;
				}
			}
			Log.e(TAG, "unknown factory " + name);
		}
		return DeviceFactory.mop;
	}

	/**
	 * A5 has no licence class of its own and uses the Wi-Fi MAC address like mop.
	 */
	private LicenseBaseContext createLicense(DeviceFactory factory) {
		switch (factory) {
		case c2:
			return new C2LicenseByFactory(context);
		case boe:
			return new BoeLicenseByFactory(context);
		case konka:
			return new KonkaLicenseByFactory(context);
		case tongfang:
			return new TongfangByFactory(context);
		case demo:
			return new DemoLicenceFacotory(context);
		default:
			return new MopLicenseByFactory(context);
		}
	}
}
