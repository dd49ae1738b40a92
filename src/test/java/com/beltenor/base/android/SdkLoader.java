package com.beltenor.base.android;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Loads the client SDK with an SdkExample for one app: com.beltenor.* and org.jivesoftware.* (Smack)
 * are defined again by this loader, child-first, so each app has its own engine (IgrsCoreImpl is a
 * singleton), Smack ProviderManager and share manager, as two apps in two processes would. Android
 * and the JDK are shared. The app's appconfig.properties may carry other values.
 */
final class SdkLoader extends ClassLoader {

	/** The methods of SdkExample the tests call, with the types both loaders share. */
	interface App {
		/**
		 * Only JDK and Android types appear here, so the same App class is seen on both sides of
		 * the loader boundary.
		 */
		BlockingQueue<String> events();
		int init(String vendor, String model, String imei, String type);
		void register(String user, String password);
		void login(String user, String password);
		int changePassword(String password);
		int logout(String user);
		String deviceId();
		void bind(String deviceId, String verifyCode);
		void unbind(String deviceId, String verifyCode);
		void listDevices();
		void localDeviceInfo();
		int rename(String deviceId, String name);
		void locate(String location);
		void share(Context context, String root, String inbox);
		String url(String path);
		String localBrowse();
		int browse(String user, String deviceName, String path);
		void get(String user, String deviceName, String path, String localDir);
		void put(String user, String deviceName, String file);
		int recommendToUser(String user, String video);
		int recommendToDevice(String deviceId, String video);
		int key(String deviceId, String key);
		int command(String deviceId, String command);
		void addBookmark(String title, String cid, int timestamp);
		void bookmarks();
		void deleteBookmark(String id);
		int sendToUser(String user, String deviceName, String data);
		int sendToDevice(String deviceId, String data);
		int sendRealTimeToUser(String user, String deviceName, String data);
		int sendRealTimeToDevice(String deviceId, String data);
	}

	private final Properties appconfig;

	private SdkLoader(ClassLoader parent, Properties appconfig) {
		super(parent);
		this.appconfig = appconfig;
	}

	/** A new app with the SDK; appconfig keys given here replace those of appconfig.properties. */
	static App load(Properties appconfig) throws Exception {
		SdkLoader loader = new SdkLoader(SdkLoader.class.getClassLoader(), appconfig);
		// SdkExample and every SDK class it touches are defined by this loader, so each load()
		// gets its own engine singleton.
		final Object example = loader.loadClass(SdkExample.class.getName()).getConstructor().newInstance();
		// The proxy lives in App's loader. Calls are matched by name and parameter types, which
		// resolve to the same classes in both loaders.
		return (App) Proxy.newProxyInstance(App.class.getClassLoader(), new Class<?>[] { App.class },
				(proxy, method, args) -> {
					Method target = example.getClass().getMethod(method.getName(), method.getParameterTypes());
					try {
						return target.invoke(example, args);
					} catch (InvocationTargetException e) {
						// Unwraps the reflection wrapper, so tests see the SDK's own exception.
						throw e.getCause();
					}
				});
	}

	/** The app's next event that starts with the prefix (others are passed over), or null after 20 s. */
	static String next(App app, String prefix) throws InterruptedException {
		// One 20 s deadline for the whole wait, not per poll. Events with other prefixes are
		// discarded. For example, next(app, "login") on "login 2000" returns "2000", while "loginx
		// 1" is skipped because the space is required.
		long end = System.currentTimeMillis() + 20000;
		for (long left = 20000; left > 0; left = end - System.currentTimeMillis()) {
			String event = app.events().poll(left, TimeUnit.MILLISECONDS);
			if (event != null && event.startsWith(prefix + " ")) {
				return event.substring(prefix.length() + 1);
			}
		}
		return null;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// JDK, Android and test classes go to the parent as usual, so they stay shared.
		if (!name.startsWith("com.beltenor.") && !name.startsWith("org.jivesoftware.")) {
			return super.loadClass(name, resolve);
		}
		// Per-name lock plus findLoadedClass ensure a class is defined once. A second defineClass
		// for the same name throws LinkageError.
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null) {
				// The bytes come from the parent, but the class is defined here, child-first.
				InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class");
				if (in == null) {
					throw new ClassNotFoundException(name);
				}
				try {
					byte[] bytes = in.readAllBytes();
					loaded = defineClass(name, bytes, 0, bytes.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			if (resolve) {
				resolveClass(loaded);
			}
			return loaded;
		}
	}

	@Override
	public URL getResource(String name) {
		// Only appconfig.properties is rewritten, and only when overrides were given.
		if (!"appconfig.properties".equals(name) || appconfig.isEmpty()) {
			return super.getResource(name);
		}
		try {
			Properties merged = new Properties();
			InputStream in = getParent().getResourceAsStream(name);
			try {
				merged.load(in);
			} finally {
				in.close();
			}
			// Overrides replace keys of the base file. Keys not given keep their base values.
			merged.putAll(appconfig);
			// Each lookup writes a new temp file, removed when the JVM exits.
			File file = File.createTempFile("appconfig", ".properties");
			file.deleteOnExit();
			OutputStream out = new FileOutputStream(file);
			try {
				merged.store(out, "appconfig of one app under test");
			} finally {
				out.close();
			}
			return file.toURI().toURL();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		try {
			URL url = getResource(name);
			return url == null ? null : url.openStream();
		} catch (IOException e) {
			return null;
		}
	}
}
