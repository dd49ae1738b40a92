/*
 * Declares the callbacks an asset roster uses to report users and devices being added, removed or
 * updated, and presence or single-record changes, plus registration of IPickupNetFriendsCallBack.
 * In AssetRoster the bulk callbacks get the changed JIDs together with every cached record.
 * presenceChanged carries one record, and its presence is null when the event comes from a roster
 * entry change rather than a presence packet.
 */
package com.beltenor.base.wan.assets;

import android.content.ContentValues;

import com.beltenor.base.services.callbacks.IPickupNetFriendsCallBack;

import java.util.Collection;

import org.jivesoftware.smack.packet.Presence;

/**
 * 联系人监听器，当有新增联系人、更新、删除的时候，可以接口回调；
 */
public interface AssetEntityListener {
	/**
	 * 增加联系人回调
	 * 
	 * @param addresses
	 */
	void usersAdded(Collection<String> addresses, Collection<ContentValues> values);

	/**
	 * 增加设备回调
	 * 
	 * @param addresses
	 */
	void devicesAdded(Collection<String> addresses , Collection<ContentValues> values);

	/**
	 * 删除联系人（可包含分享通信录,即由于分享设备导致产生分组；）
	 * 
	 * @param addresses
	 *            删除联系人jid的集合
	 */
	void usersDeleted(Collection<String> addresses , Collection<ContentValues> values);

	/**
	 * 删除设备（可指定那个用户分享的设备被删除）
	 * 
	 * @param addresses
	 *            删除设备jid的集合
	 */
	void devicesDeleted(Collection<String> addresses , Collection<ContentValues> values);

	/**
	 * 更新联系人回调
	 */
	void usersUpdated(Collection<String> addresses , Collection<ContentValues> values);

	/**
	 * 更新设备回调
	 */
	void devicesUpdated(Collection<String> addresses , Collection<ContentValues> values);

	/**
	 * 联系人、设备在线通知或者单个联系人被添加时候的事件通知；
	 * 
	 * @param presence
	 *            值对象
	 */
	void presenceChanged(Presence presence , ContentValues values , AssetRoster.EntityOperaterType entityOperaterType, AssetRoster.EntityType entityType);

	public void unregisterIPickupNetFriendsCallBack(final IPickupNetFriendsCallBack callBcak);

	void registerIPickupNetFriendsCallBack(final IPickupNetFriendsCallBack callBcak);
}
