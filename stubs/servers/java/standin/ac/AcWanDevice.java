/*
 * Stand-in for an air conditioner on the WAN, as the base service meets it on the XMPP server
 * (stubs/prosody): it logs in as #hisense_aircondition.<id> (registering the account in-band the
 * first time), publishes its type, vendor and model in its private XML storage (XEP-0049, element
 * device in http://www.igrs.org/roster#devices, which stubs/prosody/mod_igrs_roster_devices.lua
 * answers the roster-devices query from), accepts a subscribe only when its
 * <igrs xmlns="http://www.igrs.org/userbinddevice"><verifycode/> matches the AC's verify code
 * (the user is then bound to the AC until it unsubscribes), answers ac/command IQs from its
 * AcState and can send the ac/autobind message to a user.
 */
package standin.ac;

import java.io.StringReader;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class AcWanDevice {

	public static final String DOMAIN = "devicelink.example";
	public static final String NODE_PREFIX = "#hisense_aircondition.";
	public static final String TYPE = "airCondition";
	public static final String VENDOR = "hisense";

	private static final String COMMAND = "http://www.igrs.org/ac/command";
	private static final String USER_BIND = "http://www.igrs.org/userbinddevice";
	private static final String AUTOBIND = "http://www.igrs.org/ac/autobind";
	private static final String DEVICES = "http://www.igrs.org/roster#devices";

	private final AcState state;
	private final String model;
	private XMPPConnection connection;

	public AcWanDevice(AcState state, String model) {
		this.state = state;
		this.model = model;
	}

	public String getNode() {
		return NODE_PREFIX + state.getDeviceId();
	}

	public String getJid() {
		return getNode() + "@" + DOMAIN;
	}

	/** Logs in (after registering the account if it is new), publishes the device details, goes online. */
	public synchronized void start() throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		// Online only once the roster answers subscribes by hand (below).
		config.setSendPresence(false);
		connection = new XMPPConnection(config);
		connection.connect();
		try {
			connection.getAccountManager().createAccount(getNode(), state.getDeviceId());
		} catch (XMPPException e) {
			if (e.getXMPPError() == null || !"conflict".equals(e.getXMPPError().getCondition())) {
				throw e;
			}
		}
		// Whoever parses ac/command in this process (the base service's provider or this one), the
		// child XML of the IQ carries the command.
		if (ProviderManager.getInstance().getIQProvider("query", COMMAND) == null) {
			ProviderManager.getInstance().addIQProvider("query", COMMAND, new CommandProvider());
		}
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				if (packet instanceof Presence) {
					answerSubscribe((Presence) packet);
				} else if (packet instanceof IQ && ((IQ) packet).getType() == IQ.Type.GET) {
					answerCommand((IQ) packet);
				}
			}
		}, new PacketTypeFilter(Packet.class));
		connection.login(getNode(), state.getDeviceId(), "ac");
		connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
		publish();
		connection.sendPacket(new Presence(Presence.Type.available));
	}

	public synchronized void stop() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/** The message an AC sends its user to be bound without the user's request. */
	public void autobind(String userJid) {
		Message message = new Message(userJid, Message.Type.normal);
		final String payload = "<query xmlns=\"" + AUTOBIND + "\"><verify_code>"
				+ StringUtils.escapeForXML(state.getVerifyCode()) + "</verify_code><device_id>"
				+ StringUtils.escapeForXML(getNode()) + "</device_id></query>";
		message.addExtension(new PacketExtension() {
			public String getElementName() {
				return "query";
			}

			public String getNamespace() {
				return AUTOBIND;
			}

			public String toXML() {
				return payload;
			}
		});
		connection.sendPacket(message);
	}

	private void answerSubscribe(Presence presence) {
		if (presence.getType() == Presence.Type.unsubscribe) {
			state.unbind(StringUtils.parseName(presence.getFrom()));
		}
		if (presence.getType() != Presence.Type.subscribe) {
			return;
		}
		PacketExtension bind = presence.getExtension("igrs", USER_BIND);
		String code = bind == null ? null : childText(bind.toXML(), "verifycode");
		boolean accepted = state.verifyCodeMatches(code);
		if (accepted) {
			state.bind(StringUtils.parseName(presence.getFrom()));
		}
		Presence answer = new Presence(accepted ? Presence.Type.subscribed : Presence.Type.unsubscribed);
		answer.setTo(presence.getFrom());
		connection.sendPacket(answer);
	}

	private void answerCommand(IQ request) {
		String xml = request.getChildElementXML();
		if (xml == null || !COMMAND.equals(rootNamespace(xml))) {
			return;
		}
		String data = childText(xml, "data");
		IQ answer;
		if (data == null) {
			answer = IQ.createErrorResponse(request, new XMPPError(XMPPError.Condition.bad_request));
		} else {
			answer = new CommandIQ(state.handle(data));
			answer.setType(IQ.Type.RESULT);
			answer.setPacketID(request.getPacketID());
			answer.setTo(request.getFrom());
		}
		connection.sendPacket(answer);
	}

	/** Stores the device details in the account's private XML storage and waits for the server. */
	private void publish() throws XMPPException {
		final String details = "<query xmlns=\"jabber:iq:private\"><device xmlns=\"" + DEVICES + "\"><type>" + TYPE
				+ "</type><vendor>" + VENDOR + "</vendor><model>" + StringUtils.escapeForXML(model)
				+ "</model></device></query>";
		IQ set = new IQ() {
			public String getChildElementXML() {
				return details;
			}
		};
		set.setType(IQ.Type.SET);
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(set.getPacketID()));
		connection.sendPacket(set);
		IQ reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (reply == null || reply.getType() != IQ.Type.RESULT) {
			throw new XMPPException("device details not stored: " + (reply == null ? "no reply" : reply.toXML()));
		}
	}

	private static String rootNamespace(String xml) {
		try {
			XmlPullParser parser = parser(xml);
			parser.nextTag();
			return parser.getNamespace();
		} catch (Exception e) {
			return null;
		}
	}

	/** The text of the first element of that name in the XML, or null. */
	static String childText(String xml, String name) {
		try {
			XmlPullParser parser = parser(xml);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && name.equals(parser.getName())) {
					return parser.nextText();
				}
			}
		} catch (Exception e) {
			// not XML: no such element
		}
		return null;
	}

	private static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		return parser;
	}

	/** An ac/command IQ carrying one JSON command or answer in its data element. */
	static class CommandIQ extends IQ {
		private final String data;

		CommandIQ(String data) {
			this.data = data;
		}

		public String getChildElementXML() {
			return "<query xmlns=\"" + COMMAND + "\"><data>" + StringUtils.escapeForXML(data) + "</data></query>";
		}
	}

	/** Reads an ac/command IQ when nothing else in this process does. */
	static class CommandProvider implements IQProvider {
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			String data = null;
			int depth = parser.getDepth();
			for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser
					.next()) {
				if (event == XmlPullParser.START_TAG && "data".equals(parser.getName())) {
					data = parser.nextText();
				}
			}
			return new CommandIQ(data);
		}
	}
}
