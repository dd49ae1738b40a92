/*
 * Caches Drawables loaded from resource ids behind soft references, so the garbage collector can
 * reclaim them under memory pressure. getDrawable returns the cached object while its reference is
 * still live; otherwise it reloads the Drawable from the context's resources and stores a new
 * reference. Cleared references arrive on a shared ReferenceQueue, and cleanCache uses the key
 * each one carries to remove its map entry before every insertion.
 */
package com.example.hisense_ac_client_v2.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class DrawableCache {
	private static DrawableCache cache;
	private Hashtable<Integer, MySoftRef> hashRefs;
	private ReferenceQueue<Drawable> q;

	private class MySoftRef extends SoftReference<Drawable> {
		/**
		 * Stores the resource id so that a reference pulled from the queue can find its own map
		 * entry.
		 */
		private Integer _key = 0;

		public MySoftRef(Drawable drawble, ReferenceQueue<Drawable> q, int key) {
			super(drawble, q);
			_key = key;
		}

	}

	static public DrawableCache getInstance() {
		if (cache == null) {
			cache = new DrawableCache();
		}
		return cache;
	}

	private DrawableCache() {
		hashRefs = new Hashtable<Integer, MySoftRef>();
		q = new ReferenceQueue<Drawable>();
	}

	private void addCacheDrawable(Drawable drawable, Integer key) {
		cleanCache();
		MySoftRef ref = new MySoftRef(drawable, q, key);
		hashRefs.put(key, ref);
	}

	public Drawable getDrawable(int resId, Context context) {

		Drawable drawable = null;
		if (hashRefs.containsKey(resId)) {
			MySoftRef ref = (MySoftRef) hashRefs.get(resId);
			drawable = (Drawable) ref.get();
		}
		if (drawable == null) {
			drawable = context.getResources().getDrawable(resId);
			addCacheDrawable(drawable, resId);
		}

		return drawable;

	}

	private void cleanCache() {
		MySoftRef ref = null;
		while ((ref = (MySoftRef) q.poll()) != null) {
			hashRefs.remove(ref._key);
		}
	}

	public void clearCache() {
		cleanCache();
		hashRefs.clear();
		System.gc();
		System.runFinalization();
	}

}
