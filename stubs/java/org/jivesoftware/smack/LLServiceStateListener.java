/*
 * Stand-in for the link-local (XEP-0174) classes of a modified Smack that no registry serves;
 * written from this program's callers.
 */
package org.jivesoftware.smack;

/**
 * Listener for the state of a link-local service. The callers only pass it around, so it has no
 * members.
 */
public interface LLServiceStateListener {
}
