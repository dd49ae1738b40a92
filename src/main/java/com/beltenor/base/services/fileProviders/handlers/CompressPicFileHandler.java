/*
 * Serves thumbnails for media on shared storage. A request path ending in /image_tbigrs,
 * /video_tbigrs or /music_tbigrs names a media file under rootDir, and getAccessFile looks that
 * file up in the Android MediaStore. It returns the stored image or video thumbnail, or the album
 * art for audio. nextRouterFilter forwards paths without "_tbigrs" upstream so a later handler can
 * serve them. The base class streams the returned file, and a null result becomes a 403.
 */
package com.beltenor.base.services.fileProviders.handlers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.TaskEngine;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;

public class CompressPicFileHandler extends BasicAccessHttpHandler {

	private TaskEngine taskEngine = TaskEngine.getInstance();

	private Context iContext;

	/**
	 * 图片缩略图外部请求绑定
	 * 
	 * @param rootDir
	 */
	public CompressPicFileHandler(String rootDir) {
		super(rootDir);
		// The Context comes from ProviderRemoteService, and every ContentResolver query below
		// needs it.
		iContext = ProviderRemoteService.getAroundApplicatinContext();
	}

	@Override
	protected File getAccessFile(String getFileName) {
		// The trailing slash is dropped so that the root and the request path, which begins with a
		// slash, join without a doubled separator.
		String nDocRoot = rootDir;
		if (rootDir.endsWith("/")) {
			nDocRoot = rootDir.substring(0, rootDir.length() - 1);
		}

		if (getFileName.endsWith("/image_tbigrs")) {
			// String.replace removes every occurrence of the marker, not only the suffix. With
			// rootDir "/sdcard/" and path "/DCIM/a.jpg/image_tbigrs", name becomes "/DCIM/a.jpg"
			// and the pattern becomes "/sdcard/DCIM/a.jpg%".
			String name = getFileName.replace("/image_tbigrs", "");
			if (name.endsWith("/")) {
				name = name.substring(0, name.length() - 1);
			}
			try {
				// The path was already decoded once in sanitizeUri, so this decodes it a second
				// time. If the encoding is unsupported, the name stays as it was.
				name = URLDecoder.decode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String where = "_data LIKE ?";
			// The trailing % turns LIKE into a prefix match, so the first row returned may be any
			// file whose path begins with the name.
			String[] whereArgs = new String[] { nDocRoot + name + "%" };

			String[] columns = new String[] { MediaStore.Images.Media._ID };
			Cursor cur = iContext.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					where, whereArgs, null);
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				// The image row's _ID links it to its thumbnail row through image_id. If there is
				// no thumbnail row or its path is null, the method falls through to return null.
				int image_id = cur.getInt(cur
						.getColumnIndex(MediaStore.Images.Media._ID));
				// 缩略图
				cur.close();

				String[] thumbColumns = new String[] { MediaStore.Images.Thumbnails.DATA };

				cur = iContext.getContentResolver().query(
						MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
						thumbColumns, "image_id=" + image_id, null, null);

				if (cur != null && cur.getCount() > 0) {

					cur.moveToFirst();
					String thumbPath = cur.getString(cur
							.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
					cur.close();
					if (thumbPath != null) {
						return new File(thumbPath);
					}
				}
			}
		} else if (getFileName.endsWith("/video_tbigrs")) {
			String name = getFileName.replace("/video_tbigrs", "");
			if (name.endsWith("/")) {
				name = name.substring(0, name.length() - 1);
			}
			try {
				name = URLDecoder.decode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			}
			String where = "_data LIKE ?";
			String[] whereArgs = new String[] { nDocRoot + name + "%" };
			String[] columns = new String[] { MediaStore.Video.Media._ID };
			Cursor cur = iContext.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
					where, whereArgs, null);

			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				// Same two-step lookup as for images, joined on video_id.
				int video_id = cur.getInt(cur
						.getColumnIndex(MediaStore.Video.Media._ID));
				// 缩略图
				cur.close();

				String[] thumbColumns = new String[] { MediaStore.Video.Thumbnails.DATA };

				cur = iContext.getContentResolver().query(
						MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
						thumbColumns, "video_id=" + video_id, null, null);

				if (cur != null && cur.getCount() > 0) {

					cur.moveToFirst();
					String thumbPath = cur.getString(cur
							.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
					cur.close();
					if (thumbPath != null) {
						return new File(thumbPath);
					}
				}
			}
		} else if (getFileName.endsWith("/music_tbigrs")) {

			// Only "music_tbigrs" is removed here, which leaves a trailing slash that the next
			// step strips.
			String name = getFileName.replace("music_tbigrs", "");

			if (name.endsWith("/")) {
				name = name.substring(0, name.length() - 1);
			}
			try {
				name = URLDecoder.decode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			}
			String where = "_data LIKE ?";
			String[] whereArgs = new String[] { nDocRoot + name + "%" };
			String[] columns = new String[] { MediaStore.Audio.Media.ALBUM_ID };
			Cursor cur = iContext.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
					where, whereArgs, null);

			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				// Audio goes through the albums provider instead of a thumbnail table: the track's
				// album id selects an album row, whose album_art column holds the cover path.
				int album_id = cur.getInt(cur
						.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

				cur.close();
				String mUriAlbums = "content://media/external/audio/albums";
				String[] projection = new String[] { "album_art" };
				cur = iContext.getContentResolver().query(
						Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),
						projection, null, null, null);
				if (cur != null && cur.getCount() > 0) {
					cur.moveToFirst();
					String thumbPath = cur.getString(cur
							.getColumnIndex("album_art"));
					cur.close();
					if (thumbPath != null) {
						return new File(thumbPath);
					}
				}
			}
		}
		return null;
	}

	@Override
	public boolean nextRouterFilter(final String fullPath,
			ChannelHandlerContext ctx, MessageEvent evt) {
		// After sendUpstream hands the request to the next handler, returning false stops the base
		// class from answering it too.
		if (fullPath != null && !fullPath.contains("_tbigrs")){
            ctx.sendUpstream(evt);
            return false;
		}
		return true;
	}

}
