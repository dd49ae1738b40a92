/*
 * Stand-in for the link-local (XEP-0174) classes of a modified Smack that no registry serves;
 * written from this program's callers.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

/**
 * Hears the chat messages a peer sends in one link-local chat.
 */
public interface LLMessageListener {

	void processMessage(LLChat chat, Message message);
}
