/*
 * Turns an incoming media message into a launch of an external player, passing the message's gid
 * as the "videoinfo" extra. Both callbacks walk a chain of fallbacks and check with the
 * PackageManager before each launch, so a component is started only when one resolves. The chain
 * tries a player activity or service first, then a login activity that receives the gid under
 * "PosProfile". If no stage resolves, the call returns quietly without throwing PlayException.
 */
package com.beltenor.base.services.tv.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.iqs.ResourceMutltiMediaIQ;
import com.beltenor.base.services.tv.AbstractTvplayer;
import com.beltenor.base.services.tv.ITvPlayer;
import com.beltenor.base.services.tv.PlayException;

/**
 * @describe BestvPlayerProject
 */
public class BestVPlayer extends AbstractTvplayer implements ITvPlayer {
	public BestVPlayer(Context context){
		super(context);
	}

	/**
	 * Local-message path: tries the player action as an activity, then as a service, then the
	 * login activity, and starts only the first stage that resolves.
	 */
	@Override
	public void myCallbackFunc(ResourceMultiMediaPacketExtension multiMediaPacket)throws PlayException {
		Intent intent = new Intent("com.beltenor.base.bestTV.player");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("videoinfo", multiMediaPacket.getGid());
		// Resolving first avoids the ActivityNotFoundException that startActivity throws when no
		// activity matches.
		ResolveInfo ri = context.getPackageManager().resolveActivity(intent, PackageManager.GET_INTENT_FILTERS);
		if (ri != null) {
			context.startActivity(intent);
			Log.i("BestVPlayer", "lan start activtity:" + intent.getStringExtra("videoinfo"));
		} else {
			// Second stage uses the same action and extra, resolved as a service this time.
			Intent serviceIntent = new Intent("com.beltenor.base.bestTV.player");
			serviceIntent.putExtra("videoinfo", multiMediaPacket.getGid());
			ResolveInfo ri2 = context.getPackageManager().resolveService(serviceIntent, PackageManager.GET_INTENT_FILTERS);
			if (ri2 != null) {
				// Pinning the resolved package makes the intent explicit, and startService rejects
				// implicit intents on newer Android versions.
				serviceIntent.setPackage(ri2.serviceInfo.packageName);
				context.startService(serviceIntent);
				Log.i("BestVPlayer", "lan start activtity:" + intent.getStringExtra("videoinfo"));
			}else{// 打开agent
				// The last stage sends the login activity the gid in a Bundle under "PosProfile"
				// instead of "videoinfo".
				Intent intent2 = new Intent();
				intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.setAction("android.intent.action.bestv.ott.login");
				Bundle b = new Bundle();
				b.putString("PosProfile", multiMediaPacket.getGid());
				intent2.putExtras(b);
				ResolveInfo ri3 = context.getPackageManager().resolveActivity(intent2, PackageManager.GET_INTENT_FILTERS);
				if(ri3 != null){
					context.startActivity(intent2);
					Log.i("BestVPlayer", " lan start activtity:" + multiMediaPacket.getGid());
				}
			}
		}
	}

	/**
	 * Network-IQ path: unlike myCallbackFunc, it resolves the player action as a service from the
	 * start. It then repeats that service lookup with a flag-free intent, and finally falls back
	 * to the same login activity.
	 */
	@Override
	public void myCallbackNetFunc(ResourceMutltiMediaIQ multiMediaPacket)throws PlayException {
		Intent intent = new Intent("com.beltenor.base.bestTV.player");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("videoinfo", multiMediaPacket.getGid());
		ResolveInfo ri = context.getPackageManager().resolveService(intent, PackageManager.GET_INTENT_FILTERS);
		if (ri != null) {
			intent.setPackage(ri.serviceInfo.packageName);
			context.startService(intent);
		} else {
			Intent serviceIntent = new Intent("com.beltenor.base.bestTV.player");
			serviceIntent.putExtra("videoinfo", multiMediaPacket.getGid());
			ResolveInfo ri2 = context.getPackageManager().resolveService(serviceIntent, PackageManager.GET_INTENT_FILTERS);
			if (ri2 != null) {
				serviceIntent.setPackage(ri2.serviceInfo.packageName);
				context.startService(serviceIntent);
				Log.i("BestVPlayer invoke wlan start:", "start activtity:" + multiMediaPacket.getGid());
			}else{// 打开agent
				Intent intent2 = new Intent();
				intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.setAction("android.intent.action.bestv.ott.login");
				Bundle b = new Bundle();
				b.putString("PosProfile", multiMediaPacket.getGid());
				intent2.putExtras(b);
				ResolveInfo ri3 = context.getPackageManager().resolveActivity(intent2, PackageManager.GET_INTENT_FILTERS);
				if(ri3 != null){
					context.startActivity(intent2);
					Log.i("BestVPlayer invoke wlan start:", "start activtity:" + multiMediaPacket.getGid());
				}
			}
		}
	}
	
}
