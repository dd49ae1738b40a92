/*
 * Sends requests passed in as Android Messages out of the service, each run as a Runnable built
 * from a Message whose bundle holds the request under "PAYLOAD". IQRunner lets the follower
 * handler take the query first, else resolves the target's full JID through the host map, the
 * account manager and the roster, sends the IQ over XMPP and, when asked, waits for the reply.
 * MessageRunner sends chat messages, storing a record of each one sent, or normal messages with an
 * extension over LAN or XMPP. Each runner reports by sending copies of the request Message, with
 * arg1 set to a status code, to the XMPP results handler. initialize must run first, since both
 * runners use the service and the preferences it stores.
 */
package com.beltenor.base.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.parcelable.BaseNetWorkInfoBean;
import com.beltenor.base.parcelable.IgrsBaseMessage;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.util.ConstPart;
import com.beltenor.base.wan.AccountAccessManager;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class FronterPacketProcesser extends BaseModule {

    /**
     * Log lines from this class appear under the service's class name.
     */
    private static String TAG = ProviderRemoteService.class.getName();
    private ProviderRemoteService providerRemoteService;
    private AccountAccessManager accountAccessManager = AccountAccessManager.getInstance();
    /** 系统配置文件保存类 */
    private SharedPreferences mPreferences;

    /**
     * The constructor.
     * 
     * @param name
     *            the module name.
     */
    public FronterPacketProcesser(String name) {
	super(name);
    }

    @Override
    public void initialize(ProviderRemoteService packetServer) {
	super.initialize(packetServer);

	providerRemoteService = packetServer;
	mPreferences = providerRemoteService.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
    }

    @Override
    public void start() throws IllegalStateException {

	super.start();
    }

    @Override
    public void stop() {

	super.stop();
    }

    public class IQRunner implements Runnable {
        private Message msg;
        /**
         * How long, in milliseconds, the runner waits for a reply IQ.
         */
        private long timeout = 4000;

        public IQRunner(Message msg) {
            this.msg = msg;
        }
        public void run() {
	    Bundle bundle = msg.getData();
	    IgrsBaseQuery queryMessage = (IgrsBaseQuery) bundle.getParcelable("PAYLOAD");

	    IQImpl iq = new IQImpl(queryMessage.payload);
	    iq.fromXMPPIQ(queryMessage);

	    // A "remote" token skips the follower handler; otherwise the IQ goes out only when
	    // processRequestByFollower returns false.
	    if ("remote".equalsIgnoreCase(queryMessage.token) || !providerRemoteService.getLayerIQPacketHandlerManager().processRequestByFollower(queryMessage, msg)) {

		String toJid = iq.getTo();
		// Example: a target "abc" with map entry "host" becomes "abc@host"; with no entry, the
		// domain comes from the account manager.
		String hostName = providerRemoteService.getComposeContainerExporterModule().hostEntrysMap.get(iq.getTo());
		if (hostName != null) {
		    toJid += ("@" + hostName);
		} else {
		    try {
			// The server settings come from the preferences, with ports 8080 and 8843 as defaults;
			// a failure is printed and the lookup still runs.
			accountAccessManager.initServerConfig(mPreferences.getString("httpServer", "portal.igrslink.com"), mPreferences.getInt(
				"httpPort", 8080), mPreferences.getInt("httpsPort", 8843));
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		    hostName = StringUtils.parseServer(accountAccessManager.queryfullHostName(toJid));
		    toJid += ("@" + hostName);
		}

		// The ack copies the request's fields and data; arg1 is overwritten before it is sent, and
		// with no XMPP connection no ack is sent.
		Message ack = Message.obtain(msg);
		ack.what = 61;
		ack.arg1 = 48;

		XMPPConnection con = providerRemoteService.getXmppWriteWorker().getXMPPConnection();
		if (con != null) {
		    // The IQ needs the roster's "fullName" for the target; without one the ack carries 24
		    // and nothing is sent.
		    ContentValues content = providerRemoteService.getXmppWriteWorker().assetsEntityManager.getRosterEntrys(toJid);
		    String tojid = null;
		    if (content != null) {
			tojid = content.getAsString("fullName");
		    }
		    if (tojid == null || tojid.length() < 1) {
			ack.arg1 = 24;
			providerRemoteService.getXMPPResultsHandler().sendMessage(ack);
			return;
		    }
		    iq.setTo(tojid);
		    // The collector is created before the send, so a fast reply with the same packet ID is
		    // still caught.
		    PacketCollector extCollector = providerRemoteService.getXmppWriteWorker().getXMPPConnection()
			    .createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		    iq.setFrom(con.getUser());
		    // The send happens only when connected, but the ack below carries 22 either way.
		    if (con.isConnected()) {
			con.sendPacket(iq);
		    }
		    ack.arg1 = 22;
		    providerRemoteService.getXMPPResultsHandler().sendMessage(ack);

		    // Read from the request, not from ack, which the results handler may already have
		    // recycled.
		    Parcelable parcelable = msg.getData().getParcelable("MSN_RESULT");

		    // The runner waits for a reply only when the request holds an MSN_RESULT entry, for
		    // up to timeout, 4000 ms.
		    if (parcelable != null) {
			// Blocks up to the timeout; the collector is then cancelled so it stops collecting
			// packets.
			Packet results = extCollector.nextResult(timeout);
			extCollector.cancel();
			Message resultsser = Message.obtain(msg);

			// A timeout and an error reply both yield 23; a reply without an error yields 21.
			if (results == null) {
			    resultsser.arg1 = 23;

			} else if (results.getError() != null) {
			    resultsser.arg1 = 23;

			} else {
			    Log.i(TAG, "Success IQ: " + results.toXML());
			    resultsser.arg1 = 21;
			    if (results instanceof IQImpl) {
				IQImpl resultsIQ = (IQImpl) results;
				// Only an IQImpl reply is copied back, as a query whose from and to come from the
				// reply.
				IgrsBaseQuery basequery = new IgrsBaseQuery(resultsIQ.getFrom(), resultsIQ.getTo(), 2, resultsIQ.getChildElementName(),
					resultsIQ.getChildNamespace(), resultsIQ.getChildElementXML());
				// Message.obtain copied the bundle, so the result goes into the reply's own data
				resultsser.getData().putParcelable("PAYLOAD", basequery);

			    }

			}
			providerRemoteService.getXMPPResultsHandler().sendMessage(resultsser);
		    } else {
			// Without a wait the collector is cancelled at once.
			extCollector.cancel();
		    }

		}
	    }
	}
    }

    public class MessageRunner implements Runnable {
        private Message msg;

        public MessageRunner(Message msg) {
            this.msg = msg;
	}

	public void run() {

	    // Copies the request, so arg1 keeps its copied value when type 4 arrives with an arg2 that
	    // matches neither network type.
	    Message ack = Message.obtain(msg);

	    Bundle bundle = msg.getData();
	    final IgrsBaseMessage payloadmessage = bundle.getParcelable("PAYLOAD");

	    org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();

	    message.setTo(payloadmessage.to);
	    if (payloadmessage.type == 0) {
		message.setBody(payloadmessage.body);
		message.setType(org.jivesoftware.smack.packet.Message.Type.chat);

		ContentValues values = new ContentValues();
		// The chat is stored as sent only when it goes out on a live connection.
		Long now = Long.valueOf(System.currentTimeMillis());
		// The stored record has an empty sender and read set to 0.
		values.put("sender", "");
		values.put("recipient", message.getTo());
		if (message.getSubject() != null)
		    values.put("subject", message.getSubject());
		if (message.getBody() != null)
		    values.put("body", message.getBody());
		values.put("date_sent", now);
		values.put("read", Integer.valueOf(0));
		values.put("type", "chat");
		values.put("status", "sent");

		XMPPConnection con = providerRemoteService.getXmppWriteWorker().getXMPPConnection();
		// With no live connection nothing is stored or sent, and the ack carries arg1 23.
		if (con == null || !con.isConnected()) {
		    ack.arg1 = 23;
		} else {
		    providerRemoteService.getContentResolver().insert(ConstPart.MessageItems.CONTENT_URI, values);
		    con.sendPacket(message);
		    ack.arg1 = 22;
		}

	    } else if (payloadmessage.type == 4) {
		message.setType(org.jivesoftware.smack.packet.Message.Type.normal);
		if (msg.arg2 == BaseNetWorkInfoBean.NetworkType.LANNETWORK.getTypeValue()) {
		    // The extension emits the message body unchanged as its XML payload.
		    TopCommonPacketExtension topCommonPacketExtension = new TopCommonPacketExtension(payloadmessage.elements, payloadmessage.namespace) {
			@Override
			public String payloadToXML() {
			    return payloadmessage.body;
			}
		    };
		    // The LAN path reports 22 without checking what the send returned.
		    providerRemoteService.getIgrsBaseLanService().sendExtPacketForMessage(payloadmessage.to, null, topCommonPacketExtension, false);
		    ack.arg1 = 22;
		} else if (msg.arg2 == BaseNetWorkInfoBean.NetworkType.INTERNET.getTypeValue()) {
		    TopCommonPacketExtension topCommonPacketExtension = new TopCommonPacketExtension(payloadmessage.elements, payloadmessage.namespace) {
			@Override
			public String payloadToXML() {
			    return payloadmessage.body;
			}
		    };
		    message.addExtension(topCommonPacketExtension);
		    XMPPConnection con = providerRemoteService.getXmppWriteWorker().getXMPPConnection();
		    if (con == null || !con.isConnected()) {
			ack.arg1 = 23;
		    } else {
			con.sendPacket(message);
			ack.arg1 = 22;
		    }
		}
	    } else if (payloadmessage.type == 2) {
		Log.e(TAG, "we cannot handle groupchat at this time");
		ack.arg1 = 23;
	    } else {
		ack.arg1 = 23;
	    }
	    // The ack is sent on every branch.
	    providerRemoteService.getXMPPResultsHandler().sendMessage(ack);
	}
    }

}
