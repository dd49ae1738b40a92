package com.beltenor.base.services.tv.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.iqs.ResourceMutltiMediaIQ;
import com.beltenor.base.services.tv.AbstractTvplayer;
import com.beltenor.base.services.tv.ITvPlayer;
import com.beltenor.base.services.tv.PlayException;

public class VideoPlayer extends AbstractTvplayer implements ITvPlayer {

	public VideoPlayer(Context c) {
		super(c);
	}

	@Override
	public void myCallbackNetFunc(ResourceMutltiMediaIQ multiMediaPacket) throws PlayException {
		// An explicit component is tried first, so when that package is installed the action-based
		// targets below are never consulted.
		Intent intentfar = new Intent();
		intentfar.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// NEW_TASK lets the inherited context start an activity even when it is not itself an
		// activity, which Android otherwise rejects.
		intentfar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentfar.setClassName("com.farcore.videoplayer", "com.farcore.videoplayer.playermenu");
		intentfar.putExtra("videoinfo", multiMediaPacket.getGid());
		intentfar.putExtra("delay", multiMediaPacket.getPlayNow());
		// A null result means the class is not installed, and the chain falls through rather than
		// letting startActivity throw ActivityNotFoundException.
		ResolveInfo far = context.getPackageManager().resolveActivity(intentfar, 0);
		if (far != null) {
			context.startActivity(intentfar);
		} else {
			Intent intentbd = new Intent();
			// setFlags replaces all earlier flags, so it runs before the addFlags that follows;
			// SINGLE_TOP reuses a player already on top of the task instead of stacking a second
			// one.
			intentbd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentbd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentbd.setAction("com.beltenor.base.video.player");
			intentbd.putExtra("videoinfo", multiMediaPacket.getGid());
			intentbd.putExtra("delay", multiMediaPacket.getPlayNow());
			ResolveInfo bd = context.getPackageManager().resolveActivity(intentbd, 0);
			if (bd != null) {
				context.startActivity(intentbd);
			} else {
				// The service step reuses intentbd, which still carries its activity flags and the
				// extras already set.
				intentbd.setAction("com.beltenor.base.video.player");
				intentbd.putExtra("videoinfo", multiMediaPacket.getGid());
				intentbd.putExtra("delay", multiMediaPacket.getPlayNow());
				ResolveInfo bdservice = context.getPackageManager().resolveService(intentbd,
						PackageManager.GET_INTENT_FILTERS);
				if (bdservice != null) {
					// Pinning the package from the resolved service turns the implicit intent
					// explicit, which startService requires on newer Android releases.
					intentbd.setPackage(bdservice.serviceInfo.packageName);
					context.startService(intentbd);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The gid doubles as the data URI here, so only a gid written as a URI, such
					// as an http or file path, gives a viewer something to open.
					intent.setDataAndType(Uri.parse(multiMediaPacket.getGid()), "video/*");
					// NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
					if (info != null) {
						context.startActivity(intent);
					}
				}

			}
		}
	}

	/**
	 * Follows the same four-step order as myCallbackNetFunc, but its last option also sets
	 * SINGLE_TOP on the viewer intent.
	 */
	@Override
	public void myCallbackFunc(ResourceMultiMediaPacketExtension resourceMultiMediaPacketExtension)
			throws PlayException {

		Intent intentfar = new Intent();
		intentfar.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentfar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentfar.setClassName("com.farcore.videoplayer", "com.farcore.videoplayer.playermenu");

		intentfar.putExtra("videoinfo", resourceMultiMediaPacketExtension.getGid());
		intentfar.putExtra("delay", resourceMultiMediaPacketExtension.getPlayNow());
		ResolveInfo far = context.getPackageManager().resolveActivity(intentfar, 0);
		if (far != null) {
			context.startActivity(intentfar);
		} else {
			Intent intentbd = new Intent();
			intentbd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentbd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentbd.setAction("com.beltenor.base.video.player");
			intentbd.putExtra("videoinfo", resourceMultiMediaPacketExtension.getGid());
			intentbd.putExtra("delay", resourceMultiMediaPacketExtension.getPlayNow());

			ResolveInfo bd = context.getPackageManager().resolveActivity(intentbd, 0);
			if (bd != null) {
				context.startActivity(intentbd);
			} else {
				// Same reuse of intentbd as in myCallbackNetFunc, so flags and extras carry over
				// to the service call.
				intentbd.setAction("com.beltenor.base.video.player");
				intentbd.putExtra("videoinfo", resourceMultiMediaPacketExtension.getGid());
				intentbd.putExtra("delay", resourceMultiMediaPacketExtension.getPlayNow());
				ResolveInfo bdservice = context.getPackageManager().resolveService(intentbd,
						PackageManager.GET_INTENT_FILTERS);
				if (bdservice != null) {
					intentbd.setPackage(bdservice.serviceInfo.packageName);
					context.startService(intentbd);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Unlike the other entry point, SINGLE_TOP is set here, and setFlags comes
					// before the addFlags calls that extend it.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse(resourceMultiMediaPacketExtension.getGid()), "video/*");
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
					if (info != null) {
						context.startActivity(intent);
					}
				}

			}
		}
	}

}
