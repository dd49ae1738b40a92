/*
 * Starts the file-player activity by action for both message types, passing the gid as "fileinfo"
 * and the value of getPlayNow as "delay".
 */
package com.beltenor.base.services.tv.player;

import android.content.Context;
import android.content.Intent;

import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.iqs.ResourceMutltiMediaIQ;
import com.beltenor.base.services.tv.AbstractTvplayer;
import com.beltenor.base.services.tv.ITvPlayer;
import com.beltenor.base.services.tv.PlayException;

/**
 * @describe FilePlayer
 */
public class FilePlayer extends AbstractTvplayer implements ITvPlayer {
	
	public FilePlayer(Context context){
		super(context);
	}
	
	@Override
	public void myCallbackFunc(ResourceMultiMediaPacketExtension multiMediaPacket) throws PlayException {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("com.beltenor.base.file.player");
		intent.putExtra("fileinfo", multiMediaPacket.getGid());
		intent.putExtra("delay", multiMediaPacket.getPlayNow());
		// No resolve check comes before this call. With no matching activity, startActivity throws
		// ActivityNotFoundException, which is unchecked and is not a PlayException.
		context.startActivity(intent);
	}

	/**
	 * Identical to myCallbackFunc apart from the message type it reads.
	 */
	@Override
	public void myCallbackNetFunc(ResourceMutltiMediaIQ multiMediaPacket)
			throws PlayException {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("com.beltenor.base.file.player");
		intent.putExtra("fileinfo", multiMediaPacket.getGid());
		intent.putExtra("delay", multiMediaPacket.getPlayNow());
		context.startActivity(intent);
	}

}
