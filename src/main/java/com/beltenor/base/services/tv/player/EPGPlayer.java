/*
 * Forwards a media message's gid to a service under the "epgInfo" extra, and both callbacks do the
 * same thing for the two message types. The service is resolved first and, when found, started
 * with its package pinned so the intent is explicit. When nothing resolves, no service starts, yet
 * the log line is still written.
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
 * @describe EPGPlayer
 */
public class EPGPlayer extends AbstractTvplayer implements ITvPlayer {

	public EPGPlayer(Context context){
		super(context);
	}
	
	@Override
	public void myCallbackNetFunc(ResourceMutltiMediaIQ multiMediaPacket)throws PlayException {
		
		Intent intent = new Intent("com.beltenor.base.EPGTV.player");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("epgInfo", multiMediaPacket.getGid());
		ResolveInfo ri = context.getPackageManager().resolveService(intent,
				PackageManager.GET_INTENT_FILTERS);
		if (ri != null) {
			intent.setPackage(ri.serviceInfo.packageName);
			context.startService(intent);
		}
		// Logs even when no service resolved, so this line does not confirm that a service
		// started.
		Log.i("EPGPlayer", "lan start activtity:" + intent.getStringExtra("epgInfo"));
	}

	/**
	 * Same steps as myCallbackNetFunc, for the packet-extension form of the message.
	 */
	@Override
	public void myCallbackFunc(ResourceMultiMediaPacketExtension multiMediaPacket) throws PlayException {
		
		Intent intent = new Intent("com.beltenor.base.EPGTV.player");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("epgInfo", multiMediaPacket.getGid());
		ResolveInfo ri = context.getPackageManager().resolveService(intent,
				PackageManager.GET_INTENT_FILTERS);
		if (ri != null) {
			intent.setPackage(ri.serviceInfo.packageName);
			context.startService(intent);
		}
		Log.i("EPGPlayer", "lan start activtity:" + intent.getStringExtra("epgInfo"));
	}

}
