/*
 * Callback for presence changes; IgrsDeviceImpl uses it to report device status.
 */
package com.beltenor.base.android.factory;

import org.jivesoftware.smack.packet.Presence;

public interface IgrsPresenceListener {
	public void processPresence(String id,Presence.Type type);
}
