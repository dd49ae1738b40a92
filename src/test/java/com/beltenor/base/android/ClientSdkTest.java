/*
 * Drives each client SDK job end to end through SdkLoader.App proxies. Every SDK call is checked
 * either by its return code or by its result event. A result event is taken from the app's queue
 * with SdkLoader.next, which gives up after 20 s and returns null, so the assertion then fails.
 * The helper app builds an initialised app. The helper user also registers and logs in the user
 * named model + id, and records the app with that user so tearDown can log it out. The helper
 * phone uses no device login and the helper tv uses device login, so one test can have both ends
 * of each exchange.
 */
package com.beltenor.base.android;

import static com.beltenor.base.android.SdkLoader.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.media.MediaStoreStandIn;
import standin.portal.PortalStandIn;

/**
 * The client SDK's jobs as SdkExample calls them, against prosody (with stubs/prosody/mod_igrs_sdk)
 * and the portal stand-in. Each app (a phone, and a TV whose appconfig also logs in its device
 * account) has the SDK loaded on its own by SdkLoader.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientSdkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A hex timestamp taken per test instance. It suffixes user names and folders, so phone<id>
	 * and tv<id> differ from one test to the next.
	 */
	private final String id = Long.toHexString(System.nanoTime());
	/**
	 * Kept parallel to apps: entry i holds the user to log out of apps.get(i).
	 */
	private final List<String[]> loggedIn = new ArrayList<String[]>();
	private final List<SdkLoader.App> apps = new ArrayList<SdkLoader.App>();

	@Before
	public void setUp() throws Exception {
		PortalStandIn.start();
	}

	@After
	public void tearDown() {
		// Logs out every recorded app, including apps that never logged in, since
		// sharedFilesBrowseLocallyAndHaveUrls records its phone only to reach logout.
		for (int i = 0; i < apps.size(); i++) {
			apps.get(i).logout(loggedIn.get(i)[0]);
		}
	}

	/** A new app with the SDK, initialised for a device of the given model, not yet logged in. */
	private SdkLoader.App app(String model, boolean deviceLogin) throws Exception {
		Properties appconfig = new Properties();
		// The only appconfig key set here; SdkLoader merges it over appconfig.properties for this
		// app alone.
		appconfig.setProperty("wan.deviceLogin.status", String.valueOf(deviceLogin));
		SdkLoader.App app = SdkLoader.load(appconfig);
		// The last argument must be the exact name of an IgrsType.DeviceType constant, because
		// SdkExample.init passes it to valueOf.
		assertEquals(2000, app.init("hisense", model, id, "phone".equals(model) ? "Mobilephone" : "tv"));
		return app;
	}

	/** A new app whose user (model + id) has registered and logged in. */
	private SdkLoader.App user(String model, boolean deviceLogin) throws Exception {
		SdkLoader.App app = app(model, deviceLogin);
		String user = model + id;
		app.register(user, "pw");
		// Registration and login report through listener events, so each is awaited with next
		// before the next step.
		assertEquals("2000", next(app, "register"));
		app.login(user, "pw");
		assertEquals("2000", next(app, "login"));
		// Recorded only after a successful login, so tearDown never logs out a user that did not
		// log in.
		apps.add(app);
		loggedIn.add(new String[] { user });
		return app;
	}

	private SdkLoader.App phone() throws Exception {
		return user("phone", false);
	}

	private SdkLoader.App tv() throws Exception {
		return user("tv", true);
	}

	/**
	 * The result of mkdirs is not checked; an existing folder is fine, and Files.write fails if
	 * the folder is still missing.
	 */
	private File file(File dir, String name, String content) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	private static byte[] read(URL url) throws Exception {
		InputStream in = url.openStream();
		// Closes the stream even when reading fails.
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	@Test
	public void userRegistersLogsInChangesPasswordAndLogsOut() throws Exception {
		SdkLoader.App app = app("phone", false);
		// A second init is refused and leaves the engine ready to log in.
		assertEquals(2013, app.init("hisense", "phone", id, "Mobilephone"));
		String user = "phone" + id;
		app.register(user, "pw");
		assertEquals("2000", next(app, "register"));
		app.login(user, "pw");
		assertEquals("2000", next(app, "login"));
		// Changing the password returns its code at once, with no event.
		assertEquals(2000, app.changePassword("pw2"));
		assertEquals(2000, app.logout(user));

		// After logout the engine accepts init again with 2000, unlike the 2013 refusal while it
		// was still initialised.
		assertEquals(2000, app.init("hisense", "phone", id, "Mobilephone"));
		app.login(user, "pw");
		// The old password is now refused with 2005, and the new one is accepted below.
		assertEquals("2005", next(app, "login"));
		app.login(user, "pw2");
		assertEquals("2000", next(app, "login"));
		// The app is recorded only at the end, because this test logs in by hand instead of
		// through user.
		apps.add(app);
		loggedIn.add(new String[] { user });
	}

	@Test
	public void userBindsListsRenamesAndUnbindsDevice() throws Exception {
		SdkLoader.App phone = phone();
		SdkLoader.App tv = tv();
		String tvId = tv.deviceId();

		// The code 123456 is refused with 2012; 000000 is accepted.
		phone.bind(tvId, "123456");
		assertEquals("2012", next(phone, "bind"));
		phone.bind(tvId, "000000");
		assertEquals("2000", next(phone, "bind"));
		phone.listDevices();
		// Matches SdkExample.describe: id, owner, name, location and status. A new binding has
		// null name and location.
		assertEquals("[" + tvId + " owner=phone" + id + " name=null location=null online]", next(phone, "devices"));

		tv.locate("living room");
		assertEquals("2000", next(tv, "location"));
		assertEquals(2000, phone.rename(tvId, "TV"));
		phone.listDevices();
		// Only the prefix is checked, so the status after the location is left open.
		assertTrue(next(phone, "devices").startsWith("[" + tvId + " owner=phone" + id + " name=TV location=living room "));
		phone.localDeviceInfo();
		// localDeviceInfo reports the phone's own device, not the bound TV.
		assertEquals(phone.deviceId() + " owner=phone" + id + " name=null location=null online", next(phone, "info"));

		phone.unbind(tvId, "000000");
		assertEquals("2000", next(phone, "unbind"));
		phone.listDevices();
		assertEquals("[]", next(phone, "devices"));
	}

	@Test
	public void sharedFilesBrowseLocallyAndHaveUrls() throws Exception {
		// With storage mounted, the external storage folder can hold the shared root and the
		// folder outside it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		File root = new File(Environment.getExternalStorageDirectory(), "share" + id);
		File photo = file(root, "photo.jpg", "jpeg bytes " + id);
		// Lies outside the shared root, so it must not show up in localBrowse.
		file(new File(Environment.getExternalStorageDirectory(), "other" + id), "elsewhere.jpg", "not shared");
		SdkLoader.App phone = app("phone", false);
		apps.add(phone);
		// Never logged in; it is recorded so tearDown's logout also stops its HTTP server.
		loggedIn.add(new String[] { "phone" + id });
		phone.share(RuntimeEnvironment.getApplication(), root.getPath(), tmp.newFolder().getPath());

		String url = phone.url(photo.getPath());
		// Only photo.jpg is listed, as "name path url", with the same URL that url() returned.
		assertEquals("[photo.jpg " + photo.getPath() + " " + url + "]", phone.localBrowse());
		URL served = new URL(url);
		assertEquals("/photo.jpg", served.getPath());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), read(new URL("http", "127.0.0.1", served.getPort(), served.getPath())));
	}

	@Test
	public void peerBrowsesGetsAndPutsFiles() throws Exception {
		SdkLoader.App phone = phone();
		SdkLoader.App tv = tv();
		File tvRoot = tmp.newFolder();
		File tvInbox = tmp.newFolder();
		File phoneDownloads = tmp.newFolder();
		File movie = file(new File(tvRoot, "films"), "movie.mp4", "mp4 bytes " + id);
		tv.share(RuntimeEnvironment.getApplication(), tvRoot.getPath(), tvInbox.getPath());

		// Browse returns 2000 at once; the listing arrives later as a "browse" event. The path is
		// relative to the TV's shared root.
		assertEquals(2000, phone.browse("tv" + id, tv.deviceId(), "/films/"));
		assertTrue(next(phone, "browse").startsWith("[movie.mp4 /films/movie.mp4 http://"));

		phone.get("tv" + id, tv.deviceId(), "/films/movie.mp4", phoneDownloads.getPath());
		// Expects the first "get" progress event to be 100.
		assertEquals("100", next(phone, "get"));
		assertArrayEquals(Files.readAllBytes(movie.toPath()), Files.readAllBytes(new File(phoneDownloads, "movie.mp4").toPath()));

		File photo = file(tmp.newFolder(), "photo.jpg", "jpeg bytes " + id);
		phone.put("tv" + id, tv.deviceId(), photo.getPath());
		assertEquals("100", next(phone, "put"));
		// The TV's put notification records the offer and accepts it into tvInbox.
		assertEquals("phone" + id + " " + phone.deviceId() + " photo.jpg", next(tv, "offer"));
		File received = new File(tvInbox, "photo.jpg");
		// The file may still be growing after the 100 event, so this waits up to 100 × 100 ms = 10
		// s for it to reach the photo's length.
		for (int i = 0; i < 100 && received.length() < photo.length(); i++) {
			Thread.sleep(100);
		}
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(received.toPath()));
	}

	@Test
	public void videoRecommendationsKeysAndCommandsReachTheTv() throws Exception {
		SdkLoader.App phone = phone();
		SdkLoader.App tv = tv();
		String from = "phone" + id + " ";

		// The '&' in each payload checks that the text reaches the TV unchanged.
		assertEquals(2000, phone.recommendToDevice(tv.deviceId(), "movie-42&hd=1"));
		assertEquals(from + "movie-42&hd=1", next(tv, "recommend"));
		assertEquals(2000, phone.key(tv.deviceId(), "KEY_MENU&KEY_OK"));
		assertEquals(from + "KEY_MENU&KEY_OK", next(tv, "key"));
		assertEquals(2000, phone.command(tv.deviceId(), "play http://media.example/42.mp4?a=1&b=2"));
		assertEquals(from + "play http://media.example/42.mp4?a=1&b=2", next(tv, "command"));
		// The same recommendation addressed to the TV's user rather than its device id.
		assertEquals(2000, phone.recommendToUser("tv" + id, "movie-7&hd=1"));
		assertEquals(from + "movie-7&hd=1", next(tv, "recommend"));
	}

	@Test
	public void bookmarksAreAddedListedAndDeleted() throws Exception {
		SdkLoader.App phone = phone();

		phone.addBookmark("Film", "cid-1", 1700000000);
		assertEquals("2000", next(phone, "bookmark"));
		phone.addBookmark("Song", "cid-2", 1700000001);
		assertEquals("2000", next(phone, "bookmark"));
		phone.bookmarks();
		// Ids 1 and 2 follow the order of adding, and each entry reads "id title cid timestamp".
		assertEquals("[1 Film cid-1 1700000000, 2 Song cid-2 1700000001]", next(phone, "bookmarks"));

		// Deleting reports under the same "bookmark" prefix as adding.
		phone.deleteBookmark("1");
		assertEquals("2000", next(phone, "bookmark"));
		phone.bookmarks();
		assertEquals("[2 Song cid-2 1700000001]", next(phone, "bookmarks"));
	}

	@Test
	public void normalAndRealTimeMessagesReachListeners() throws Exception {
		SdkLoader.App phone = phone();
		SdkLoader.App tv = tv();
		String from = "phone" + id + " " + phone.deviceId() + " ";
		String data = "{\"power\":\"on\",\"channel\":7}";
		// The TV logs out, then must init again before it can log in.
		assertEquals(2000, tv.logout("tv" + id));
		assertEquals(2000, tv.init("hisense", "tv", id, "tv"));
		tv.login("tv" + id, "pw");
		assertEquals("2000", next(tv, "login"));

		assertEquals(2000, phone.sendToUser("tv" + id, tv.deviceId(), data));
		// The "user" or "device" tag shows which of SdkExample's listeners took the message. The
		// sender's user and device id come before the data.
		assertEquals("user " + from + data, next(tv, "normal"));
		assertEquals(2000, phone.sendToDevice(tv.deviceId(), data));
		assertEquals("device " + from + data, next(tv, "normal"));
		assertEquals(2000, phone.sendRealTimeToUser("tv" + id, tv.deviceId(), data));
		// The message type ends the event: set for messages to a user, get for messages to a
		// device, as SdkExample sends them.
		assertEquals("user " + from + data + " set", next(tv, "realtime"));
		assertEquals(2000, phone.sendRealTimeToDevice(tv.deviceId(), data));
		assertEquals("device " + from + data + " get", next(tv, "realtime"));
	}

	@Test
	public void serverRefusalsReachListenersAsSdkCodes() throws Exception {
		SdkLoader.App phone = phone();

		phone.register("phone" + id, "pw");
		// Registering an existing user is refused with 2008.
		assertEquals("2008", next(phone, "register"));
		phone.bind("d.hisense.tv.none" + id, "000000");
		// Binding a device id that no device has is refused with 2006.
		assertEquals("2006", next(phone, "bind"));
		phone.addBookmark("Film", "cid-1", 1);
		assertEquals("2000", next(phone, "bookmark"));
		phone.addBookmark("Film again", "cid-1", 2);
		// A second bookmark with the same cid is refused with 2009, even though its title differs.
		assertEquals("2009", next(phone, "bookmark"));
	}
}
