/*
 * Base for TV players that keeps an Android Context and a fixed share directory path for
 * subclasses. It also gives them a helper that derives a file name from a media URL.
 */
package com.beltenor.base.services.tv;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 *   播放器对外Adapter
 */
public abstract class AbstractTvplayer implements ITvPlayer {
	protected final String currentPath = "/mnt/NetShareDirs";
	protected Context context;

	/**
	 * @param context
	 *            上下文
	 */
	public AbstractTvplayer(Context context) {
		this.context = context;
	}

	/**
	 * 从URL中获取文件名
	 * 
	 * @param url
	 *            路径
	 * @return 名称
	 */
	protected String getFileNameFromUrl(String url){
		// The URL is decoded first, then split, so "a/b%20c.mp4" yields "b c.mp4"; if decoding
		// throws, null is returned.
		try {
			url = URLDecoder.decode(url, "UTF-8");
			String fileName = getFileNameByPath(url);
			return fileName;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String getFileNameByPath(String path) {
		String fileName = path;
		int lastIndex = path.lastIndexOf('/');
		if (lastIndex != -1)
			fileName = path.substring(lastIndex + 1);
		return fileName;
	}

}
