/*
 * Keeps a list of IPickupNetFriendsCallBack clients and forwards roster presence changes to each
 * of them. The batch add, update and delete hooks for devices and users are empty, so
 * presenceChanged is the only event that reaches clients. AssetsEntityManager attaches one
 * instance to each roster it builds.
 */
package com.beltenor.base.wan;

import android.content.ContentValues;
import android.os.RemoteException;

import com.beltenor.base.services.callbacks.IPickupNetFriendsCallBack;
import com.beltenor.base.util.FilteredCallbackList;
import com.beltenor.base.wan.assets.AssetEntityListener;
import com.beltenor.base.wan.assets.AssetRoster;

import java.util.Collection;

import org.jivesoftware.smack.packet.Presence;

public class DefaultAssetEntityListener implements AssetEntityListener {


	/**
	 * Null callbacks are skipped on both registration and unregistration.
	 */
	final FilteredCallbackList<IPickupNetFriendsCallBack> ipickupNetFriendsCallBacks=new FilteredCallbackList<IPickupNetFriendsCallBack>();
	
	
	public void registerIPickupNetFriendsCallBack(IPickupNetFriendsCallBack callback){
		if(callback!=null){
			ipickupNetFriendsCallBacks.register(callback);
		}
		
	}

	public void unregisterIPickupNetFriendsCallBack(IPickupNetFriendsCallBack callback){
		if(callback!=null){
			ipickupNetFriendsCallBacks.unregister(callback);
		}
		
	}
	
	

	public DefaultAssetEntityListener() {

	}

	@Override
	public void devicesAdded(Collection<String> addresses, Collection<ContentValues> contentValues) {

	}

	@Override
	public void devicesUpdated(Collection<String> addresses, Collection<ContentValues> contentValues) {

	}

	@Override
	public void devicesDeleted(Collection<String> addresses, Collection<ContentValues> contentValues) {

	}

	@Override
	public void usersAdded(Collection<String> addresses, Collection<ContentValues> contentValues) {

	}

	@Override
	public void usersUpdated(Collection<String> addresses, Collection<ContentValues> contentValues) {

	}

	@Override
	public void usersDeleted(Collection<String> addresses, Collection<ContentValues> contentValues) {

	}

	@Override
	public void presenceChanged(Presence presence, ContentValues contentValues,AssetRoster.EntityOperaterType opertorType,AssetRoster.EntityType device) {
		// Only the content values and the names of the two enums are forwarded; the Presence
		// itself is not.
		notifyNetFriendsListeners(contentValues, opertorType,device);
	}
	
	private void notifyNetFriendsListeners(ContentValues contentValues,AssetRoster.EntityOperaterType opertorType,AssetRoster.EntityType device){
		// The value from beginBroadcast is used as the item count, and the loop walks the indices
		// downward; with 3 clients it calls items 2, 1, then 0.
		final int currIndex=ipickupNetFriendsCallBacks.beginBroadcast();
		int index=currIndex;
		while(index>0){
			index-=1;
			try {
				// A RemoteException from one client is swallowed, so the remaining clients still
				// get the update.
				ipickupNetFriendsCallBacks.getBroadcastItem(index).processNetFriendsUpdate(contentValues,opertorType.name(),device.name());
			} catch (RemoteException e) {
				
			}
		}
		// Pairs with beginBroadcast above; it is always reached because every RemoteException is
		// caught inside the loop.
		ipickupNetFriendsCallBacks.finishBroadcast();
	}
	

	

}
