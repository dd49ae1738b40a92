/*
 * Launches a video player activity by action for both message types, passing the gid as
 * "videoinfo". The activity is resolved first and started only when one matches. With no matching
 * activity, the call does nothing and throws nothing.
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

/**
 * @describe LeshiPadProject
 */
public class LeshiPadPlayer extends AbstractTvplayer implements ITvPlayer{
	public LeshiPadPlayer(Context context){
		super(context);
	}
	
	@Override
	public void myCallbackNetFunc(ResourceMutltiMediaIQ multiMediaPacket)throws PlayException {
		Intent intent = new Intent("android.intent.action.letv.play.MAIN");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(0x00080000);
		intent.putExtra("videoinfo", multiMediaPacket.getGid());
		// resolveActivity with flags 0 serves only to test that some activity handles this intent
		// before it is started.
		ResolveInfo ri = context.getPackageManager().resolveActivity(intent,
				0);
		if (ri != null) {
			context.startActivity(intent);
		}
		
	}

	/**
	 * Same steps as myCallbackNetFunc, for the packet-extension form of the message.
	 */
	@Override
	public void myCallbackFunc(ResourceMultiMediaPacketExtension multiMediaPacket)throws PlayException {
		Intent intent = new Intent("android.intent.action.letv.play.MAIN");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(0x00080000);
		intent.putExtra("videoinfo", multiMediaPacket.getGid());
		ResolveInfo ri = context.getPackageManager().resolveActivity(intent,
				0);
		if (ri != null) {
			context.startActivity(intent);
		}
		
	}

}
