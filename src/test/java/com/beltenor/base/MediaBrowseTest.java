/*
 * Runs the base service under Robolectric and sets up a share directory holding two media files,
 * with a third file kept outside it. A second link-local presence on another loopback address acts
 * as the peer. In the first test the peer sends browse queries to the phone, and its packet
 * listener queues the resources answers in heard. In the second test the peer answers browses
 * itself, and a client asks for the peer's list through the LAN binder's
 * requestMultimediaResourceList. setUp builds everything fresh for each test, and tearDown stops
 * the peer and then the service's LAN stack.
 */
package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.lan.IgrsLanInfo;
import com.beltenor.base.lan.packet.ResourceReplyExt;
import com.beltenor.base.services.callbacks.IFetchMultimediaResourceCallback;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.JmDNSService;
import org.jivesoftware.smack.LLPresence;
import org.jivesoftware.smack.LLService;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.AsynchronousResultListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.media.MediaStoreStandIn;

/**
 * Browsing shared media over the LAN (av/browse answered with av/resources): a peer (a TV on the
 * link-local classes, from an address of its own) browses the phone's share, and a client asks
 * the peer for its list through the LAN binder.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowseTest {

	private static final String PEER_ADDRESS = "127.0.0.2";
	/**
	 * The peer sends queries in this namespace, and the resources answers come back in RESOURCES,
	 * which both packet listeners key on.
	 */
	private static final String BROWSE = "http://www.igrs.org/av/browse";
	private static final String RESOURCES = "http://www.igrs.org/av/resources";

	private final Application app = RuntimeEnvironment.getApplication();
	private ProviderRemoteService service;
	private IgrsBaseExporterLanService lan;
	private String phoneName;
	private String peerName;
	private LLService peer;
	/**
	 * Filled only by the peer's listener. browse clears it before each request, so answers left
	 * over from an earlier browse are not read as the current one.
	 */
	private final BlockingQueue<Message> heard = new LinkedBlockingQueue<Message>();

	@Before
	public void setUp() throws Exception {
		// A random hex suffix keeps service names and directory names apart between tests. For
		// example, nextInt returning 255 gives phoneff, tvff and shareff.
		String id = Integer.toHexString(new Random().nextInt(Integer.MAX_VALUE));
		phoneName = "phone" + id;
		// The media scanner has the files under external storage in the MediaStore.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// The share gets song.mp3 (3 bytes) and clip.mp4 (5 bytes), and other.mp3 (7 bytes) goes
		// in a sibling directory. The sizes differ so each listed size identifies its file, and
		// other.mp3 must never appear.
		File share = new File(Environment.getExternalStorageDirectory(), "share" + id);
		file(share, "song.mp3", 3);
		file(share, "clip.mp4", 5);
		file(new File(Environment.getExternalStorageDirectory(), "private" + id), "other.mp3", 7);
		// Written before startService, so the name and share directory are in place when the
		// service is created. browse later addresses its message to this same phoneName.
		app.getSharedPreferences("setting_infos", Context.MODE_PRIVATE).edit().putString("serviceName", phoneName)
				.putString("shareDirectory", share.getPath()).commit();
		service = ServiceHost.startService();
		// The LAN binder the second test's client calls, taken from the same service instance the
		// first test browses.
		lan = IgrsBaseExporterLanService.Stub.asInterface(service.onBind(new Intent(IgrsBaseExporterLanService.class
				.getName())));

		peerName = "tv" + id;
		LLPresence presence = new LLPresence(peerName);
		presence.setNick("tv");
		presence.setType("tv");
		presence.setNode("http://www.igrslab.com");
		// The peer is a separate link-local service bound to PEER_ADDRESS, so the phone sees it as
		// another device on the LAN.
		peer = JmDNSService.create(presence, InetAddress.getByName(PEER_ADDRESS), "tv-" + peerName);
		// The init result code is ignored. Readiness is checked later, either by retrying sends or
		// by waiting for the peer in the phone's friends list.
		peer.init(InetAddress.getByName(PEER_ADDRESS), new AsynchronousResultListener() {
			public void back(int resultCode) {
			}
		});
		// Packets without a query element in the RESOURCES namespace are dropped, so heard holds
		// only resources answers.
		peer.addLLPacketListener(packet -> {
			if (packet.getExtension("query", RESOURCES) != null) {
				heard.add((Message) packet);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		peer.makeUnavailable();
		peer.close();
		// One LAN stack per process (IgrsLanFactory): the next test's service starts its own.
		service.getIgrsBaseLanService().stop();
		// Gives the stopped LAN stack a second before onDestroy tears the service down.
		Thread.sleep(1000);
		service.onDestroy();
	}

	/**
	 * Creates the directory and its parents if needed, then writes size zero bytes, so the file's
	 * length equals size.
	 */
	private static void file(File dir, String name, int size) throws Exception {
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(new byte[size]);
		out.close();
	}

	/** "type name size url" of each resource. */
	private static List<String> listed(List<ResourceInfo> resources) {
		List<String> listed = new ArrayList<String>();
		for (ResourceInfo resource : resources) {
			listed.add(resource.getType() + " " + resource.getName() + " " + resource.getSize() + " " + resource.getUrl());
		}
		return listed;
	}

	/** The peer's browse, sent once it sees the phone; the phone's av/resources answer, listed. */
	private List<String> browse(String children) throws Exception {
		heard.clear();
		// The request goes to the phone's service name with the peer as sender, and
		// ServiceHost.query wraps children unchanged inside the browse query element.
		Message request = new Message(phoneName, Message.Type.normal);
		request.setFrom(peerName);
		request.addExtension(ServiceHost.query(BROWSE, children));
		// A failed send is retried every 500 ms for up to 15 s, and idleUntil runs the main looper
		// and sleeps 50 ms between attempts.
		assertTrue(ServiceHost.idleUntil(15000, () -> {
			try {
				peer.sendPacket(request);
				return true;
			} catch (Exception notYetSeen) {
				Thread.sleep(500);
				return false;
			}
		}));
		// Waits up to 10 s after the successful send, and a null result fails the assert below.
		Message answer = heard.poll(10, TimeUnit.SECONDS);
		assertNotNull("no av/resources answer", answer);
		return listed(((ResourceReplyExt) answer.getExtension("query", RESOURCES)).getResourceList());
	}

	@Test
	public void peerBrowseListsSharedMediaOfTheTypeOrAll() throws Exception {
		// Type 2 with page 0 and size 10 yields only the 5-byte clip. The URL pattern accepts any
		// dotted host and any port.
		List<String> video = browse("<currentPage>0</currentPage><pageSize>10</pageSize><type>2</type>");
		assertEquals(video.toString(), 1, video.size());
		assertTrue(video.get(0), video.get(0).matches("video clip\\.mp4 5 http://[0-9.]+:[0-9]+/clip\\.mp4"));

		// With no type, both shared files come back with music first. other.mp3 lies outside the
		// share, so the count is exactly 2.
		List<String> all = browse("<pageSize>10</pageSize>");
		assertEquals(all.toString(), 2, all.size());
		assertTrue(all.get(0), all.get(0).matches("music song\\.mp3 3 http://[0-9.]+:[0-9]+/song\\.mp3"));
		assertTrue(all.get(1), all.get(1).startsWith("video clip.mp4 5 "));
	}

	/** The client's request through the LAN binder; the lists its callback gets. */
	private BlockingQueue<List<String>> request(String to) throws Exception {
		// Every callback invocation adds one list, so a request that expires unanswered also shows
		// up here as a list.
		final BlockingQueue<List<String>> lists = new LinkedBlockingQueue<List<String>>();
		// Asks for page 0 of up to 10 video resources from the device named to.
		Map<String, String> conditions = new HashMap<String, String>();
		conditions.put("pageIndex", "0");
		conditions.put("pageCount", "10");
		conditions.put("fileType", "video");
		lan.requestMultimediaResourceList(to, new IFetchMultimediaResourceCallback.Stub() {
			public void processMultimediaResource(List<ResourceInfo> resources) {
				lists.add(listed(resources));
			}
		}, conditions);
		return lists;
	}

	@Test
	public void clientGetsPeerListAndUnansweredRequestExpiresEmpty() throws Exception {
		// The peer answers a browse from the files it shares.
		final File shared = Files.createTempDirectory("tv").toFile();
		file(shared, "film.mp4", 42);
		// A second listener makes the peer answer each browse itself. It sends one video resource
		// per file in shared, with URLs on PEER_ADDRESS port 10001, back to the browse's sender.
		peer.addLLPacketListener(packet -> {
			if (packet.getExtension("query", BROWSE) == null) {
				return;
			}
			// For film.mp4 of 42 bytes this builds
			// <root><resource><type>video</type>…<size>42</size></resource></root>.
			StringBuilder root = new StringBuilder("<root>");
			for (File f : shared.listFiles()) {
				root.append("<resource><type>video</type><name><![CDATA[").append(f.getName())
						.append("]]></name><url><![CDATA[http://" + PEER_ADDRESS + ":10001/").append(f.getName())
						.append("]]></url><size>").append(f.length()).append("</size></resource>");
			}
			Message answer = new Message(packet.getFrom(), Message.Type.normal);
			answer.addExtension(ServiceHost.query(RESOURCES, root.append("</root>").toString()));
			try {
				peer.sendPacket(answer);
			} catch (Exception e) {
				// Rethrown unchecked because the listener lambda cannot throw checked exceptions.
				throw new IllegalStateException(e);
			}
		});
		// Waits up to 15 s until the phone lists the peer among its LAN friends, comparing names
		// case-insensitively, so the request below has a known target.
		assertTrue(ServiceHost.idleUntil(15000, () -> {
			for (IgrsLanInfo friend : lan.getFriendsList()) {
				if (peerName.equalsIgnoreCase(friend.getServiceName())) {
					return true;
				}
			}
			return false;
		}));

		// A random tv name that no device on the LAN holds. Its request is made first, so its
		// expiry runs while the peer's request is answered.
		BlockingQueue<List<String>> gone = request("tv" + Integer.toHexString(new Random().nextInt(Integer.MAX_VALUE)));
		List<String> list = request(peerName).poll(10, TimeUnit.SECONDS);
		assertNotNull("no list from the peer", list);
		// The list must match exactly what the peer's listener built from film.mp4.
		assertEquals("[video film.mp4 42 http://" + PEER_ADDRESS + ":10001/film.mp4]", list.toString());

		// A device no longer on the LAN never answers: the request expires after 30 s, swept every 15 s.
		assertEquals(null, gone.poll(20, TimeUnit.SECONDS));
		// Expiry after 30 s with a sweep every 15 s puts the empty list about 30 to 45 s after the
		// request. The earlier 20 s null poll plus this 30 s poll cover up to 50 s.
		List<String> expired = gone.poll(30, TimeUnit.SECONDS);
		assertNotNull("the unanswered request never expired", expired);
		// An expired request reaches the callback with an empty list rather than with no call at
		// all.
		assertTrue(expired.isEmpty());
	}
}
