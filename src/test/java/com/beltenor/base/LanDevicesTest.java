/*
 * Runs the LAN side of the service against an AcLanDevice that announces itself from 127.0.0.2.
 * The client's IgrsBaseProxyManager connects to a freshly started service and wires one handler to
 * the client namespaces. The tests then check the LAN running state, the friends list and its
 * callback, AC commands, renaming, presence refresh and open streams. Every handler message lands
 * in the shared received list, which setUp clears once the connection message has arrived. The
 * mDNS observer is created on first use. tearDown stops the AC, closes the observer, and stops the
 * LAN with its open flag cleared so the next test starts clean.
 */
package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.lan.IgrsLanInfo;
import com.beltenor.base.lan.beans.ConnectHostDevicesBean;
import com.beltenor.base.lan.beans.LanServiceBean;
import com.beltenor.base.lan.beans.RenameDevicesBean;
import com.beltenor.base.pakects.iqs.AcCommandAckBean;
import com.beltenor.base.pakects.iqs.AcCommandBean;
import com.beltenor.base.pakects.iqs.AcCommandResponseBean;
import com.beltenor.base.pakects.iqs.ChangeVerificationCodeBean;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.services.callbacks.IFetchLanFriendsListCallback;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;
import com.example.hisense_ac_client_v2.igrs.BaseServiceController;
import com.example.hisense_ac_client_v2.igrs.IgrsBaseProxyManager;
import com.example.hisense_ac_client_v2.igrs.TransmissionMultiMediaManager;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.xmlpull.v1.XmlPullParser;

import standin.ac.AcLanDevice;
import standin.ac.AcState;

/**
 * The LAN jobs as the client drives them (its transport IgrsBaseProxyManager and
 * TransmissionMultiMediaManager, the LAN binder) against the AC stand-in, which announces itself
 * from its own loopback address, 127.0.0.2 (the program takes presences on its own address for
 * its own).
 */
@RunWith(RobolectricTestRunner.class)
public class LanDevicesTest {

	/**
	 * The mDNS service type browsed by announced.
	 */
	private static final String PRESENCE = "_presence._tcp.local.";
	private static final String AC_ADDRESS = "127.0.0.2";
	private static final String CODE = "abcde12345";

	/**
	 * The namespaces whose answers the client handler receives, registered in setUp.
	 */
	private static final String[] CLIENT_NAMESPACES = { "http://www.igrs.org/av/control",
			"http://www.igrs.org/ac/command/response", "http://www.igrs.org/ac/command/ack",
			"http://www.igrs.org/ac/command", "http://www.igrs.org/ac/command_responce" };

	private final Application app = RuntimeEnvironment.getApplication();

	/** What the client's notify handler got, on the main looper as the app's handlers do. */
	private final List<Message> received = new CopyOnWriteArrayList<Message>();

