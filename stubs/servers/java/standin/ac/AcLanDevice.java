/*
 * Stand-in for an air conditioner on the LAN, as the base service meets it over link-local XMPP:
 * it announces an airCondition presence named after its device id through the link-local classes
 * (stubs/java JmDNSService) on an address of its own, answers ac/command/request messages from its
 * AcState with ac/command/response (a verify-code change with ac/command/ack, result 200 when the
 * old code matched, else 401), and can tell a peer lan_notify_offline.
 */
package standin.ac;

import java.net.InetAddress;

import org.jivesoftware.smack.JmDNSService;
import org.jivesoftware.smack.LLPresence;
import org.jivesoftware.smack.LLService;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.AsynchronousResultListener;
import org.jivesoftware.smack.util.StringUtils;

public class AcLanDevice {

	public static final String TYPE = "airCondition";
	public static final String NICK = "hisense_ac";

	private static final String REQUEST = "http://www.igrs.org/ac/command/request";
	private static final String RESPONSE = "http://www.igrs.org/ac/command/response";
	private static final String ACK = "http://www.igrs.org/ac/command/ack";
	private static final String OFFLINE = "http://www.igrs.org/lan_notify_offline";

	private final AcState state;
	private final InetAddress address;
	private LLService service;

	public AcLanDevice(AcState state, InetAddress address) {
		this.state = state;
		this.address = address;
	}

	/** The link-local address of the AC: its device id. */
	public String getServiceName() {
		return state.getDeviceId();
	}

	/** Announces the AC and accepts the peers' streams on its address. */
	public synchronized void start() throws XMPPException {
		LLPresence presence = new LLPresence(getServiceName());
		presence.setNick(NICK);
		presence.setType(TYPE);
		presence.setNode("http://www.hisense.com/ac");
		service = JmDNSService.create(presence, address, "ac-" + getServiceName());
		service.addLLPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				if (packet instanceof Message) {
					answer((Message) packet);
				}
			}
		});
		service.init(address, new AsynchronousResultListener() {
			public void back(int resultCode) {
				// accepting stopped: nothing to do for a stand-in
			}
		});
	}

	/** Says goodbye on mDNS and closes the streams. */
	public synchronized void stop() {
		if (service != null) {
			service.makeUnavailable();
			service.close();
			service = null;
		}
	}

	/** The message a device sends a peer before it leaves. */
	public void notifyOffline(String peer) throws Exception {
		Message message = new Message(peer, Message.Type.normal);
		message.setFrom(getServiceName());
		message.addExtension(extension(OFFLINE, ""));
		service.sendPacket(message);
	}

	private void answer(Message request) {
		PacketExtension command = request.getExtension("query", REQUEST);
		if (command == null) {
			return;
		}
		String commandXml = "<command_type>" + escape(value(command, "command_type")) + "</command_type><command_id>"
				+ escape(value(command, "command_id")) + "</command_id>";
		String data = value(command, "data");
		String newCode = value(command, "new_verify_code");
		PacketExtension reply;
		if (newCode != null) {
			String result = state.changeVerifyCode(value(command, "old_verify_code"), newCode) ? "200" : "401";
			reply = extension(ACK, commandXml + "<result>" + result + "</result>");
		} else if (data != null) {
			reply = extension(RESPONSE, commandXml + "<data>" + escape(state.handle(data)) + "</data>");
		} else {
			return;
		}
		Message answer = new Message(request.getFrom(), Message.Type.normal);
		answer.setPacketID(request.getPacketID());
		answer.setFrom(getServiceName());
		answer.addExtension(reply);
		try {
			service.sendPacket(answer);
		} catch (Exception e) {
			// the peer is gone: no answer
		}
	}

	private static String value(PacketExtension extension, String name) {
		if (extension instanceof DefaultPacketExtension) {
			return ((DefaultPacketExtension) extension).getValue(name);
		}
		return AcWanDevice.childText(extension.toXML(), name);
	}

	private static String escape(String text) {
		return text == null ? "" : StringUtils.escapeForXML(text);
	}

	private static PacketExtension extension(final String namespace, final String payload) {
		return new PacketExtension() {
			public String getElementName() {
				return "query";
			}

			public String getNamespace() {
				return namespace;
			}

			public String toXML() {
				return "<query xmlns=\"" + namespace + "\">" + payload + "</query>";
			}
		};
	}
}
