package com.beltenor.base.services;

import com.beltenor.base.android.listener.IgrsResultListener;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Sends an IQ and waits on the calling thread for the reply with the same packet ID.
 */
public class AsynchFeedback {
	/**
	 * This is in milliseconds. The calling thread can block this long.
	 */
	private static final long TIMEOUT = 5000;

	private final XMPPConnection connection;

	public AsynchFeedback(XMPPConnection connection) {
		this.connection = connection;
	}

	/**
	 * Blocks until the reply arrives or TIMEOUT ms pass, then calls listener.result once: 1 for a
	 * RESULT reply, 0 for an ERROR reply or no reply in time.
	 */
	public void sendIQWaitForcallBack(IQ iq, IgrsResultListener listener) {
		// The collector is created before sending so that a fast reply is not missed.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		Packet reply;
		try {
			connection.sendPacket(iq);
			// nextResult returns null after the timeout, which falls to result(0) below.
			reply = collector.nextResult(TIMEOUT);
		} finally {
			// The collector is removed even if sendPacket throws. The exception then propagates
			// and the listener is never called.
			collector.cancel();
		}
		if (reply instanceof IQ && ((IQ) reply).getType() == IQ.Type.RESULT) {
			listener.result(1);
		} else {
			listener.result(0);
		}
	}
}
