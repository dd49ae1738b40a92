/*
 * Checks what a second XMPP account, connected as a plain Smack client, can make the logged-in
 * service do. setUp starts and binds the service, creates the service's account on the XMPP
 * server, logs the service in through the binder and records its full JID, then creates and logs
 * in the peer. Tests observe the effects as intents from ServiceHost.nextStarted, packets in the
 * peer's collectors, rows in the message provider, or queries and messages pushed to binder
 * callbacks. tearDown disconnects the peer and destroys the service.
 */
package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Message;

import com.beltenor.base.acitvities.ValidateFriendActivity;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.appcallbacks.IgrsBaseMessageCallback;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.pakects.iqs.UserWanLoginBean;
import com.beltenor.base.parcelable.BaseNetWorkInfoBean;
import com.beltenor.base.parcelable.IgrsBaseMessage;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.util.ConstPart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Collection;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ac.AcState;
import standin.ac.AcWanDevice;
import standin.p2p.RelayStandIn;
import standin.portal.PortalStandIn;

/**
 * What a WAN peer (a plain Smack client through prosody) can ask of the logged-in service: play,
 * TV control, messages, friend requests.
 */
@RunWith(RobolectricTestRunner.class)
public class WanPeerRequestsTest {

	/**
	 * Tests shape this application's package manager with shadow entries to decide which player or
	 * viewer the service finds.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ProviderRemoteService service;
	private IProviderExporterService binder;
	private XMPPConnection peer;
	/**
	 * The service's full JID, resource included; every IQ and message from the peer is addressed
	 * to it.
	 */
	private String serviceJid;
	private String user;

	private static String newUser() {
		// Same scheme as WanAccountTest: h, then 12 hex digits starting 1000; a random 16 gives
		// h100000000010.
		return "h" + Long.toHexString(0x100000000000L + new Random().nextInt(Integer.MAX_VALUE));
	}

	private Message send(IgrsBaseBean bean) throws Exception {
		ServiceHost.Replies replies = new ServiceHost.Replies();
		// One messenger fills both reply slots, so the first reply of either kind within 15000 ms
		// is returned.
		binder.sendIQ(new IgrsBaseQuery(null, null, 1, bean.getChildElement(), bean.getNamespace(),
				bean.payloadToXML()), replies.messenger, replies.messenger);
		return replies.next(15000);
	}

	@Before
	public void setUp() throws Exception {
		service = ServiceHost.startService();
		binder = ServiceHost.bind(service);
		// Both accounts are made in prosody directly: the portal's part is WanAccountTest's.
		user = newUser();
		// This connection only creates the account and then disconnects; the service logs in with
		// that account afterwards through the binder.
		XMPPConnection maker = new XMPPConnection(new ConnectionConfiguration("devicelink.example", 5222));
		maker.connect();
		new AccountManager(maker).createAccount(user, user);
		maker.disconnect();
		UserWanLoginBean login = new UserWanLoginBean();
		login.userName = user;
		login.userPassword = user;
		login.isLoginOrDisconnect = true;
		// The JID is read only once the login has answered 21, when the service's connection holds
		// a logged-in user.
		assertEquals(21, send(login).arg1);
		serviceJid = service.getXmppWriteWorker().getXMPPConnection().getUser();

		// The peer connects last, once the service is online to receive its packets.
		peer = newPeer();
	}

	@After
	public void tearDown() {
		if (peer != null) {
			peer.disconnect();
		}
		// As Android does when the service stops: its modules (the LAN service among them) stop.
		service.onDestroy();
	}

