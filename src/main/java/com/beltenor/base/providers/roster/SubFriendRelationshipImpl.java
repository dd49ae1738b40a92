/*
 * Posts a status bar notification for an incoming friend request. Tapping it opens
 * ValidateFriendActivity with the sender's full ID, the packet ID, and a description built from
 * IgrsUtil.getUserIdByFullID of the sender. Only the Context variant does anything. The two
 * single-argument callbacks, which PresenceProcessPacketListener calls, have empty bodies.
 */
package com.beltenor.base.providers.roster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import com.beltenor.base.R;
import com.beltenor.base.acitvities.ValidateFriendActivity;
import com.beltenor.base.android.util.IgrsUtil;

import java.util.Random;

import org.jivesoftware.smack.packet.Presence;

public class SubFriendRelationshipImpl implements SubFriendRelationship {

	@Override
	public void notifyAddSubscribeMsg(Context context,Presence presence) {
		/**
		 * 弹出是否同意加好友的消息
		 */
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Resources res=context.getResources();
		Notification notification = new Notification(R.drawable.stat_notify_chat,
				res.getString(R.string.sb_txt_title), System.currentTimeMillis());
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.title);
		contentView.setImageViewResource(R.id.igrsLogo, R.drawable.stat_notify_chat);
		contentView.setTextViewText(R.id.userinfo, res.getString(R.string.notifyAddFriends));
		notification.contentView = contentView;

		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.stat_notify_chat;
		// 点击该消息后需要跳转的页面
		Intent notificationIntent = new Intent(context, ValidateFriendActivity.class);
		// The extra keys desc, fromID and packetID must match the names the receiving activity
		// reads.
		notificationIntent.putExtra("desc",
				IgrsUtil.getUserIdByFullID(presence.getFrom()) + res.getString(R.string.notifyISAddFriends));
		notificationIntent.putExtra("fromID", presence.getFrom());
		notificationIntent.putExtra("packetID", presence.getPacketID());

		// Its own request code, or a later request's notification would reuse this one's extras.
		int id = new Random().nextInt();
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, 0);

		notification.defaults |= Notification.DEFAULT_SOUND;

		notification.contentIntent = contentIntent;

		// If setLatestEventInfo throws, the error is printed and the notification is still posted.
		try {
			notification.setLatestEventInfo(context, res.getString(R.string.notifyAddFriends),
					IgrsUtil.getUserIdByFullID(presence.getFrom()) + res.getString(R.string.notifyISAddFriends),
					contentIntent);

		} catch (Exception error) {
			error.printStackTrace();
		}

		nm.notify(id, notification);
	
	}
	/**
	 * Empty, so presences delivered through this overload produce no notification.
	 */
	@Override
	public void notifyAddSubscribeMsg(Presence response) {
		
		
	}
	@Override
	public void notifyUnsubscribeMsg(Presence response) {
		
		
	}

}
