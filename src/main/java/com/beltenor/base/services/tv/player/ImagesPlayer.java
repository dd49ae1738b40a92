package com.beltenor.base.services.tv.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.iqs.ResourceMutltiMediaIQ;
import com.beltenor.base.services.tv.AbstractTvplayer;
import com.beltenor.base.services.tv.ITvPlayer;
import com.beltenor.base.services.tv.PlayException;

/**
 * @describe ImagesPlayer
 */
public class ImagesPlayer extends AbstractTvplayer  implements ITvPlayer {

	private TaskEngine taskEngine = TaskEngine.getInstance(); // 初始化线程池

	public ImagesPlayer(Context context){
		super(context);
	}
	
	@Override
	public void myCallbackNetFunc(ResourceMutltiMediaIQ multiMediaPacket)throws PlayException {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This targets an explicit component, so resolveActivity returns null when no such
		// activity exists, and control moves to the next stage.
		intent.setClassName("com.hisense.CustomGallery",
				"com.hisense.CustomGallery.CustomGalleryActivity");
		// The gallery activity reads the gid as "playurl", while the later picture-player stages
		// read it as "picinfo"; all of them pass getPlayNow as "delay".
		intent.putExtra("playurl", multiMediaPacket.getGid());
		intent.putExtra("delay", multiMediaPacket.getPlayNow());
		ResolveInfo ri = context.getPackageManager().resolveActivity(intent,
				0);
		if (ri != null) {
			context.startActivity(intent);
		}else{
			Intent intentBrowser = new Intent();
			intentBrowser.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentBrowser.setAction("com.beltenor.base.picture.player");
			intentBrowser.putExtra("picinfo", multiMediaPacket.getGid());
			intentBrowser.putExtra("delay", multiMediaPacket.getPlayNow());
			// These lookups use flags 0, since only whether a match exists is used.
			ri = context.getPackageManager().resolveActivity(intentBrowser,
					0);
			if (ri != null) {
				context.startActivity(intentBrowser);
			}else{
				Intent ser = new Intent();
				ser.putExtra("picinfo", multiMediaPacket.getGid());
				ser.putExtra("delay", multiMediaPacket.getPlayNow());
				ser.setAction("com.beltenor.base.picture.player");
				ri = context.getPackageManager().resolveService(ser,
						PackageManager.GET_INTENT_FILTERS);
				if (ri != null) {
					// Pinning the resolved package makes the service intent explicit, which
					// startService requires on newer Android versions.
					ser.setPackage(ri.serviceInfo.packageName);
					context.startService(ser);
				}else{
					Intent tempIntent = new Intent(Intent.ACTION_VIEW);
					tempIntent.setDataAndType(Uri.parse(multiMediaPacket.getGid()), "image/*");
					tempIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					tempIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ri = context.getPackageManager().resolveActivity(tempIntent,
							0);
					if (ri != null) {
						context.startActivity(tempIntent);
					}
				}
			}
		}
	}

	/**
	 * Same four-stage chain as myCallbackNetFunc, reading the gid and getPlayNow from the packet
	 * extension instead of the IQ.
	 */
	@Override
	public void myCallbackFunc(ResourceMultiMediaPacketExtension multiMediaPacket)throws PlayException {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName("com.hisense.CustomGallery",
				"com.hisense.CustomGallery.CustomGalleryActivity");
		intent.putExtra("playurl", multiMediaPacket.getGid());
		intent.putExtra("delay", multiMediaPacket.getPlayNow());
		ResolveInfo ri = context.getPackageManager().resolveActivity(intent,
				0);
		if (ri != null) {
			context.startActivity(intent);
		}else{
			Intent intentBrowser = new Intent();
			intentBrowser.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentBrowser.setAction("com.beltenor.base.picture.player");
			intentBrowser.putExtra("picinfo", multiMediaPacket.getGid());
			intentBrowser.putExtra("delay", multiMediaPacket.getPlayNow());
			ri = context.getPackageManager().resolveActivity(intentBrowser,
					0);
			if (ri != null) {
				context.startActivity(intentBrowser);
			}else{
				Intent ser = new Intent();
				ser.setAction("com.beltenor.base.picture.player");
				ser.putExtra("picinfo", multiMediaPacket.getGid());
				ser.putExtra("delay", multiMediaPacket.getPlayNow());
				ri = context.getPackageManager().resolveService(ser,
						PackageManager.GET_INTENT_FILTERS);
				if (ri != null) {
					ser.setPackage(ri.serviceInfo.packageName);
					context.startService(ser);
				}else{
					Intent tempIntent = new Intent(Intent.ACTION_VIEW);
					tempIntent.setDataAndType(Uri.parse(multiMediaPacket.getGid()), "image/*");
					tempIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					tempIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ri = context.getPackageManager().resolveActivity(tempIntent,
							0);
					if (ri != null) {
						context.startActivity(tempIntent);
					}
				}
			}
		}
	}

}
