/*
 * Drives IgrsBaseProxyManager against a started ServiceHost and PortalStandIn. Before each test,
 * setUp clears the client singletons, connects, and waits for the first handler message. One test
 * checks the bound service and registers a random user, reading the answer from a reply Messenger.
 * The other test registers the handler for a namespace and sends a request with no reply
 * Messenger, then expects the pushed answer on that handler. Handler messages are copied into a
 * list safe for concurrent reads, and the waits poll that list.
 */
package com.example.hisense_ac_client_v2.igrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beltenor.base.ServiceHost;
import com.beltenor.base.lan.beans.ResouceLocalAddressUrlBean;
import com.beltenor.base.pakects.iqs.UserWanRegBean;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.portal.PortalStandIn;

/**
 * The client's transport to the base service (IgrsBaseProxyManager): binding through the host,
 * beans sent with a reply Messenger, and the service's pushed IQs handed to the handler of their
 * namespace.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTransportTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Messages the client's handlers got, on the main looper as the app's handlers do. */
	private final List<Message> received = new CopyOnWriteArrayList<Message>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copied with Message.obtain because the looper recycles the original message once
			// handleMessage returns, which would clear its fields before the assertions read them.
			received.add(Message.obtain(msg));
		}
	};

	/** A new app process: the client's singletons start empty. */
	private static void newProcess() throws Exception {
		// Both classes must keep their singleton in a private static field named instance. Both
		// are cleared so that neither keeps state from a previous test in the same JVM.
		for (Class<?> type : new Class<?>[] { IgrsBaseProxyManager.class, BaseServiceController.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		newProcess();
		PortalStandIn.start();
		ServiceHost.startService();
		IgrsBaseProxyManager.getInstance().connectToIgrsBaseService(app, handler);
		// Connecting answers later on the main looper, so the wait polls until a first message is
		// in the list. Clearing it afterwards leaves each test only its own messages.
		assertTrue(ServiceHost.idleUntil(5000, () -> !received.isEmpty()));
		assertEquals(20, received.get(0).arg2);
		received.clear();
	}

	@Test
	public void clientBindsServiceAndRegistersPhoneUser() throws Exception {
		IgrsBaseProxyManager proxy = IgrsBaseProxyManager.getInstance();
		assertNotNull(proxy.getConnectService());
		assertNotNull(proxy.getLanNetWorkService().getFriendsList());

		UserWanRegBean register = new UserWanRegBean();
		// The name is h plus the hex of 0x100000000000 plus a random non-negative int. For
		// example, a draw of 255 gives h1000000000ff. Every name has 12 hex digits, and reruns
		// register a new user.
		register.userName = "h" + Long.toHexString(0x100000000000L + new Random().nextInt(Integer.MAX_VALUE));
		register.password = register.userName;
		ServiceHost.Replies replies = new ServiceHost.Replies();
		proxy.sendQueryBaseBeanByCallBackHandler(register, replies.messenger);
		Message reply = replies.next(15000);
		assertEquals(60, reply.what);
		assertEquals(200, reply.arg1);
	}

	@Test
	public void pushedAnswerReachesHandlerOfItsNamespaceAsItsBean() throws Exception {
		IgrsBaseProxyManager proxy = IgrsBaseProxyManager.getInstance();
		proxy.registerIgrsProxyResultConnectHandler("http://www.igrs.org/relocalAddress", handler);

		ResouceLocalAddressUrlBean request = new ResouceLocalAddressUrlBean();
		request.setRequest(true);
		request.setAsolutePath("music/song.mp3");
		// No reply Messenger is passed, so the answer can only arrive through the namespace
		// handler registered above.
		proxy.sendQueryBaseBeanByCallBackHandler(request, null);

		assertTrue(ServiceHost.idleUntil(5000, () -> !received.isEmpty()));
		Message answer = received.get(0);
		assertEquals(25, answer.what);
		String address = ((ResouceLocalAddressUrlBean) answer.obj).getAcessAddress();
		// Only the ending of the address is fixed, so any host prefix passes; the address itself
		// is the failure message.
		assertTrue(address, address.endsWith("/outer/music/song.mp3"));
	}
}
