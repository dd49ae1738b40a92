/*
 * Runs the service's WAN account jobs end to end. Each bean is wrapped as a query and sent through
 * the bound binder. The service answers either with a Message on a reply messenger, checked by its
 * what and arg1, or with a query pushed to a registered callback and parsed back into the same
 * bean. setUp starts PortalStandIn before the service, so requests made while the service starts
 * already find the portal. Each test makes a fresh random user so accounts left from earlier runs
 * cannot clash.
 */
package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.util.Xml;

import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.pakects.iqs.ChangeUserPasswordBean;
import com.beltenor.base.pakects.iqs.LiceneCheckTimerBean;
import com.beltenor.base.pakects.iqs.LoginUserBean;
import com.beltenor.base.pakects.iqs.UserWanLoginBean;
import com.beltenor.base.pakects.iqs.UserWanRegBean;
import com.beltenor.base.parcelable.IgrsBaseQuery;

import java.io.StringReader;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import standin.portal.PortalStandIn;

/**
 * The WAN account jobs through the binder, as the client's transport sends them, against the
 * portal stand-in and prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class WanAccountTest {

	private ProviderRemoteService service;
	private IProviderExporterService binder;

	@Before
	public void setUp() throws Exception {
		PortalStandIn.start();
		service = ServiceHost.startService();
		binder = ServiceHost.bind(service);
	}

	private static String newUser() {
		// Builds a 13-character name: 0x100000000000 plus a random int below Integer.MAX_VALUE
		// always prints as 12 hex digits beginning 1000, so nextInt returning 255 gives
		// h1000000000ff.
		return "h" + Long.toHexString(0x100000000000L + new Random().nextInt(Integer.MAX_VALUE));
	}

	private static IgrsBaseQuery query(IgrsBaseBean bean) {
		return new IgrsBaseQuery(null, null, 1, bean.getChildElement(), bean.getNamespace(), bean.payloadToXML());
	}

	private Message send(IgrsBaseBean bean) throws Exception {
		ServiceHost.Replies replies = new ServiceHost.Replies();
		// One messenger fills both reply slots, so whichever slot the service answers on, the
		// first reply within 15000 ms is returned.
		binder.sendIQ(query(bean), replies.messenger, replies.messenger);
		return replies.next(15000);
	}

	private Message register(String user) throws Exception {
		UserWanRegBean bean = new UserWanRegBean();
		bean.userName = user;
		// The password is the user name, which the login and direct XMPP checks below rely on.
		bean.password = user;
		return send(bean);
	}

	private Message login(String user, String password, boolean in) throws Exception {
		UserWanLoginBean bean = new UserWanLoginBean();
		bean.userName = user;
		bean.userPassword = password;
		bean.isLoginOrDisconnect = in;
		return send(bean);
	}

	/** The answer the service pushes to the callbacks registered for the bean's namespace. */
	private IgrsBaseQuery ask(IgrsBaseBean bean) throws Exception {
		// The callback is registered before the query is sent, so an answer pushed at once is not
		// missed; the reply messengers are null because the answer arrives only through the
		// callback.
		final BlockingQueue<IgrsBaseQuery> answers = new LinkedBlockingQueue<IgrsBaseQuery>();
		binder.registerIQCallback(new IgrsBaseIgrsQueryCallback.Stub() {
			public void processIgrsQuery(IgrsBaseQuery query) {
				answers.add(query);
			}
		}, bean.getChildElement(), bean.getNamespace());
		binder.sendIQ(query(bean), null, null);
		ServiceHost.idleUntil(5000, () -> !answers.isEmpty());
		IgrsBaseQuery answer = answers.poll(1, TimeUnit.SECONDS);
		assertNotNull(answer);
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(answer.payload));
		// Fills the caller's bean from the answer's payload, so tests read the result from the
		// bean they passed in.
		bean.fromXML(parser);
		return answer;
	}

	@Test
	public void newPhoneUserRegistersThroughThePortal() throws Exception {
		String user = newUser();
		Message reply = register(user);
		assertEquals(60, reply.what);
		assertEquals(200, reply.arg1);
		// Registering the same name a second time must answer 421 instead of 200.
		assertEquals(421, register(user).arg1);

		// Logs in to the XMPP server directly, with the name as password, to show the registration
		// made a real account there.
		XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration("devicelink.example", 5222));
		conn.connect();
		conn.login(user, user, "check");
		assertTrue(conn.isAuthenticated());
		conn.disconnect();
	}

	@Test
	public void userLogsInOutAndChangesPassword() throws Exception {
		String user = newUser();
		assertEquals(200, register(user).arg1);

		// A wrong password still answers what 10, but with arg1 23 instead of the 21 of a good
		// login.
		Message wrong = login(user, "not-" + user, true);
		assertEquals(10, wrong.what);
		assertEquals(23, wrong.arg1);

		Message in = login(user, user, true);
		assertEquals(10, in.what);
		assertEquals(21, in.arg1);
		assertTrue(service.getXmppWriteWorker().getXMPPConnection().isAuthenticated());
		// The service keeps the wifi lock while it is connected, and lets it go when it logs out.
		WifiManager wifi = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
		assertEquals(1, shadowOf(wifi).getActiveLockCount());

		ChangeUserPasswordBean change = new ChangeUserPasswordBean();
		change.setUser(user);
		change.setOldPassword(user);
		change.setPassword("new" + user);
		Message changed = send(change);
		assertEquals(14, changed.what);
		assertEquals(21, changed.arg1);

		Message out = login(user, user, false);
		assertEquals(11, out.what);
		assertEquals(21, out.arg1);
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
		// Logging in with the new password shows the change reached the server.
		assertEquals(21, login(user, "new" + user, true).arg1);
	}

	@Test
	public void localInfoAnswersStoredUserAndConnection() throws Exception {
		String user = newUser();
		register(user);
		assertEquals(21, login(user, user, true).arg1);

		LoginUserBean info = new LoginUserBean();
		ask(info);
		assertEquals(user, info.getUsername());
		assertEquals(user, info.getPassword());
		// The login carried no verify code, and the stored one reads back empty.
		assertEquals("", info.getVerifycode());
		assertTrue(info.isLoginOrDisconnect());
	}

	@Test
	public void licencePortalRefusesSoServiceStaysUnlicensed() throws Exception {
		// The licence class runs off the main thread at start; give it time to ask the portal.
		Thread.sleep(2000);
		// The deviceID preference in setting_infos must stay empty once the portal has refused the
		// licence.
		assertEquals("", service.getSharedPreferences("setting_infos", Context.MODE_PRIVATE).getString("deviceID", ""));
		LiceneCheckTimerBean check = new LiceneCheckTimerBean();
		ask(check);
		assertFalse(check.isLegitimate());
	}
}
