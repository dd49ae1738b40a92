/*
 * Stand-in for the link-local (XEP-0174) classes of a modified Smack that no registry serves;
 * written from this program's callers.
 */
package org.jivesoftware.smack;

/**
 * Hears each new link-local chat, started here or by a peer.
 */
public interface LLChatListener {

	void newChat(LLChat chat);
}
