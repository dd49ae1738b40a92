/*
 * Before each test, clears the client's singletons, starts PortalStandIn and the base service, and
 * connects the client proxy. It also brings up an air-conditioner WAN device, then registers a
 * fresh random user and logs in. Replies arrive two ways: through a ServiceHost.Replies messenger
 * for single requests (send, bind, unbind), and through the shared handler, whose messages collect
 * in received. The tests bind the device with its code, read the binder's net friends list and
 * callbacks, and unbind. They also send commands that query and set the temperature, trigger an
 * autobind from the device side, and request bound device details. tearDown only stops the device.
 */
package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.pakects.iqs.CommandWanBaseBean;
import com.beltenor.base.pakects.iqs.UserWanLoginBean;
import com.beltenor.base.pakects.iqs.UserWanRegBean;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.services.callbacks.IPickupNetFriendsCallBack;
import com.beltenor.base.wan.binds.BindDevicesInfoBean;
import com.example.hisense_ac_client_v2.igrs.BaseServiceController;
import com.example.hisense_ac_client_v2.igrs.IgrsBaseProxyManager;
import com.example.hisense_ac_client_v2.igrs.TransmissionMultiMediaManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ac.AcState;
import standin.ac.AcWanDevice;
import standin.portal.PortalStandIn;

