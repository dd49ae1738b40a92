/*
 * Stand-in for the link-local (XEP-0174) classes of a modified Smack that no registry serves;
 * written from this program's callers.
 */
package org.jivesoftware.smack;

import com.beltenor.base.services.lantransfer.NetWorkConnectingException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.packet.Message;

/**
 * A chat with one link-local peer: chat-type messages over the peer's stream.
 */
public class LLChat {

	private final LLService service;

	private final String serviceName;

	private final Set<LLMessageListener> listeners = new CopyOnWriteArraySet<LLMessageListener>();

	LLChat(LLService service, String serviceName) {
		this.service = service;
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void sendMessage(String text) throws XMPPException {
		Message message = new Message(serviceName, Message.Type.chat);
		message.setBody(text);
		try {
			service.sendPacket(message);
		} catch (NetWorkConnectingException e) {
			throw new XMPPException(e);
		}
	}

	public void addMessageListener(LLMessageListener listener) {
		listeners.add(listener);
	}

	void deliver(Message message) {
		for (LLMessageListener listener : listeners) {
			listener.processMessage(this, message);
		}
	}
}
