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

public class MusicPlayer extends AbstractTvplayer implements ITvPlayer {

	public MusicPlayer(Context c) {
		super(c);
	}

	@Override
	public void myCallbackNetFunc(ResourceMutltiMediaIQ multiMediaPacket) throws PlayException {
		Intent intentmusic = new Intent();
		// NEW_TASK is required because the inherited context may not be an activity.
		intentmusic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intentmusic.setClassName("com.android.hisense.music", "com.android.hisense.music.MediaPlaybackActivity");
		intentmusic.putExtra("musicinfo", multiMediaPacket.getGid());
		intentmusic.putExtra("delay", multiMediaPacket.getPlayNow());
		// resolveActivity returns null when no installed activity matches, so checking first
		// avoids ActivityNotFoundException from startActivity.
		ResolveInfo music = context.getPackageManager().resolveActivity(intentmusic, 0);

		if (music != null) {
			context.startActivity(intentmusic);
		} else {
			Intent intentbd = new Intent();
			// setFlags clears any earlier flags, so it has to precede addFlags; SINGLE_TOP hands
			// this intent to a matching player already on top of the task.
			intentbd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentbd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentbd.setAction("com.beltenor.base.music.player");
			intentbd.putExtra("musicinfo", multiMediaPacket.getGid());
			intentbd.putExtra("delay", multiMediaPacket.getPlayNow());
			ResolveInfo bd = context.getPackageManager().resolveActivity(intentbd, 0);
			if (bd != null) {
				context.startActivity(intentbd);
			} else {
				intentbd.setAction("com.beltenor.base.music.player");
				intentbd.putExtra("musicinfo", multiMediaPacket.getGid());
				intentbd.putExtra("delay", multiMediaPacket.getPlayNow());
				// This step reuses intentbd with its activity flags and extras already set.
				ResolveInfo bdservice = context.getPackageManager().resolveService(intentbd,
						PackageManager.GET_INTENT_FILTERS);
				if (bdservice != null) {
					// Setting the resolved package makes the intent explicit, which startService
					// requires on newer Android releases.
					intentbd.setPackage(bdservice.serviceInfo.packageName);
					context.startService(intentbd);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The gid itself becomes the data URI; CLEAR_TOP finishes any activities above
					// an existing instance of the chosen viewer.
					intent.setDataAndType(Uri.parse(multiMediaPacket.getGid()), "audio/*");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
					if (info != null) {
						context.startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	public void myCallbackFunc(ResourceMultiMediaPacketExtension resourceMultiMediaPacketExtension)
			throws PlayException {

		Intent intentmusic = new Intent();
		intentmusic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intentmusic.setClassName("com.android.hisense.music", "com.android.hisense.music.MediaPlaybackActivity");

		intentmusic.putExtra("musicinfo", resourceMultiMediaPacketExtension.getGid());
		intentmusic.putExtra("delay", resourceMultiMediaPacketExtension.getPlayNow());
		ResolveInfo music = context.getPackageManager().resolveActivity(intentmusic, 0);
		if (music != null) {
			context.startActivity(intentmusic);
		} else {
			Intent intentbd = new Intent();
			intentbd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentbd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentbd.setAction("com.beltenor.base.music.player");
			intentbd.putExtra("musicinfo", resourceMultiMediaPacketExtension.getGid());
			intentbd.putExtra("delay", resourceMultiMediaPacketExtension.getPlayNow());

			ResolveInfo bd = context.getPackageManager().resolveActivity(intentbd, 0);
			if (bd != null) {
				context.startActivity(intentbd);
			} else {
				// Unlike myCallbackNetFunc, the service step builds a fresh intent carrying no
				// activity flags.
				Intent bdMusic = new Intent();
				bdMusic.setAction("com.beltenor.base.music.player");
				bdMusic.putExtra("musicinfo", resourceMultiMediaPacketExtension.getGid());
				bdMusic.putExtra("delay", resourceMultiMediaPacketExtension.getPlayNow());
				ResolveInfo bdservice = context.getPackageManager().resolveService(bdMusic,
						PackageManager.GET_INTENT_FILTERS);
				if (bdservice != null) {
					bdMusic.setPackage(bdservice.serviceInfo.packageName);
					context.startService(bdMusic);
				} else {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse(resourceMultiMediaPacketExtension.getGid()), "audio/*");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
					if (info != null) {
						context.startActivity(intent);
					}
				}
			}
		}
	}

}
