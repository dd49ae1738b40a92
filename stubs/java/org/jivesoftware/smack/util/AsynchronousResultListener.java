/*
 * Stand-in for the link-local (XEP-0174) classes of a modified Smack that no registry serves;
 * written from this program's callers.
 */
package org.jivesoftware.smack.util;

/**
 * Hears the result of an operation that ends later: 2000 for success, any other code for failure.
 */
public interface AsynchronousResultListener {

	void back(int resultCode);
}
