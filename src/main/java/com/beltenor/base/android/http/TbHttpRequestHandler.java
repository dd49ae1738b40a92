/*
 * Maps URIs ending in /image_tbigrs, /video_tbigrs or /music_tbigrs to a thumbnail or album-art
 * file found through Android's MediaStore, and returns null for any other URI. Each branch strips
 * the suffix and URL-decodes the rest. It then takes the first media row whose DATA path starts
 * with the root plus that path, and looks up the thumbnail (image, video) or album art (audio) for
 * that row's id. The Context for every query is fetched once, when the handler is built.
 */
package com.beltenor.base.android.http;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.beltenor.base.ProviderRemoteService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TbHttpRequestHandler extends BaseHttpRequestHandler {

	private Context iContext;

	TbHttpRequestHandler(final String docRoot) {
		super(docRoot);
		// This Context serves every ContentResolver query, so ProviderRemoteService must supply it
		// before RequestListenerThread is constructed.
		iContext = ProviderRemoteService.getAroundApplicatinContext();
	}

	@Override
	protected String configBaseRoot(final String docRoot) {
		return docRoot;
	}

	@Override
	protected File getAccessFile(final String target) {

		String nDocRoot;
		// One trailing slash is dropped from the root because the decoded target starts with its
		// own slash; /sdcard/ becomes /sdcard.
		if (docRoot.endsWith("/")) {
			nDocRoot = docRoot.substring(0, docRoot.length() - 1);
		} else {
			nDocRoot = docRoot;
		}

		if (target.endsWith("/image_tbigrs")) {

			// For example, root /sdcard/ and target /DCIM/a%20b.jpg/image_tbigrs give s /DCIM/a
			// b.jpg and the pattern /sdcard/DCIM/a b.jpg%.
			String s = target.replace("/image_tbigrs", "");

			if (s.endsWith("/")) {
				s = s.substring(0, s.length() - 1);
			}

			try {
				s = URLDecoder.decode(s, "UTF-8");
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			final String[] projection = new String[] { MediaStore.Images.Media._ID };
			// LIKE with a trailing % matches every path beginning with the pattern, so several
			// rows may match; only the first is used.
			Cursor cur = iContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					MediaStore.Images.Media.DATA + " LIKE ?", new String[] { nDocRoot + s + "%" }, null);

			// No matching row gives null, which the base handler answers with its "file is null"
			// message.
			if (cur == null || cur.getCount() <= 0) {
				return null;
			} else {
				cur.moveToFirst();
				final int imageId = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
				cur.close();

				final String[] nProjection = new String[] { MediaStore.Images.Thumbnails.DATA };
				// The second query finds the thumbnail row for that image id. The id is an int
				// read from the provider and is concatenated into the selection.
				cur = iContext.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, nProjection, MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageId, null, null);
				if (cur == null || cur.getCount() <= 0) {
					return null;
				} else {
					cur.moveToFirst();
					final String uri = cur.getString(cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
					cur.close();

					// DATA holds a file path, so it is wrapped in a File; a null path gives null.
					final File file = (uri != null) ? new File(uri) : null;
					return file;
				}
			}
		} else if (target.endsWith("/video_tbigrs")) {

			String s = target.replace("/video_tbigrs", "");

			if (s.endsWith("/")) {
				s = s.substring(0, s.length() - 1);
			}
			try {
				s = URLDecoder.decode(s, "UTF-8");
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			final String[] projection = new String[] { MediaStore.Video.Media._ID };

			Cursor cur = iContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
					MediaStore.Video.Media.DATA + " LIKE ?", new String[] { nDocRoot + s + "%" }, null);

			if (cur == null || cur.getCount() <= 0) {
				return null;
			} else {
				cur.moveToFirst();
				final int videoId = cur.getInt(cur.getColumnIndex(MediaStore.Video.Media._ID));
				cur.close();

				final String[] nProjection = new String[] { MediaStore.Video.Thumbnails.DATA };
				cur = iContext.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, nProjection,
						MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId, null, null);
				if (cur == null || cur.getCount() <= 0) {
					return null;
				} else {
					cur.moveToFirst();
					final String uri = cur.getString(cur.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
					cur.close();

					final File file = (uri != null) ? new File(uri) : null;
					return file;
				}
			}

		} else if (target.endsWith("/music_tbigrs")) {

			// Unlike the other branches, this keeps the slash before the suffix, so
			// /Music/a.mp3/music_tbigrs becomes /Music/a.mp3/ and the step below removes the
			// slash.
			String s = target.replace("music_tbigrs", "");

			if (s.endsWith("/")) {
				s = s.substring(0, s.length() - 1);
			}
			try {
				s = URLDecoder.decode(s, "UTF-8");
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Audio reads the track's album id instead of a track thumbnail, and the album row
			// then supplies the artwork path.
			final String[] projection = new String[] { MediaStore.Audio.Media.ALBUM_ID };

			Cursor cur = iContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
					MediaStore.Audio.Media.DATA + " LIKE ?", new String[] { nDocRoot + s + "%" }, null);

			if (cur == null || cur.getCount() <= 0) {
				return null;
			} else {
				cur.moveToFirst();
				final int albumId = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
				cur.close();

				final String mUriAlbums = "content://media/external/audio/albums";
				final String[] nProjection = new String[] { MediaStore.Audio.AlbumColumns.ALBUM_ART };
				// Queries the single album row by appending the id to the albums content URI.
				cur = iContext.getContentResolver().query(Uri.parse(mUriAlbums + "/" + Integer.toString(albumId)), nProjection, null, null, null);

				if (cur == null || cur.getCount() <= 0) {
					return null;
				} else {
					cur.moveToFirst();
					final String albumArt = cur.getString(cur.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
					cur.close();

					final File file = (albumArt != null) ? new File(albumArt) : null;
					return file;
				}
			}
		}
		// Reached only for URIs without one of the three suffixes.
		return null;
	}
}
