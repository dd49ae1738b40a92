package com.beltenor.base.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltenor.base.android.listener.IgrsResultListener;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.protocol.IQImplProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Two accounts on the prosody stand-in: one asks, the other answers or stays silent. */
public class AsynchFeedbackTest {

	private static final String NS = "http://www.igrs.org/test/feedback";

	private XMPPConnection asker;
	private XMPPConnection peer;

	/**
	 * Each call connects, creates a random user named "t" plus 12 hex characters with the same
	 * string as password, and logs in with the resource "feedback". Because the name is random,
	 * reruns never clash with accounts left on the server.
	 */
	private static XMPPConnection newAccount() throws Exception {
		XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "devicelink.example"));
		conn.connect();
		String user = "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		new AccountManager(conn).createAccount(user, user);
		conn.login(user, user, "feedback");
		return conn;
	}

	@Before
	public void setUp() throws Exception {
		// Registered before the connections exist so that the peer parses incoming query elements
		// in this namespace as IQImpl, the type its packet filter selects.
		ProviderManager.getInstance().addIQProvider("query", NS, new IQImplProvider());
		asker = newAccount();
		peer = newAccount();
	}

	@After
	public void tearDown() {
		// ProviderManager is a process-wide singleton, so the registration is undone to keep it
		// from reaching other tests.
		ProviderManager.getInstance().removeIQProvider("query", NS);
		asker.disconnect();
		peer.disconnect();
	}

	/**
	 * The list is read as soon as sendIQWaitForcallBack returns, so the test relies on the
	 * listener having been called before that call returns.
	 */
	private List<Integer> ask(String answer) {
		IQImpl iq = new IQImpl("query", NS, answer);
		iq.setTo(peer.getUser());
		final List<Integer> results = new ArrayList<Integer>();
		new AsynchFeedback(asker).sendIQWaitForcallBack(iq, new IgrsResultListener() {
			public void result(int result) {
				results.add(result);
			}
		});
		return results;
	}

	@Test
	public void reportsSuccessOnReplyAndFailureOnTimeout() throws Exception {
		peer.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				IQ request = (IQ) packet;
				if (request.getChildElementXML().contains("answer")) {
					peer.sendPacket(IQ.createResultIQ(request));
				}
			}
		}, new PacketTypeFilter(IQImpl.class));

		long start = System.currentTimeMillis();
		assertEquals(List.of(1), ask("<answer/>"));
		// Returning in under 4000 ms shows that the reply ended the wait and not the timeout.
		assertTrue(System.currentTimeMillis() - start < 4000);

		start = System.currentTimeMillis();
		assertEquals(List.of(0), ask("<silence/>"));
		// Returning after at least 4900 ms shows that the call waited out a timeout of about five
		// seconds before reporting 0.
		assertTrue(System.currentTimeMillis() - start >= 4900);
	}
}