	/**
	 * Runs on the main looper. Each message is copied with Message.obtain because Android recycles
	 * the original once handleMessage returns.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			received.add(Message.obtain(msg));
		}
	};

	private ProviderRemoteService base;
	private IgrsBaseProxyManager proxy;
	private IProviderExporterService service;
	private IgrsBaseExporterLanService lan;
	private String phoneName;
	private AcState acState;
	private AcLanDevice ac;
	private JmDNS observer;

	@Before
	public void setUp() throws Exception {
		// Clears the static "instance" field of both managers, so getInstance builds new ones
		// instead of handing back managers bound to an earlier test's service.
		for (Class<?> type : new Class<?>[] { IgrsBaseProxyManager.class, BaseServiceController.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// A name of its own, so that no other phone on this host's mDNS clashes with it.
		phoneName = "phone" + Integer.toHexString(new Random().nextInt(Integer.MAX_VALUE));
		// Stored before startService, so the phone's name is already in preferences when the
		// service starts.
		app.getSharedPreferences("setting_infos", Context.MODE_PRIVATE).edit().putString("serviceName", phoneName)
				.commit();
		base = ServiceHost.startService();
		proxy = IgrsBaseProxyManager.getInstance();
		proxy.connectToIgrsBaseService(app, handler);
		// The first handler message marks the connection; clearing it afterwards means find only
		// ever sees answers to this test's own requests.
		assertTrue(ServiceHost.idleUntil(5000, () -> !received.isEmpty()));
		received.clear();
		service = proxy.getConnectService();
		lan = proxy.getLanNetWorkService();
		// As IgrsInterface.onServiceConnected.
		for (String namespace : CLIENT_NAMESPACES) {
			proxy.registerIgrsProxyResultConnectHandler(namespace, handler);
		}
		// A random device id per test, with CODE as its verify code; the AC is bound to 127.0.0.2.
		acState = new AcState("ac" + Integer.toHexString(new Random().nextInt(Integer.MAX_VALUE)), CODE);
		ac = new AcLanDevice(acState, InetAddress.getByName(AC_ADDRESS));
	}

	@After
	public void tearDown() throws Exception {
		// Each field is checked for null, since setUp may have failed before setting it.
		if (ac != null) {
			ac.stop();
		}
		if (observer != null) {
			observer.close();
		}
		// One LAN stack per process (IgrsLanFactory): the next test's service starts its own.
		if (base != null) {
			// Closed as the user's stop closes it, so that this service's keep-alive leaves its LAN
			// stopped.
			base.getControlVarriableManger().getLanOpenCloseDoor().set(false);
			base.getIgrsBaseLanService().stop();
			Thread.sleep(1000);
		}
	}

	/** The first answer the service pushes for the namespace after sending the query. */
	private IgrsBaseQuery ask(String namespace, String payload, String answerNamespace) throws Exception {
		// The callback is keyed by "query" and the answer namespace, and it is registered before
		// the query is sent.
		final BlockingQueue<IgrsBaseQuery> answers = new LinkedBlockingQueue<IgrsBaseQuery>();
		service.registerIQCallback(new IgrsBaseIgrsQueryCallback.Stub() {
			public void processIgrsQuery(IgrsBaseQuery query) {
				answers.add(query);
			}
		}, "query", answerNamespace);
		service.sendIQ(new IgrsBaseQuery(null, null, 1, "query", namespace, payload), null, null);
		// The wait's result is ignored; the poll gives one more second, and the assert names the
		// namespace that went unanswered.
		ServiceHost.idleUntil(10000, () -> !answers.isEmpty());
		IgrsBaseQuery answer = answers.poll(1, TimeUnit.SECONDS);
		assertNotNull("no answer in " + answerNamespace, answer);
		return answer;
	}

