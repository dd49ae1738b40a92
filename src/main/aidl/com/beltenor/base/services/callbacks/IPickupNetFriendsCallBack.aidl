package com.beltenor.base.services.callbacks;

import android.content.ContentValues;

/** Tells a client of a roster entry that was added, removed or changed (opType) and its kind. */
interface IPickupNetFriendsCallBack {
	void processNetFriendsUpdate(in ContentValues values, String opType, String entityType);
}
