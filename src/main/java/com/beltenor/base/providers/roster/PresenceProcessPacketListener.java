/*
 * Handles incoming subscribe and unsubscribe presences and relays them to registered
 * SubFriendRelationship listeners. Both branches act only while this instance's subscription mode
 * is manual. A subscribe builds a subscribed presence addressed to the sender. An unsubscribe
 * builds an unsubscribed presence, which is also sent over the connection when one is set.
 */
package com.beltenor.base.providers.roster;

import com.beltenor.base.protocol.IQImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class PresenceProcessPacketListener implements PacketListener {

	private Connection connection;
	/**
	 * Taken from the static default, manual, when each listener is built, and not reassigned in
	 * this class.
	 */
	private Roster.SubscriptionMode subscriptionMode = getDefaultSubscriptionMode();
	private static Roster.SubscriptionMode defaultSubscriptionMode = Roster.SubscriptionMode.manual;
	/**
	 * 预添加好友通知
	 */
	private List<SubFriendRelationship> preFriendsJoinListener=new CopyOnWriteArrayList<SubFriendRelationship>();
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void processPacket(Packet packet) {
		// The cast requires that only Presence packets reach this listener; any other packet type
		// throws ClassCastException.
		Presence presence = (Presence) packet;
		if (presence.getType() == Presence.Type.subscribe) {

			if (subscriptionMode == Roster.SubscriptionMode.manual) {
				Presence response = new Presence(Presence.Type.subscribed);
				response.setTo(presence.getFrom());

				String partner = packet.getFrom();
				String msg = ((Presence) packet).getStatus();
				IQImpl subFriendsRequest = new IQImpl("subscribe",
						"http://www.igrs.org/spec2.0/basic#SUBSRIBE", "<parter>" + partner + "</parter><status>" + msg + "</status>") {
				};
				subFriendsRequest.setType(IQ.Type.RESULT);

				notifyAllPreFriendsJoinListener(response,true);

			}
		} else if (presence.getType() == Presence.Type.unsubscribe) {

			if (subscriptionMode == Roster.SubscriptionMode.manual) {
				Presence response = new Presence(
						Presence.Type.unsubscribed);
				response.setTo(presence.getFrom());
				// Without a connection the unsubscribed reply is not sent, but listeners are still
				// notified.
				if (connection != null) {
					connection.sendPacket(response);
				}
				notifyAllPreFriendsJoinListener(response,false);

			}
		}
 

	
	
	}

	public static Roster.SubscriptionMode getDefaultSubscriptionMode() {
		return defaultSubscriptionMode;
	}

	public void addPreFriendsJoinListener(SubFriendRelationship subFriendRelationship){
		preFriendsJoinListener.add(subFriendRelationship);
	}
	public void removePreFriendsJoinListener(SubFriendRelationship subFriendRelationship){
		preFriendsJoinListener.remove(subFriendRelationship);
	}
	/**
	 * true calls notifyAddSubscribeMsg and false calls notifyUnsubscribeMsg on each listener, in
	 * registration order.
	 */
	private void notifyAllPreFriendsJoinListener(Presence response,boolean joinOrLeft){
		for(SubFriendRelationship subFriendRelationship:preFriendsJoinListener){
			if (joinOrLeft) {
				subFriendRelationship.notifyAddSubscribeMsg(response);
			}else{
				subFriendRelationship.notifyUnsubscribeMsg(response);
			}
		}
	}
}
