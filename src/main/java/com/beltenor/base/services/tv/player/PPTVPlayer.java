/*
 * Both entry points build the same action intent from the gid and differ only in whether it comes
 * from a ResourceMutltiMediaIQ or a ResourceMultiMediaPacketExtension.
 */
package com.beltenor.base.services.tv.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.iqs.ResourceMutltiMediaIQ;
import com.beltenor.base.services.tv.AbstractTvplayer;
import com.beltenor.base.services.tv.ITvPlayer;
import com.beltenor.base.services.tv.PlayException;

/**
 * Passes the gid as the "videoinfo" extra to the activity for the "com.beltenor.base.PPTV.player"
 * action. There is no fallback: if nothing resolves, the call does nothing.
 */
public class PPTVPlayer extends AbstractTvplayer implements ITvPlayer {
	public PPTVPlayer(Context context) {
		super(context);
	}

	@Override
	public void myCallbackNetFunc(ResourceMutltiMediaIQ multiMediaPacket) throws PlayException {
		// The action string also serves as the log tag below.
		Intent i = new Intent("com.beltenor.base.PPTV.player");
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("videoinfo", multiMediaPacket.getGid());
		// GET_INTENT_FILTERS only adds filter details to the returned info; the null check alone
		// decides whether startActivity runs, so an unresolved action never throws
		// ActivityNotFoundException.
		ResolveInfo info = context.getPackageManager().resolveActivity(i, PackageManager.GET_INTENT_FILTERS);
		if (info != null) {
			context.startActivity(i);
			// The log reads the gid back from the intent and runs only after startActivity has
			// returned without throwing.
			Log.i("com.beltenor.base.PPTV.player", "start activtity:" + i.getStringExtra("videoinfo"));
		}
	}

	@Override
	public void myCallbackFunc(ResourceMultiMediaPacketExtension resourceMultiMediaPacketExtension)
			throws PlayException {
		Intent i = new Intent("com.beltenor.base.PPTV.player");
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("videoinfo", resourceMultiMediaPacketExtension.getGid());
		// Same resolution rule as above: the activity starts only when the action resolves.
		ResolveInfo info = context.getPackageManager().resolveActivity(i, PackageManager.GET_INTENT_FILTERS);
		if (info != null) {
			context.startActivity(i);
			Log.i("com.beltenor.base.PPTV.player", "start activtity:" + i.getStringExtra("videoinfo"));
		}
	}
}