	private static void parse(IgrsBaseBean bean, IgrsBaseQuery answer) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(answer.payload));
		bean.fromXML(parser);
	}

	/** lan_running_state: the operation (47 start, 48 stop, 0 none), answered with the state. */
	private int lanState(int operation) throws Exception {
		LanServiceBean request = new LanServiceBean();
		request.setRequestLanRunning(true);
		// Any nonzero operation marks the request as a start or stop; 0 only reads the state.
		request.setStartLanService(operation != 0);
		request.setOperterAction(operation);
		LanServiceBean answer = new LanServiceBean();
		parse(answer, ask(request.getNamespace(), request.payloadToXML(), request.getNamespace()));
		// The tests expect 201 while the LAN runs and 202 right after a stop.
		return answer.getReplyPreBeginLanService();
	}

	/** Whether an mDNS browser on the AC's address sees the presence announced. */
	private boolean announced(String name) throws Exception {
		if (observer == null) {
			// Created once, bound to the AC's address, reused by later calls and closed in
			// tearDown.
			observer = JmDNS.create(InetAddress.getByName(AC_ADDRESS), "observer");
		}
		// list waits up to 2000 ms for answers before returning what it found.
		for (ServiceInfo info : observer.list(PRESENCE, 2000)) {
			if (info.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the AC by a service name equal to its device id, ignoring case, and returns null when
	 * it is absent. The tests use null to mean the AC has left.
	 */
	private IgrsLanInfo acIn(List<IgrsLanInfo> friends) {
		for (IgrsLanInfo friend : friends) {
			if (friend.getServiceName().equalsIgnoreCase(acState.getDeviceId())) {
				return friend;
			}
		}
		return null;
	}

	private void startAcAndWaitListed() throws Exception {
		ac.start();
		// Waits up to 10 s for the AC to show up in the service's friends list.
		assertTrue(ServiceHost.idleUntil(10000, () -> acIn(lan.getFriendsList()) != null));
	}

	/** The answer of the client's handler with that what, waiting for it. */
	private Object answer(final int what) throws Exception {
		assertTrue(ServiceHost.idleUntil(5000, () -> find(what) != null));
		return find(what).obj;
	}

	/**
	 * Returns the earliest message with that what. received is not cleared between requests, so a
	 * later message with the same what is never returned.
	 */
	private Message find(int what) {
		for (Message msg : received) {
			if (msg.what == what) {
				return msg;
			}
		}
		return null;
	}

	/** The peers the service has open streams with, as it answers lan_service_connectDVC_request. */
	private List<String> connectedDevices() throws Exception {
		ConnectHostDevicesBean devices = new ConnectHostDevicesBean();
		parse(devices, ask("http://www.igrs.org/spec2.0/lan_service_connectDVC_request", "",
				"http://www.igrs.org/spec2.0/lan_service_connectDVC_response"));
		List<String> names = new ArrayList<String>();
		// Lower-cased, so callers can test membership with the lower-cased device id.
		for (String name : devices.deviceList) {
			names.add(name.toLowerCase());
		}
		return names;
	}

	@Test
	public void lanServiceStartsByItselfAndRunningStateStopsAndStartsIt() throws Exception {
		// Operation 0 only reads the state, which must already be 201 without any start request,
		// and the phone's name must then show up on mDNS.
		assertEquals(201, lanState(0));
		assertTrue(ServiceHost.idleUntil(10000, () -> announced(phoneName)));

		// Stopped and started again right away: the stopped stack closes half a second later, and
		// the new one must still find the devices.
		assertEquals(202, lanState(48));
		assertEquals(201, lanState(47));
		// Two seconds is well past the half-second close of the stopped stack.
		Thread.sleep(2000);

		// Another Wi-Fi: the LAN stops (202, or 200 if the keep-alive is already at it), and the
		// keep-alive, every 30 s, starts it again by itself.
		WifiInfo other = ShadowWifiInfo.newInstance();
		// A Wi-Fi with another SSID and a loopback address; the broadcast and the idled main
		// looper let the connectivity receiver run before the state is read.
		shadowOf(other).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(other).setSSID("other");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(other);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lanState(0) != 201);
		// Polls for up to 40 s, longer than the 30 s keep-alive period; each poll sends one more
		// state query.
		assertTrue(ServiceHost.idleUntil(40000, () -> lanState(0) == 201));
		// The restarted stack must still find the AC.
		startAcAndWaitListed();
	}

	@Test
	public void friendsListShowsAcAndCallbackHearsItComeAndGo() throws Exception {
		final List<List<IgrsLanInfo>> heard = new CopyOnWriteArrayList<List<IgrsLanInfo>>();
		// Every friends-list update the service pushes is kept, so the last entry is the newest
		// list.
		lan.registerIFetchLanFriendsListCallback(new IFetchLanFriendsListCallback.Stub() {
			public void processFriendsUpdate(List<IgrsLanInfo> friends) {
				heard.add(friends);
			}
		}, "");
		startAcAndWaitListed();

		IgrsLanInfo listed = acIn(lan.getFriendsList());
		assertEquals(IgrsType.DeviceType.airCondition, listed.getDeviceType());
		assertEquals(AcLanDevice.NICK, listed.getNickName());
		// The newest pushed list must hold the AC as well.
		assertTrue(ServiceHost.idleUntil(5000, () -> !heard.isEmpty() && acIn(heard.get(heard.size() - 1)) != null));

		ac.stop();
		// After the AC stops, the newest pushed list must lack it within 10 s, and so must the
		// service's own list.
		assertTrue(ServiceHost.idleUntil(10000, () -> acIn(heard.get(heard.size() - 1)) == null));
		assertEquals(null, acIn(lan.getFriendsList()));
	}

	@Test
	public void lanAcCommandAndVerifyCodeChangeAnswerClient() throws Exception {
		startAcAndWaitListed();
		// Built on the same service, LAN service and handler, so the AC's answers reach received.
		TransmissionMultiMediaManager transport = new TransmissionMultiMediaManager(app, service, lan, handler);
		// IgrsInterface.sendCmdToDevice(id, cmd, false): the id is the lower-cased service name.
		AcCommandBean command = new AcCommandBean();
		command.setCommandID("1234545");
		command.setCommandType("message");
		// Sets 26 degrees with the shared verify code; the AC's answer comes to the handler as
		// what 27.
		command.setData("{\"hccommandtype\":1,\"hcpoweronoff\":1,\"hcsetdegree\":26,\"hcverifycode\":\"" + CODE + "\"}");
		command.setTo(acState.getDeviceId().toLowerCase());
		transport.sendAireCondtionCMD(command);

		// The data is JSON: hsresult 0, and hscommandtype and hssetdegree echo the command's 1 and
		// 26.
		JSONObject state = JSON.parseObject(((AcCommandResponseBean) answer(27)).getData());
		assertEquals(0, state.getIntValue("hsresult"));
		assertEquals(1, state.getIntValue("hscommandtype"));
		assertEquals(26, state.getIntValue("hssetdegree"));

		// IgrsInterface.changeVerifyCode
		ChangeVerificationCodeBean change = new ChangeVerificationCodeBean();
		change.setCommandID("32434dddds");
		change.setCommandType("change_verify_code");
		change.setOldCode(CODE);
		// Changes the code away from CODE; the ack comes as what 29 with result "200".
		change.setNewVeriCode("fghij67890");
		change.setTo(acState.getDeviceId().toLowerCase());
		transport.sendAireCondtionCMD(change);
		assertEquals("200", ((AcCommandAckBean) answer(29)).getResult());
	}

	@Test
	public void renameReannouncesServiceAndRefusesInvalidName() throws Exception {
		assertTrue(ServiceHost.idleUntil(10000, () -> announced(phoneName)));
		// A random suffix below 0xffff in hex, for example 4660 gives "Renamed1234".
		String newName = "Renamed" + Integer.toHexString(new Random().nextInt(0xffff));
		RenameDevicesBean rename = new RenameDevicesBean();
		rename.setServiceName(newName);
		ServiceHost.Replies replies = new ServiceHost.Replies();
		// The reply goes to the given messenger: what 15 with arg1 21, after which mDNS must show
		// only the new name.
		proxy.sendQueryBaseBeanByCallBackHandler(rename, replies.messenger);
		Message renamed = replies.next(5000);
		assertEquals(15, renamed.what);
		assertEquals(21, renamed.arg1);
		assertTrue(ServiceHost.idleUntil(10000, () -> announced(newName) && !announced(phoneName)));
		assertEquals(newName, lan.getLocalLanInfo().getServiceName());

		RenameDevicesBean invalid = new RenameDevicesBean();
		// A name with spaces and "!" must come back as what 15 with arg1 35 and leave the service
		// name unchanged.
		invalid.setServiceName("not a name!");
		proxy.sendQueryBaseBeanByCallBackHandler(invalid, replies.messenger);
		Message refused = replies.next(5000);
		assertNotNull(refused);
		assertEquals(15, refused.what);
		assertEquals(35, refused.arg1);
		assertEquals(newName, lan.getLocalLanInfo().getServiceName());
	}

	@Test
	public void refreshReannouncesPresence() throws Exception {
		assertTrue(ServiceHost.idleUntil(10000, () -> announced(phoneName)));
		final List<Long> heard = new CopyOnWriteArrayList<Long>();
		// Listens on the mDNS port and group on the loopback interface, where the phone's stack
		// announces.
		final MulticastSocket sniffer = new MulticastSocket(5353);
		sniffer.joinGroup(new InetSocketAddress(InetAddress.getByName("224.0.0.251"), 5353),
				NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1")));
		// Names travel in DNS labels as plain bytes, so the ASCII bytes of the phone's name are
		// searched for in each raw packet.
		final byte[] label = phoneName.getBytes(StandardCharsets.US_ASCII);
		Thread reader = new Thread(() -> {
			// One buffer is reused for every packet; the packet's length bounds the search, so
			// bytes left over from a longer earlier packet are not matched.
			byte[] buffer = new byte[9000];
			while (!sniffer.isClosed()) {
				try {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					sniffer.receive(packet);
					// an mDNS response (QR bit) that names the phone's presence
					if ((buffer[2] & 0x80) != 0 && contains(buffer, packet.getLength(), label)) {
						heard.add(System.currentTimeMillis());
					}
				} catch (Exception e) {
					// receive throws once the socket is closed, which ends the thread.
					return;
				}
			}
		});
		// A daemon thread cannot keep the JVM alive if the socket is never closed.
		reader.setDaemon(true);
		reader.start();
		try {
			// Wait for a quiet second after the announcements of the start.
			assertTrue(ServiceHost.idleUntil(20000, () -> heard.isEmpty()
					|| System.currentTimeMillis() - heard.get(heard.size() - 1) > 1500));
			heard.clear();
			// The refresh request, with its namespace used as it stands; a response naming the
			// phone must follow within 5 s.
			service.sendIQ(new IgrsBaseQuery(null, null, 1, "query", "http://www.igrs.org/rereshJmdnsPacket", ""), null,
					null);
			assertTrue(ServiceHost.idleUntil(5000, () -> !heard.isEmpty()));
		} finally {
			// Closing the socket also unblocks the reader's receive.
			sniffer.close();
		}
	}

	/**
	 * Plain substring search over the first length bytes. With length 5 and a part of 3 bytes,
	 * only offsets 0 to 2 are tried; a part longer than length gives false.
	 */
	private static boolean contains(byte[] data, int length, byte[] part) {
		for (int i = 0; i + part.length <= length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void connectedDevicesListPeersAndPeerOfflineClosesStream() throws Exception {
		startAcAndWaitListed();
		TransmissionMultiMediaManager transport = new TransmissionMultiMediaManager(app, service, lan, handler);
		AcCommandBean query = new AcCommandBean();
		query.setCommandID("1234545");
		query.setCommandType("message");
		// A hccommandtype 0 command; waiting for its answer (what 27) makes sure a stream to the
		// AC was opened.
		query.setData("{\"hccommandtype\":0,\"hcverifycode\":\"" + CODE + "\"}");
		query.setTo(acState.getDeviceId().toLowerCase());
		transport.sendAireCondtionCMD(query);
		answer(27);
		assertTrue(connectedDevices().contains(acState.getDeviceId().toLowerCase()));

		// The AC reports itself offline to the phone's current service name; the phone must then
		// drop it from the connected list within 5 s.
		ac.notifyOffline(lan.getLocalLanInfo().getServiceName());
		assertTrue(ServiceHost.idleUntil(5000, () -> !connectedDevices().contains(acState.getDeviceId().toLowerCase())));
		assertFalse(connectedDevices().contains(acState.getDeviceId().toLowerCase()));
	}
}
