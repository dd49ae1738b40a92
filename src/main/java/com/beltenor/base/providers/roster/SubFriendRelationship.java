/*
 * Receives friend add and removal events as presence packets; one add variant also takes an
 * Android Context.
 */
package com.beltenor.base.providers.roster;

import android.content.Context;

import org.jivesoftware.smack.packet.Presence;

public interface SubFriendRelationship {
 
	public void notifyAddSubscribeMsg(Context context,Presence presence);
	public void notifyAddSubscribeMsg(Presence presence);
	public void notifyUnsubscribeMsg(Presence presence);
}