/**
 * The WAN device jobs as the client drives them (its transport IgrsBaseProxyManager and
 * TransmissionMultiMediaManager, the binder's bind calls) against prosody and the AC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WanDevicesTest {

	/**
	 * The code the device is created with. Binds and commands carry it, and the first test gets
	 * arg1 2001 when binding with any other code.
	 */
	private static final String CODE = "abcde12345";

	/**
	 * The handler is registered for these namespaces before login. Command answers arrive in the
	 * last one, which answer() checks for.
	 */
	private static final String[] CLIENT_NAMESPACES = { "http://www.igrs.org/av/control",
			"http://www.igrs.org/ac/command/response", "http://www.igrs.org/ac/command/ack",
			"http://www.igrs.org/ac/command", "http://www.igrs.org/ac/command_responce" };

	private final Application app = RuntimeEnvironment.getApplication();

	/** What the client's notify handler got, on the main looper as the app's handlers do. */
	private final List<Message> received = new CopyOnWriteArrayList<Message>();

	/**
	 * Message.obtain copies each message, because the looper recycles the original after
	 * handleMessage returns.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			received.add(Message.obtain(msg));
		}
	};

	private IgrsBaseProxyManager proxy;
	private IProviderExporterService service;
	private AcState acState;
	private AcWanDevice ac;
	private String user;

	@Before
	public void setUp() throws Exception {
		// Clears both client singletons through reflection, so getInstance builds fresh ones
		// rather than reusing ones tied to an earlier test's service.
		for (Class<?> type : new Class<?>[] { IgrsBaseProxyManager.class, BaseServiceController.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		PortalStandIn.start();
		ServiceHost.startService();
		proxy = IgrsBaseProxyManager.getInstance();
		proxy.connectToIgrsBaseService(app, handler);
		// Waits up to 5 s for the first message the proxy posts on connecting, then discards it so
		// received holds only later traffic.
		assertTrue(ServiceHost.idleUntil(5000, () -> !received.isEmpty()));
		received.clear();
		service = proxy.getConnectService();

		// A random device id at or above 0x1000000000. For example, nextInt returning 1 gives
		// 1000000001, so ids vary between runs.
		acState = new AcState(Long.toHexString(0x1000000000L + new Random().nextInt(Integer.MAX_VALUE)), CODE);
		ac = new AcWanDevice(acState, "KFR-35GW");
		ac.start();

		// As IgrsInterface.onServiceConnected: the handlers first, then register and log in.
		for (String namespace : CLIENT_NAMESPACES) {
			proxy.registerIgrsProxyResultConnectHandler(namespace, handler);
		}
		// For example, nextInt returning 0 gives h100000000000. The password is set to the same
		// string.
		user = "h" + Long.toHexString(0x100000000000L + new Random().nextInt(Integer.MAX_VALUE));
		UserWanRegBean register = new UserWanRegBean();
		register.userName = user;
		register.password = user;
		// Both replies come back in arg1 on the Replies messenger, and a failed register or login
		// stops the test here.
		assertEquals(200, send(register).arg1);
		assertEquals(21, login(true).arg1);
	}

	@After
	public void tearDown() {
		// ac stays null when setUp fails before creating it.
		if (ac != null) {
			ac.stop();
		}
	}

	/**
	 * Each call gets a fresh Replies, so a late reply to one request cannot be taken for the next
	 * request's answer. Returns null when nothing arrives within 15 s.
	 */
	private Message send(com.beltenor.base.beans.IgrsBaseBean bean) throws Exception {
		ServiceHost.Replies replies = new ServiceHost.Replies();
		proxy.sendQueryBaseBeanByCallBackHandler(bean, replies.messenger);
		return replies.next(15000);
	}

	/**
	 * Passing in as true logs in and false disconnects, using the password the user was registered
	 * with.
	 */
	private Message login(boolean in) throws Exception {
		UserWanLoginBean login = new UserWanLoginBean();
		login.userName = user;
		login.userPassword = user;
		login.isLoginOrDisconnect = in;
		return send(login);
	}

	/** IgrsInterface.bindDevice: the client gives up after 5 s (BindTimerTask). */
	private Message bind(String code) throws Exception {
		ServiceHost.Replies replies = new ServiceHost.Replies();
		service.userBindDevice(ac.getNode(), code, replies.messenger);
		// Waits only 5 s, so an answer slower than the client's limit counts as none.
		return replies.next(5000);
	}

	/** The AC's entry in getNetFriendsList(), or null. */
	private ContentValues listed() throws Exception {
		for (ContentValues entry : service.getNetFriendsList()) {
			// Matched by prefix because fullName may run on past the device's JID.
			if (entry.getAsString("fullName").startsWith(ac.getJid())) {
				return entry;
			}
		}
		return null;
	}

	private void bindAndWaitListed() throws Exception {
		// The list can lag the bind reply, so the entry is polled for up to 5 s.
		assertEquals(2000, bind(CODE).arg1);
		assertTrue(ServiceHost.idleUntil(5000, () -> listed() != null));
	}

	/** The JSON answer of a WAN AC command, as the client's handler gets it. */
	private JSONObject command(TransmissionMultiMediaManager transport, String json) throws Exception {
		// Cleared so answer() cannot pick up a response to an earlier command.
		received.clear();
		CommandWanBaseBean command = new CommandWanBaseBean();
		command.setData(json);
		command.setTo("#hisense_aircondition." + acState.getDeviceId());
		transport.sendWanCondtionCMD(command, new Messenger(handler));
		// A command answer is expected within 5 s, and its data is parsed as JSON.
		assertTrue(ServiceHost.idleUntil(5000, () -> answer() != null));
		return JSON.parseObject(answer().getData());
	}

	private CommandWanBaseBean answer() {
		for (Message msg : received) {
			// Only messages with what 28 whose bean is in the command_responce namespace count,
			// and the first one found is returned.
			if (msg.what == 28 && ((CommandWanBaseBean) msg.obj).getNamespace()
					.equals("http://www.igrs.org/ac/command_responce")) {
				return (CommandWanBaseBean) msg.obj;
			}
		}
		return null;
	}

	@Test
	public void bindWanAcWithRightCodeOnlyAndOnce() throws Exception {
		// A code other than CODE is still answered within the client's 5 s.
		Message wrong = bind("zzzzz99999");
		assertNotNull("no answer within the client's 5 s", wrong);
		assertEquals(34, wrong.what);
		assertEquals(2001, wrong.arg1);

		Message right = bind(CODE);
		assertEquals(34, right.what);
		assertEquals(2000, right.arg1);

		// Binding again once the device is listed gives 2008 instead of 2000.
		assertTrue(ServiceHost.idleUntil(5000, () -> listed() != null));
		assertEquals(2008, bind(CODE).arg1);
	}

	@Test
	public void boundAcIsListedWithFullNameAndCallbackHearsIt() throws Exception {
		final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<Object[]>();
		service.registerIPickupNetFriendsCallBack(new IPickupNetFriendsCallBack.Stub() {
			public void processNetFriendsUpdate(ContentValues values, String opType, String entityType) {
				// Updates with null values are skipped. Each kept update is queued as values, op
				// type and entity type.
				if (values != null) {
					heard.add(new Object[] { values, opType, entityType });
				}
			}
		});
		bindAndWaitListed();

		String fullName = listed().getAsString("fullName");
		// IgrsInterface.getNetDev: the id between the first "." and "@".
		assertEquals(acState.getDeviceId(), fullName.substring(fullName.indexOf(".") + 1, fullName.indexOf("@")));
		// A roster update that binds the AC may announce it (ADD) before its presence comes.
		Object[] change = heard.poll(5, TimeUnit.SECONDS);
		// An ADD that arrives first is skipped, giving the next update another 5 s. At most one
		// update is skipped.
		if (change != null && "ADD".equals(change[1])) {
			change = heard.poll(5, TimeUnit.SECONDS);
		}
		assertNotNull(change);
		assertTrue(((ContentValues) change[0]).getAsString("fullName").startsWith(ac.getJid()));
		assertEquals("CHANGE", change[1]);
		assertEquals("device", change[2]);
	}

	@Test
	public void unbindRemovesAcFromList() throws Exception {
		bindAndWaitListed();

		ServiceHost.Replies replies = new ServiceHost.Replies();
		// Unbind passes an empty code, and the reply is checked with the same what and arg1 as an
		// accepted bind.
		service.userUnBindDevice(ac.getNode(), "", replies.messenger);
		Message reply = replies.next(5000);
		assertEquals(34, reply.what);
		assertEquals(2000, reply.arg1);
		assertTrue(ServiceHost.idleUntil(5000, () -> listed() == null));
	}

	@Test
	public void wanCommandQueriesThenSetsTemperature() throws Exception {
		bindAndWaitListed();
		// Built from the binder, the proxy's LAN service and the shared handler, so command
		// answers reach received.
		TransmissionMultiMediaManager transport = new TransmissionMultiMediaManager(app, service,
				proxy.getLanNetWorkService(), handler);

		// Sent with hccommandtype 0 before any set, and the device reports hssetdegree 24.
		JSONObject query = command(transport, "{\"hccommandtype\":0,\"hcverifycode\":\"" + CODE + "\"}");
		assertEquals(0, query.getIntValue("hsresult"));
		assertEquals(0, query.getIntValue("hscommandtype"));
		assertEquals(24, query.getIntValue("hssetdegree"));

		// Sent with hccommandtype 1, power 1 and 26 degrees. The answer must echo power 1 and 26.
		JSONObject control = command(transport, "{\"hccommandtype\":1,\"hcpoweronoff\":1,\"hcsetdegree\":26,"
				+ "\"hcverifycode\":\"" + CODE + "\"}");
		assertEquals(0, control.getIntValue("hsresult"));
		assertEquals(1, control.getIntValue("hscommandtype"));
		assertEquals(1, control.getIntValue("hspoweronoff"));
		assertEquals(26, control.getIntValue("hssetdegree"));
	}

	@Test
	public void autobindMessageBindsAc() throws Exception {
		// The device sends the autobind for the user's JID, user@DOMAIN. No client bind call is
		// made, so the entry must appear from that message alone within 10 s.
		ac.autobind(user + "@" + AcWanDevice.DOMAIN);
		assertTrue(ServiceHost.idleUntil(10000, () -> listed() != null));
	}

	@Test
	public void bindDevicesRequestAnswersTypeVendorAndModel() throws Exception {
		// The roster's device details are asked for again once the bind is accepted.
		bindAndWaitListed();
		// deviceModel can arrive after the entry itself, so the wait is for both.
		assertTrue(ServiceHost.idleUntil(5000, () -> listed() != null && listed().getAsString("deviceModel") != null));
		assertEquals("airCondition", listed().getAsString("deviceType"));
		assertEquals(AcWanDevice.VENDOR, listed().getAsString("deviceVendor"));
		assertEquals("KFR-35GW", listed().getAsString("deviceModel"));

		final BlockingQueue<IgrsBaseQuery> answers = new LinkedBlockingQueue<IgrsBaseQuery>();
		BindDevicesInfoBean request = new BindDevicesInfoBean();
		// Registered for the request's own child element and namespace, so the answer to the
		// request sent below lands in answers.
		service.registerIQCallback(new IgrsBaseIgrsQueryCallback.Stub() {
			public void processIgrsQuery(IgrsBaseQuery query) {
				answers.add(query);
			}
		}, request.getChildElement(), request.getNamespace());
		// With no reply messenger, the answer arrives only through the registered IQ callback.
		proxy.sendQueryBaseBeanByCallBackHandler(request, null);
		assertTrue(ServiceHost.idleUntil(5000, () -> !answers.isEmpty()));
		String payload = answers.take().payload;
		// The payload must carry the airCondition type value inside a terminalType element.
		assertTrue(payload, payload.contains("<terminalType>" + IgrsType.DeviceType.airCondition.getTypeValue()
				+ "</terminalType>"));
		// Each device's fields come inside their own rosterItems block.
		assertTrue(payload, payload.contains("<rosterItems><onlyOnlineRequest>"));
	}
}