	/** Sends a set IQ with the query to the service and returns the service's answer. */
	private IQ request(final String namespace, final String children) throws Exception {
		// The namespace and children are pasted into the XML unescaped, so children must already
		// be well-formed markup.
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query xmlns=\"" + namespace + "\">" + children + "</query>";
			}
		};
		iq.setType(IQ.Type.SET);
		iq.setTo(serviceJid);
		// The collector exists before the IQ goes out, so an answer arriving at once is kept, and
		// it matches only this IQ's packet ID.
		PacketCollector answers = peer.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		peer.sendPacket(iq);
		// Waits up to 5000 ms; Smack returns null on timeout, which the callers' assertNotNull or
		// getType then fails on.
		IQ answer = (IQ) answers.nextResult(5000);
		answers.cancel();
		return answer;
	}

	/** Neither the farcore player nor a player activity is installed; a player service is. */
	private ComponentName videoPlayer() {
		ComponentName player = new ComponentName("com.example.tvplayer", "com.example.tvplayer.VideoService");
		// The service is added with an intent filter for the video player action, and its
		// component is returned so a test can remove it or check the started package.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(player);
		shadowOf(app.getPackageManager()).addIntentFilterForService(player,
				new IntentFilter("com.beltenor.base.video.player"));
		return player;
	}

	@Test
	public void wanPlaytoAcknowledgesAndStartsVideoPlayerThroughItsFallback() throws Exception {
		ComponentName player = videoPlayer();
		// Type 2 with playNow 0 is expected to reach the video player service with the gid as
		// videoinfo and delay "0".
		IQ answer = request("http://www.igrs.org/av/playto", "<cid>c1</cid><gid>http://10.0.0.9:10001/a.mp4</gid>"
				+ "<type>2</type><title>a</title><playNow>0</playNow>");
		assertNotNull(answer);
		assertEquals(IQ.Type.RESULT, answer.getType());

		Intent started = ServiceHost.nextStarted();
		assertNotNull(started);
		assertEquals("com.beltenor.base.video.player", started.getAction());
		assertEquals(player.getPackageName(), started.getPackage());
		assertEquals("http://10.0.0.9:10001/a.mp4", started.getStringExtra("videoinfo"));
		assertEquals("0", started.getStringExtra("delay"));

		// Without the player service: the plain viewer, started from the service in a task of its own.
		shadowOf(app.getPackageManager()).removeService(player);
		ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.VideoActivity");
		IntentFilter video = new IntentFilter(Intent.ACTION_VIEW, "video/*");
		video.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, video);
		assertEquals(IQ.Type.RESULT, request("http://www.igrs.org/av/playto", "<cid>c1</cid><gid>http://10.0.0.9:10001/a.mp4</gid>"
				+ "<type>2</type><title>a</title><playNow>0</playNow>").getType());
		assertEquals(Intent.ACTION_VIEW, ServiceHost.nextStarted().getAction());
	}

	@Test
	public void wanPlaytoStartsTheServicePlayersOfMusicImagesEpgAndBestV() throws Exception {
		String tv = "com.example.tvplayer";
		String[][] players = { { "1", "com.beltenor.base.music.player", "musicinfo" },
				{ "0", "com.beltenor.base.picture.player", "picinfo" }, { "17", "com.beltenor.base.EPGTV.player", "epgInfo" },
				{ "9", "com.beltenor.base.bestTV.player", "videoinfo" } };
		for (String[] player : players) {
			// Every player service sits in the same package, with an intent filter for its own
			// action.
			shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(tv, player[1]));
			shadowOf(app.getPackageManager()).addIntentFilterForService(new ComponentName(tv, player[1]),
					new IntentFilter(player[1]));
		}
		for (String[] player : players) {
			String gid = "http://10.0.0.9:10001/" + player[0];
			assertEquals(IQ.Type.RESULT, request("http://www.igrs.org/av/playto", "<cid>c1</cid><gid>" + gid
					+ "</gid><type>" + player[0] + "</type><title>a</title><playNow>0</playNow>").getType());
			Intent started = ServiceHost.nextStarted();
			assertNotNull(player[1], started);
			assertEquals(player[1], started.getAction());
			assertEquals(tv, started.getPackage());
			assertEquals(gid, started.getStringExtra(player[2]));
		}
	}

	@Test
	public void wanP2pPlaytoPlaysTheTargetThroughTheRelay() throws Exception {
		videoPlayer();
		// The relay listens on port 5001, and the target is an ephemeral loopback port with a
		// backlog of one.
		try (RelayStandIn relay = new RelayStandIn(5001);
				ServerSocket target = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// Gives the relay an account for the service's user on the relay domain, with the user
			// name as password.
			relay.account(user + "@relay.messaging.example", user);
			// Serves one connection by writing media; the swallowed IOException is what accept
			// throws once the try block closes the server socket.
			new Thread(() -> {
				try (Socket media = target.accept()) {
					media.getOutputStream().write("media".getBytes("UTF-8"));
				} catch (IOException e) {
					// the test ends
				}
			}).start();

			IQ answer = request("http://www.igrs.org/av/playto", "<cid>p2p</cid><gid>http://127.0.0.1:"
					+ target.getLocalPort() + "/a.mp4</gid><type>2</type><title>a</title><playNow>0</playNow>");
			assertEquals(IQ.Type.RESULT, answer.getType());

			Intent started = ServiceHost.nextStarted();
			assertNotNull(started);
			// The player must get a URL on the relay rather than on the target: same path,
			// different port.
			URL relayed = new URL(started.getStringExtra("videoinfo"));
			assertEquals("/a.mp4", relayed.getPath());
			assertTrue(relayed.getPort() != target.getLocalPort());
			// Reading media back through that URL shows bytes flow from the target through the
			// relay.
			try (Socket viaRelay = new Socket(relayed.getHost(), relayed.getPort())) {
				assertEquals("media", new BufferedReader(new InputStreamReader(viaRelay.getInputStream(), "UTF-8"))
						.readLine());
			}
		}
	}

	@Test
	public void wanControlStartsCommandIntentAndEchoesTrack() throws Exception {
		final BlockingQueue<IgrsBaseQuery> echoed = new LinkedBlockingQueue<IgrsBaseQuery>();
		// Registered before any control request, so the echo of a track command is caught.
		binder.registerIQCallback(new IgrsBaseIgrsQueryCallback.Stub() {
			public void processIgrsQuery(IgrsBaseQuery query) {
				echoed.add(query);
			}
		}, "query", "http://www.igrs.org/av/control_resp");

		// A key command must become a command intent whose extras copy the class, type, param,
		// ctrl and value attributes, plus the sender's JID in from.
		IQ answer = request("http://www.igrs.org/av/control",
				"<command class=\"key\" type=\"press\" param=\"p\" ctrl=\"c\" value=\"ok\"/>");
		assertEquals(IQ.Type.RESULT, answer.getType());
		Intent command = ServiceHost.nextStarted();
		assertNotNull(command);
		assertEquals("com.beltenor.base.command", command.getAction());
		assertEquals("key", command.getStringExtra("cmdClass"));
		assertEquals("press", command.getStringExtra("cmdType"));
		assertEquals("p", command.getStringExtra("cmdParam"));
		assertEquals("c", command.getStringExtra("cmdCtrl"));
		assertEquals("ok", command.getStringExtra("cmdValue"));
		assertTrue(command.getStringExtra("from").startsWith(peer.getUser()));

		// A media track command starts no intent; instead the service pushes a query containing
		// track to the control_resp callback.
		assertEquals(IQ.Type.RESULT, request("http://www.igrs.org/av/control",
				"<command class=\"media\" type=\"track\" value=\"42\"/>").getType());
		assertTrue(ServiceHost.idleUntil(5000, () -> !echoed.isEmpty()));
		IgrsBaseQuery echo = echoed.take();
		assertTrue(echo.payload, echo.payload.contains("track"));
		assertNull(ServiceHost.nextStarted());

		// Indented children, pwd after command.
		assertEquals(IQ.Type.RESULT, request("http://www.igrs.org/av/control",
				"\n\t<command class=\"key\" type=\"press\" value=\"up\"/>\n\t<pwd>1234</pwd>\n").getType());
		// Whitespace text and a pwd element after the command must not stop the command's value
		// from being read.
		assertEquals("up", ServiceHost.nextStarted().getStringExtra("cmdValue"));
	}

	@Test
	public void chatMessageIsLoggedAndDelivered() throws Exception {
		PacketCollector chats = peer.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
		ServiceHost.Replies replies = new ServiceHost.Replies();
		// Sent with type 0 and network 0; the reply messenger must answer 22 once the chat is
		// sent.
		binder.sendMessage(new IgrsBaseMessage(null, peer.getUser(), "hello peer", 0), 0, replies.messenger);
		assertEquals(22, replies.next(5000).arg1);

		org.jivesoftware.smack.packet.Message got = (org.jivesoftware.smack.packet.Message) chats.nextResult(5000);
		assertNotNull(got);
		assertEquals(org.jivesoftware.smack.packet.Message.Type.chat, got.getType());
		assertEquals("hello peer", got.getBody());
		// The sent chat is stored in the message provider under its recipient, with status sent.
		Cursor logged = app.getContentResolver().query(ConstPart.MessageItems.CONTENT_URI, null,
				"recipient=?", new String[] { peer.getUser() }, null);
		assertEquals(1, logged.getCount());
		logged.moveToFirst();
		assertEquals("hello peer", logged.getString(logged.getColumnIndex("body")));
		assertEquals("sent", logged.getString(logged.getColumnIndex("status")));
		logged.close();

		// With the connection gone, a chat is neither sent nor logged as sent.
		service.getXmppWriteWorker().emptyXMPPConnection();
		binder.sendMessage(new IgrsBaseMessage(null, peer.getUser(), "not sent", 0), 0, replies.messenger);
		// Expects false from idleUntil: the condition is polled for 2000 ms and never sees a row
		// with that body; each poll closes its cursor in finally.
		assertFalse(ServiceHost.idleUntil(2000, () -> {
			Cursor unsent = app.getContentResolver().query(ConstPart.MessageItems.CONTENT_URI, null, "body=?",
					new String[] { "not sent" }, null);
			try {
				return unsent.getCount() > 0;
			} finally {
				unsent.close();
			}
		}));
	}

	@Test
	public void normalMessageWithExtensionGoesOverWan() throws Exception {
		PacketCollector messages = peer.createPacketCollector(new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
		// Type 4 with elements and namespace set must arrive as a normal message whose query
		// extension in that namespace carries the note payload; the network argument is the
		// INTERNET value.
		IgrsBaseMessage message = new IgrsBaseMessage(null, peer.getUser(), "<note>n1</note>", 4);
		message.elements = "query";
		message.namespace = "http://www.igrs.org/peer/note";
		ServiceHost.Replies replies = new ServiceHost.Replies();
		binder.sendMessage(message, BaseNetWorkInfoBean.NetworkType.INTERNET.getTypeValue(), replies.messenger);
		assertEquals(22, replies.next(5000).arg1);

		org.jivesoftware.smack.packet.Message got = (org.jivesoftware.smack.packet.Message) messages.nextResult(5000);
		assertNotNull(got);
		assertEquals(org.jivesoftware.smack.packet.Message.Type.normal, got.getType());
		PacketExtension ext = got.getExtension("query", "http://www.igrs.org/peer/note");
		assertNotNull(got.toXML(), ext);
		assertTrue(got.toXML(), got.toXML().contains("<note>n1</note>"));
	}

	@Test
	public void incomingIdentMessageReachesMessageCallback() throws Exception {
		final BlockingQueue<IgrsBaseMessage> heard = new LinkedBlockingQueue<IgrsBaseMessage>();
		// Registered for namespace mxa:ident and element x, the pair the peer's extension below
		// declares.
		binder.registerMessageCallback(new IgrsBaseMessageCallback.Stub() {
			public void processMessage(IgrsBaseMessage message) {
				heard.add(message);
			}
		}, "mxa:ident", "x");

		org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(serviceJid);
		message.setBody("b1");
		message.addExtension(new PacketExtension() {
			public String getElementName() {
				return "x";
			}

			public String getNamespace() {
				return "mxa:ident";
			}

			public String toXML() {
				return "<x xmlns=\"mxa:ident\"><token>t1</token><namespace>http://www.igrs.org/peer/ident</namespace></x>";
			}
		});
		peer.sendPacket(message);
		assertTrue(ServiceHost.idleUntil(5000, () -> !heard.isEmpty()));
		IgrsBaseMessage got = heard.take();
		assertTrue(got.from.startsWith(peer.getUser()));
		assertEquals("b1", got.body);
	}
	/** A second peer account, logged in. */
	private XMPPConnection newPeer() throws Exception {
		// Creates the account on the same connection it then logs in with, under the resource
		// peer.
		String name = newUser();
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("devicelink.example", 5222));
		other.connect();
		new AccountManager(other).createAccount(name, name);
		other.login(name, name, "peer");
		return other;
	}

	/** The peer asks to be the user's friend; the user answers from the notification's screen. */
	private Presence.Type friendRequest(XMPPConnection from, boolean accept) throws Exception {
		final NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications name the requester by bare JID, so the resource is dropped before
		// comparing.
		final String requester = StringUtils.parseBareAddress(from.getUser());
		// A one-element array lets the polling lambda hand back the matching intent.
		final Intent[] open = new Intent[1];
		// Created before subscribe goes out, so the service's answering presence cannot be lost.
		PacketCollector answers = from.createPacketCollector(new PacketTypeFilter(Presence.class));
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(StringUtils.parseBareAddress(serviceJid));
		from.sendPacket(subscribe);
		// The notification opens the screen with the requester's JID.
		assertTrue(ServiceHost.idleUntil(5000, () -> {
			for (Notification notification : shadowOf(nm).getAllNotifications()) {
				Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
				if (requester.equals(intent.getStringExtra("fromID"))) {
					open[0] = intent;
				}
			}
			return open[0] != null;
		}));
		assertEquals(ValidateFriendActivity.class.getName(), open[0].getComponent().getClassName());
		// The screen is built with the notification's own intent, as tapping the notification
		// would open it.
		ValidateFriendActivity screen = Robolectric.buildActivity(ValidateFriendActivity.class, open[0]).setup().get();
		screen.findViewById(accept ? R.id.accept : R.id.reject).performClick();
		assertTrue(screen.isFinishing());

		// Polls for up to 5000 ms in 500 ms steps, skipping available and unavailable presences,
		// and returns the first other type (subscribed after accepting, unsubscribed after
		// rejecting, as the test below expects), or null if none comes.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			Presence answer = (Presence) answers.nextResult(500);
			if (answer != null && answer.getType() != Presence.Type.available
					&& answer.getType() != Presence.Type.unavailable) {
				answers.cancel();
				return answer.getType();
			}
		}
		answers.cancel();
		return null;
	}

	@Test
	public void friendRequestRaisesNotificationAndScreenAcceptsOrRejects() throws Exception {
		assertEquals(Presence.Type.subscribed, friendRequest(peer, true));
		XMPPConnection other = newPeer();
		try {
			assertEquals(Presence.Type.unsubscribed, friendRequest(other, false));
		} finally {
			other.disconnect();
		}
	}

	/** A generic IQ (token "remote": out over XMPP as it is) to a bound AC; its answer reaches the IQ callback. */
	@Test
	public void remoteIqToBoundDeviceRoundTripsToIqCallback() throws Exception {
		// PortalStandIn is started only here; the other tests in this class do not start it.
		PortalStandIn.start();
		String code = "abcde12345";
		// The AC's id is 0x1000000000 plus a random int, printed as 10 hex digits beginning 10;
		// the same code goes into the bind call and the command's hcverifycode.
		AcWanDevice ac = new AcWanDevice(new AcState(
				Long.toHexString(0x1000000000L + new Random().nextInt(Integer.MAX_VALUE)), code), "KFR-35GW");
		ac.start();
		try {
			ServiceHost.Replies bound = new ServiceHost.Replies();
			binder.userBindDevice(ac.getNode(), code, bound.messenger);
			// userBindDevice must answer 2000, then the roster must list the AC with a resource,
			// as the trailing slash after its JID requires.
			assertEquals(2000, bound.next(5000).arg1);
			assertTrue(ServiceHost.idleUntil(5000, () -> binder.getNetFriendsList().toString().contains(ac.getJid() + "/")));
			final BlockingQueue<IgrsBaseQuery> answers = new LinkedBlockingQueue<IgrsBaseQuery>();
			String namespace = "http://www.igrs.org/ac/command";
			binder.registerIQCallback(new IgrsBaseIgrsQueryCallback.Stub() {
				public void processIgrsQuery(IgrsBaseQuery query) {
					answers.add(query);
				}
			}, "query", namespace);

			IgrsBaseQuery query = new IgrsBaseQuery(null, ac.getNode(), 0, "query", namespace,
					"<data>{\"hccommandtype\":0,\"hcverifycode\":\"" + code + "\"}</data>");
			query.token = "remote";
			ServiceHost.Replies replies = new ServiceHost.Replies();
			binder.sendIQ(query, replies.messenger, replies.messenger);
			// Two replies come in order: 22 first, then 21.
			assertEquals(22, replies.next(5000).arg1);
			assertEquals(21, replies.next(5000).arg1);
			assertTrue(ServiceHost.idleUntil(5000, () -> !answers.isEmpty()));
			IgrsBaseQuery answer = answers.take();
			assertTrue(answer.from, answer.from.startsWith(ac.getJid()));
			// The AC's answer must come from its JID and carry hssetdegree in its payload.
			assertTrue(answer.payload, answer.payload.contains("hssetdegree"));

			// Without a result messenger (as the client's WAN commands go), no reply collector stays open.
			Field collectors = Connection.class.getDeclaredField("collectors");
			collectors.setAccessible(true);
			final Collection<?> open = (Collection<?>) collectors.get(service.getXmppWriteWorker().getXMPPConnection());
			// With a null result messenger the send still answers 22, and the collection must
			// empty within 3000 ms.
			binder.sendIQ(query, replies.messenger, null);
			assertEquals(22, replies.next(5000).arg1);
			assertTrue(ServiceHost.idleUntil(3000, () -> open.isEmpty()));
		} finally {
			ac.stop();
		}
	}
}
