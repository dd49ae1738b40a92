package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.parcelable.IgrsBaseQuery;

import java.net.InetAddress;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.JmDNSService;
import org.jivesoftware.smack.LLPresence;
import org.jivesoftware.smack.LLService;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AsynchronousResultListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a LAN peer (a TV on the link-local classes, from an address of its own) can ask of the
 * service: play and TV control; and the EPG requests the service forwards to it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanPeerRequestsTest {

	/**
	 * The peer's own loopback address, apart from the phone's.
	 */
	private static final String PEER_ADDRESS = "127.0.0.2";

	private final Application app = RuntimeEnvironment.getApplication();
	private ProviderRemoteService service;
	private IProviderExporterService binder;
	private String phoneName;
	private String peerName;
	private LLService peer;

	@Before
	public void setUp() throws Exception {
		// Stored before startService, so the phone announces under this name and the peer can
		// address it.
		phoneName = "phone" + Integer.toHexString(new Random().nextInt(Integer.MAX_VALUE));
		app.getSharedPreferences("setting_infos", Context.MODE_PRIVATE).edit().putString("serviceName", phoneName)
				.commit();
		service = ServiceHost.startService();
		binder = ServiceHost.bind(service);
		peerName = "tv" + Integer.toHexString(new Random().nextInt(Integer.MAX_VALUE));
		// The peer's presence: nick and type "tv" and the node URL, announced from PEER_ADDRESS
		// with an init listener that ignores its result.
		LLPresence presence = new LLPresence(peerName);
		presence.setNick("tv");
		presence.setType("tv");
		presence.setNode("http://www.igrslab.com");
		peer = JmDNSService.create(presence, InetAddress.getByName(PEER_ADDRESS), "tv-" + peerName);
		peer.init(InetAddress.getByName(PEER_ADDRESS), new AsynchronousResultListener() {
			public void back(int resultCode) {
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// The peer goes unavailable before closing, then the LAN is stopped and given a second
		// before the service is destroyed.
		if (peer != null) {
			peer.makeUnavailable();
			peer.close();
		}
		// One LAN stack per process (IgrsLanFactory): the next test's service starts its own.
		service.getIgrsBaseLanService().stop();
		Thread.sleep(1000);
		service.onDestroy();
	}

	/** Sends the query to the phone as the peer does, once it sees the phone; the phone's ack. */
	private Packet request(final String namespace, final String children) throws Exception {
		// Addressed to the phone's name from the peer's name, with the query as an extension.
		Message message = new Message(phoneName, Message.Type.normal);
		message.setFrom(peerName);
		message.addExtension(ServiceHost.query(namespace, children));
		// An array so the lambda can set the ack.
		final Packet[] ack = new Packet[1];
		// Retries for up to 15 s. Sending throws until the peer has seen the phone, and each
		// failure waits 500 ms. The result is null if no ack came.
		ServiceHost.idleUntil(15000, () -> {
			try {
				ack[0] = peer.waitReplyPacketForFixTime(message, 2000);
			} catch (Exception notYetSeen) {
				Thread.sleep(500);
			}
			return ack[0] != null;
		});
		return ack[0];
	}

	@Test
	public void lanPlaytoAcknowledgesAndStartsVideoPlayerThroughItsFallback() throws Exception {
		// A service component with a filter for the video player action, so the service's intent
		// for type 2 resolves to this package.
		ComponentName player = new ComponentName("com.example.tvplayer", "com.example.tvplayer.VideoService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(player);
		shadowOf(app.getPackageManager()).addIntentFilterForService(player,
				new IntentFilter("com.beltenor.base.video.player"));

		Packet ack = request("http://www.igrs.org/av/playto", "<cid>c1</cid><gid>http://127.0.0.3:10001/a.mp4</gid>"
				+ "<type>2</type><title>a</title><playNow>1</playNow>");
		assertNotNull("no ack", ack);
		// The phone acks with a headline message.
		assertEquals(Message.Type.headline, ((Message) ack).getType());

		Intent started = ServiceHost.nextStarted();
		assertNotNull(started);
		assertEquals("com.beltenor.base.video.player", started.getAction());
		assertEquals(player.getPackageName(), started.getPackage());
		// The gid comes back as the videoinfo extra, and delay is "1" from playNow.
		assertEquals("http://127.0.0.3:10001/a.mp4", started.getStringExtra("videoinfo"));
		assertEquals("1", started.getStringExtra("delay"));
	}

	/** Sends a playto of the type as the peer does; the intent started, checked for the action and the gid extra. */
	private Intent playto(int type, String action, String gidExtra) throws Exception {
		// The gid ends in the type number, so each started intent can be matched to its own
		// request.
		String gid = "http://127.0.0.3:10001/" + type;
		assertNotNull("no ack", request("http://www.igrs.org/av/playto", "<cid>c1</cid><gid>" + gid + "</gid><type>" + type
				+ "</type><title>a</title><playNow>1</playNow>"));
		Intent started = ServiceHost.nextStarted();
		assertNotNull(action, started);
		assertEquals(action, started.getAction());
		assertEquals(gid, started.getStringExtra(gidExtra));
		return started;
	}

	@Test
	public void lanPlaytoStartsThePlayerOfEachOtherType() throws Exception {
		String tv = "com.example.tvplayer";
		for (String action : new String[] { "com.beltenor.base.music.player", "com.beltenor.base.picture.player",
				"com.beltenor.base.EPGTV.player" }) {
			shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(tv, action));
			shadowOf(app.getPackageManager()).addIntentFilterForService(new ComponentName(tv, action), new IntentFilter(action));
		}
		for (String action : new String[] { "android.intent.action.qypad.player", "android.intent.action.letv.play.MAIN",
				"com.beltenor.base.bestTV.player", "com.beltenor.base.PPTV.player" }) {
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(tv, action));
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(tv, action), new IntentFilter(action));
		}
		// Type 1 starts the music action with musicinfo, type 0 the picture action with picinfo,
		// and type 17 the EPG action with epgInfo.
		Intent music = playto(1, "com.beltenor.base.music.player", "musicinfo");
		assertEquals(tv, music.getPackage());
		assertEquals("1", music.getStringExtra("delay"));
		Intent images = playto(0, "com.beltenor.base.picture.player", "picinfo");
		assertEquals(tv, images.getPackage());
		assertEquals("1", images.getStringExtra("delay"));
		assertEquals(tv, playto(17, "com.beltenor.base.EPGTV.player", "epgInfo").getPackage());
		// Types 5, 6, 9 and 21 each start their own activity action with the gid in videoinfo.
		playto(5, "android.intent.action.qypad.player", "videoinfo");
		playto(6, "android.intent.action.letv.play.MAIN", "videoinfo");
		playto(9, "com.beltenor.base.bestTV.player", "videoinfo");
		playto(21, "com.beltenor.base.PPTV.player", "videoinfo");
		assertEquals("1", playto(11, "com.beltenor.base.file.player", "fileinfo").getStringExtra("delay"));
	}

	@Test
	public void lanControlStartsCommandIntentAndEchoesTrack() throws Exception {
		// Registered before any request, so the track echo is caught.
		final BlockingQueue<IgrsBaseQuery> echoed = new LinkedBlockingQueue<IgrsBaseQuery>();
		binder.registerIQCallback(new IgrsBaseIgrsQueryCallback.Stub() {
			public void processIgrsQuery(IgrsBaseQuery query) {
				echoed.add(query);
			}
		}, "query", "http://www.igrs.org/av/control_resp");

		// A key command must start "com.beltenor.base.command" with from set to the peer, cmdType
		// to the type and cmdValue to the value.
		assertNotNull("no ack", request("http://www.igrs.org/av/control",
				"<command class=\"key\" type=\"press\" param=\"p\" ctrl=\"c\" value=\"ok\"/>"));
		Intent command = ServiceHost.nextStarted();
		assertNotNull(command);
		assertEquals("com.beltenor.base.command", command.getAction());
		assertEquals(peerName, command.getStringExtra("from"));
		assertEquals("press", command.getStringExtra("cmdType"));
		assertEquals("ok", command.getStringExtra("cmdValue"));

		// A media track command starts no checked intent; its payload is echoed to the client
		// under control_resp.
		assertNotNull("no ack", request("http://www.igrs.org/av/control",
				"<command class=\"media\" type=\"track\" value=\"42\"/>"));
		assertTrue(ServiceHost.idleUntil(5000, () -> !echoed.isEmpty()));
		assertTrue(echoed.take().payload.contains("track"));

		// Indented children, pwd after command.
		assertNotNull("no ack", request("http://www.igrs.org/av/control",
				"\n\t<command class=\"key\" type=\"press\" value=\"up\"/>\n\t<pwd>1234</pwd>\n"));
		// Whitespace between the children and a pwd after the command still yield cmdValue "up".
		assertEquals("up", ServiceHost.nextStarted().getStringExtra("cmdValue"));
	}
	@Test
	public void epgRequestIsForwardedToPeerOverLan() throws Exception {
		final BlockingQueue<Message> heard = new LinkedBlockingQueue<Message>();
		// Only non-headline messages are kept, so the phone's acks do not count as forwarded
		// requests.
		peer.addLLPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				// The phone's headline acks may still come in after the clear below.
				if (packet instanceof Message && ((Message) packet).getType() != Message.Type.headline) {
					heard.add((Message) packet);
				}
			}
		});
		// The peer must be known to the phone before the phone can open a stream to it.
		assertNotNull("no ack", request("http://www.igrs.org/av/control",
				"<command class=\"key\" type=\"press\" value=\"ok\"/>"));
		// Drops anything heard before the EPG request.
		heard.clear();

		String namespace = "http://www.igrs.org/av/epg-channel-total-request";
		// The second argument addresses the query to the peer by name; the phone must forward it
		// within 10 s.
		binder.sendIQ(new IgrsBaseQuery(null, peerName, 1, "query", namespace, "<pageSize>20</pageSize>"), null, null);
		Message forwarded = heard.poll(10, TimeUnit.SECONDS);
		assertNotNull(forwarded);
		// Compared lower-cased, since the sender name may come back in another case.
		assertEquals(phoneName.toLowerCase(), forwarded.getFrom().toLowerCase());
		String xml = forwarded.toXML();
		assertTrue(xml, xml.contains(namespace) && xml.contains("<pageSize>20</pageSize>"));
	}
}
