/*
 * Sends the gid as the "videoinfo" extra to the activity resolved for the
 * "android.intent.action.qypad.player" action, and does nothing when none resolves. The two entry
 * points differ only in whether the gid comes from a ResourceMutltiMediaIQ or a
 * ResourceMultiMediaPacketExtension.
 */
package com.beltenor.base.services.tv.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.iqs.ResourceMutltiMediaIQ;
import com.beltenor.base.services.tv.AbstractTvplayer;
import com.beltenor.base.services.tv.ITvPlayer;
import com.beltenor.base.services.tv.PlayException;

public class QiyiPlayer extends AbstractTvplayer implements ITvPlayer {

	public QiyiPlayer(Context context) {
		super(context);
	}

	@Override
	public void myCallbackNetFunc(ResourceMutltiMediaIQ multiMediaPacket) throws PlayException {
		Intent intentqyVideo = new Intent("android.intent.action.qypad.player");
		intentqyVideo.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentqyVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// CLEAR_WHEN_TASK_RESET marks the player for removal from its task when that task is next
		// reset, for example on relaunch from the launcher.
		intentqyVideo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intentqyVideo.putExtra("videoinfo", multiMediaPacket.getGid());

		// A null result skips the launch instead of letting startActivity throw
		// ActivityNotFoundException.
		ResolveInfo info = context.getPackageManager().resolveActivity(intentqyVideo, 0);
		if (info != null) {
			context.startActivity(intentqyVideo);
		}

	}

	@Override
	public void myCallbackFunc(ResourceMultiMediaPacketExtension resourceMultiMediaPacketExtension)
			throws PlayException {
		Intent intentqyVideo = new Intent("android.intent.action.qypad.player");
		intentqyVideo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intentqyVideo.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentqyVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentqyVideo.putExtra("videoinfo", resourceMultiMediaPacketExtension.getGid());
		// Same resolution check as myCallbackNetFunc.
		ResolveInfo info = context.getPackageManager().resolveActivity(intentqyVideo, 0);
		if (info != null) {
			context.startActivity(intentqyVideo);
		}
	}

}
