/*
 * A single shared manager wraps one AssetRoster built over a Smack connection and exposes its
 * friend, device, group and presence operations. Every roster call first checks that the roster
 * exists, so calls made before initAssetRoster or after destroyCache do nothing and return null, 0
 * or an empty collection. Callback registrations go to one default listener that is attached to
 * each roster this manager builds. Call initAssetRoster once the connection is ready, and call it
 * again after destroyCache.
 */
package com.beltenor.base.wan;

import android.content.ContentValues;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.beltenor.base.services.callbacks.IPickupNetFriendsCallBack;
import com.beltenor.base.wan.assets.AssetEntityListener;
import com.beltenor.base.wan.assets.AssetRoster;
import com.beltenor.base.wan.assets.AssetUser;
import com.beltenor.base.wan.assets.DeviceAsset;
import com.beltenor.base.wan.assets.SubscriptionListener;
import com.beltenor.base.wan.assets.UserDeviceEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class AssetsEntityManager {


	/**
	 * Created when the class loads; the private constructor keeps it the only instance.
	 */
	private static AssetsEntityManager assetsEntityManager=new AssetsEntityManager();

	/**
	 * Null until initAssetRoster runs and again after destroyCache; each method below tests it
	 * before use.
	 */
	private AssetRoster assetRoster;

	/**
	 * Created once and attached to every roster built by initAssetRoster, so
	 * IPickupNetFriendsCallBack registrations survive a roster rebuild.
	 */
	private AssetEntityListener assetEntityDefaultListener=new DefaultAssetEntityListener();


	private AssetsEntityManager(){
        
    };

	/**
	 * Each call builds a fresh AssetRoster on the given connection and attaches the same default
	 * listener and the given subscription listener to it.
	 */
	public void initAssetRoster(Connection connection,SubscriptionListener subscriptionListener){
		assetRoster=new AssetRoster(connection);
		assetRoster.addAssetEntityListeners(assetEntityDefaultListener);
		assetRoster.setSubscriptionListener(subscriptionListener);
	}
    
	public static AssetsEntityManager getInstance(){
		return assetsEntityManager;

	}
	
	/**
	 * The roster's XMPPException is caught here, so the caller learns of a failure only through
	 * msgReply.arg1 becoming 2001; msgReply must be non-null for that path.
	 */
	public void removeUserOrDevice(UserDeviceEntity userDeviceEntity,Message msgReply) throws XMPPException{
		if(assetRoster!=null){
			try {
				assetRoster.removeNetFriendEntry(userDeviceEntity);
				
			} catch (XMPPException e) {
				e.printStackTrace();
				msgReply.arg1=2001;
			}
		}
	}
	
	/**
	 * The user's nickname becomes the entry name and no original id is passed.
	 */
	public void addNetFriend(AssetUser assetUser,String [] groups) throws XMPPException{
		if(assetRoster!=null){
			assetRoster.addNetFriendntry(assetUser, assetUser.getNickname(), groups, null);
		}
	}
	
	public void addNetFriends(AssetUser assetUser,String remark,String [] groups) throws XMPPException{
		if(assetRoster!=null){
			assetRoster.addNetFriendntry(assetUser, remark, groups, null);
		}
	}

	/**
	 * Only this overload passes oriId through; the other two pass null.
	 */
	public void addNetFriends(AssetUser assetUser,String remark,String [] groups,String oriId) throws XMPPException{
		if(assetRoster!=null){
			assetRoster.addNetFriendntry(assetUser, remark, groups, oriId);
		}
	}

	public void updateFriends(String name,String remark) throws XMPPException{
		if(assetRoster!=null){
			assetRoster.updateUserOrdevices(name, remark);
		}
	}
	/**
	 * Returns an empty list rather than null when no roster exists.
	 */
	public Collection<? extends UserDeviceEntity> getDeviceOrUserList(AssetRoster.EntityType entiyType){
		if(assetRoster!=null){
			return  assetRoster.getDeivesOrUserList(entiyType);
		}
		return Collections.emptyList();
	}

	/**
	 * Replies to the callback with what 34 only on error; on the bind path the callback goes to
	 * asyncBindDevice. A device whose bare JID is already a key in the entry map gets arg1 2008
	 * and no bind attempt. A null domain means no bind and no reply. An IllegalStateException
	 * gives arg1 2002, and an XMPPException sends the reply with arg1 left at 0.
	 */
	public void bindFronterDevice(DeviceAsset deviceAsset,Messenger callback){
		Message msgReply=new Message();
		msgReply.what=34;
		boolean isErrorHappen=false;
		// The lookup uses the bare address, so a JID that carries a resource still matches the
		// stored key.
		if(assetRoster!=null&&assetRoster.getRosterEntrysMap().get(StringUtils.parseBareAddress(deviceAsset.toJid()))!=null){
		    msgReply.arg1=2008;//已经绑定过该设备
		    isErrorHappen=true;
		}else if(assetRoster!=null&&deviceAsset.getDomain()!=null){
            try {
	            assetRoster.asyncBindDevice(deviceAsset.toJid(), deviceAsset.getVerifyCode(), deviceAsset.getNickname(), null,callback);
            } catch (XMPPException e) {
            	isErrorHappen=true;
	            e.printStackTrace();
            }catch(IllegalStateException ie){
            	msgReply.arg1=2002;
	            isErrorHappen=true;
	            ie.printStackTrace();
            }
		}
		// With a null callback, errors are only printed.
		if(isErrorHappen&&callback!=null){
        	try {
	            callback.send(msgReply);
            } catch (RemoteException e) {
            	
	            e.printStackTrace();
            }
        }
	}
	
	/**
	 * Answers a friend's subscribe request: subscribed when accepted, unsubscribed otherwise.
	 */
	public void replySubscription(String jid, boolean accept){
		if(assetRoster!=null){
			assetRoster.replySubscription(jid, accept);
		}
	}

	public void addRosterListener(RosterListener rosterListener){
		if(assetRoster!=null){
			assetRoster.getRoster().addRosterListener(rosterListener);
		}
	}
	public void removeRosterListener(RosterListener rosterListener){
		if(assetRoster!=null){
			assetRoster.getRoster().removeRosterListener(rosterListener);
		}
	}
	
	public RosterGroup createGroup(String name){
		if(assetRoster!=null){
			return assetRoster.getRoster().createGroup(name);
		}
		return null;
	}
	
	/**
	 * Returns the live ContentValues from the roster's map, so changes made by callers show up in
	 * the cache, as InnerBasePacketListner relies on.
	 */
	public ContentValues getRosterEntrys(String bindFrom){
		if(assetRoster!=null){
			return assetRoster.getRosterEntrysMap().get(bindFrom);
		}
		return null;
		
	}
	
	/**
	 * Returns null rather than an empty map when no roster exists, unlike getGroups and
	 * getDeviceOrUserList.
	 */
	public ConcurrentHashMap<String, ContentValues> getRosterEntrysMap(){
		
		if(assetRoster!=null){
			return assetRoster.getRosterEntrysMap();
		}
		
		return null;
	}
	
	public RosterGroup getGroup(String name){
		if(assetRoster!=null){
			return assetRoster.getRoster().getGroup(name);
		}
		return null;
	}
	public int getGroupCount(){
		if(assetRoster!=null){
			return assetRoster.getRoster().getGroupCount();	
		}
		return 0;
	}
	public Collection<RosterGroup> getGroups(){
		if(assetRoster!=null){
			return assetRoster.getRoster().getGroups();
		}
		return Collections.emptyList();
	}
	public Presence getPresence(String jid){
		if(assetRoster!=null){
			return assetRoster.getRoster().getPresence(jid);
		}
		return null;
		
	}
	public Presence getPresenceResource(String jid){
		if(assetRoster!=null){
			return assetRoster.getRoster().getPresenceResource(jid);
		}
		return null;
		
	}
	public Iterator<Presence> getPresences(String jid){
		if(assetRoster!=null){
			return assetRoster.getRoster().getPresences(jid);
		}
		// Returns an empty iterator, so callers can loop without a null check.
		return Collections.<Presence>emptyList().iterator();
		
	}
	
	/**
	 * Goes to the default listener, so it works even before initAssetRoster.
	 */
	public void registerProxyIPickupNetFriendsCallBack(IPickupNetFriendsCallBack callback)throws RemoteException{
		assetEntityDefaultListener.registerIPickupNetFriendsCallBack(callback);
	}
	
	public void unregisterProxyIPickupNetFriendsCallBack(IPickupNetFriendsCallBack callback)throws RemoteException{
		assetEntityDefaultListener.unregisterIPickupNetFriendsCallBack(callback);
	}

	/**
	 * Clears the shared entry map before dropping the roster, so anyone still holding the map from
	 * getRosterEntrysMap sees it empty; initAssetRoster is needed before roster calls work again.
	 */
	public void destroyCache(){
		if(assetRoster!=null){
			assetRoster.getRosterEntrysMap().clear();
		}
		if(assetRoster!=null){
			assetRoster=null;
		}
	}

}
