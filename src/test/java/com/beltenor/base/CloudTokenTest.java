/*
 * Checks end to end that the service answers a request for the connected user's details with a
 * token the cloud accepts. PortalStandIn and CloudStandIn are started before the service is bound.
 * A fresh user is then registered and logged in through sendIQ with reply messengers. Next, a
 * callback is registered for CurrentConnectUserInfoBean's element and namespace before that bean's
 * request is sent. The pushed answer is parsed back into a bean, and its user name and token are
 * checked.
 */
package com.beltenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.Xml;

import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.lenovo.netdesk.CurrentConnectUserInfoBean;
import com.beltenor.base.lenovo.netdesk.LenAccessCloudManager;
import com.beltenor.base.pakects.iqs.UserWanLoginBean;
import com.beltenor.base.pakects.iqs.UserWanRegBean;
import com.beltenor.base.parcelable.IgrsBaseQuery;

import java.io.StringReader;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import standin.cloud.CloudStandIn;
import standin.portal.PortalStandIn;

/**
 * user/user_request through the binder: the logged-in user's cloud token, from the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTokenTest {

	/**
	 * Wraps a bean as a query carrying its child element, namespace and payload XML; the two nulls
	 * and the 1 are passed as they stand.
	 */
	private static IgrsBaseQuery query(IgrsBaseBean bean) {
		return new IgrsBaseQuery(null, null, 1, bean.getChildElement(), bean.getNamespace(), bean.payloadToXML());
	}

	@Test
	public void userRequestAnswersCloudLoginToken() throws Exception {
		PortalStandIn.start();
		CloudStandIn.start();
		IProviderExporterService binder = ServiceHost.bind(ServiceHost.startService());
		// A new name on each run, also used as the password. With a random value of 255 it reads
		// "c1000000000ff" (0x100000000000 + 255 in hex, after the "c").
		String user = "c" + Long.toHexString(0x100000000000L + new Random().nextInt(Integer.MAX_VALUE));

		UserWanRegBean reg = new UserWanRegBean();
		reg.userName = user;
		reg.password = user;
		ServiceHost.Replies replies = new ServiceHost.Replies();
		binder.sendIQ(query(reg), replies.messenger, replies.messenger);
		// Waits up to 15000 ms for the registration reply, whose arg1 must be 200; the login reply
		// below must carry 21.
		assertEquals(200, replies.next(15000).arg1);
		UserWanLoginBean login = new UserWanLoginBean();
		login.userName = user;
		login.userPassword = user;
		login.isLoginOrDisconnect = true;
		binder.sendIQ(query(login), replies.messenger, replies.messenger);
		assertEquals(21, replies.next(15000).arg1);

		final BlockingQueue<IgrsBaseQuery> answers = new LinkedBlockingQueue<IgrsBaseQuery>();
		CurrentConnectUserInfoBean request = new CurrentConnectUserInfoBean();
		// Registered before sendIQ, so an answer pushed right away is already in the queue.
		binder.registerIQCallback(new IgrsBaseIgrsQueryCallback.Stub() {
			public void processIgrsQuery(IgrsBaseQuery query) {
				answers.add(query);
			}
		}, request.getChildElement(), request.getNamespace());
		// No reply messengers are given; the answer is awaited on the callback queue instead.
		binder.sendIQ(query(request), null, null);
		ServiceHost.idleUntil(10000, () -> !answers.isEmpty());
		IgrsBaseQuery answer = answers.poll();
		assertNotNull(answer);
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		// The payload is wrapped in a query element that declares the answer's namespace, so the
		// namespace-aware parser sees the bean's elements inside that namespace.
		parser.setInput(new StringReader("<query xmlns=\"" + answer.namespace + "\">" + answer.payload + "</query>"));
		CurrentConnectUserInfoBean token = new CurrentConnectUserInfoBean();
		token.fromXML(parser);

		assertEquals(user, token.getUserName());
		// Shows the token belongs to this user by asking the cloud for files with it and reading
		// back the "user" field of the JSON reply.
		assertEquals(user, new JSONObject(LenAccessCloudManager.queryFiles(token.getToken())).getString("user"));
	}
}
