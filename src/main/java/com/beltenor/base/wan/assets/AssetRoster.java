/*
 * Keeps a cache of roster users and devices as ContentValues keyed by bare JID, fed by Smack
 * roster callbacks and presence packets, and relays changes to registered AssetEntityListener
 * objects. The constructor switches the roster to manual subscription, hooks this object into the
 * roster and the connection, asks for device details and fills the cache from the current roster.
 * Roster edits go either to Smack's Roster or to roster IQs built here. Binding a device is a
 * blocking exchange: asyncBindDevice sends a subscribe carrying a verify code and waits on a queue
 * that presenceChanged fills with subscribed or unsubscribed replies.
 */
package com.beltenor.base.wan.assets;

import android.content.ContentValues;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.beltenor.base.wan.binds.UserBindDeviceExtension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterDevicesPacket;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;

/**
 * IGRS实体资产管理，操作设备、用户；
 * 
 *  此类负责IGRS网络中的用户，设备的添加（绑定设备）、查看（查询所有设备、所有联系人）、资产修改操作；由于IGRS网络中的实体即处于联系人，同时也属于资产的范畴； 该类也是Smack框架中roster的扩展，之间单独使用roster部分功能并不能实现对整个IGRS网络的资产进行自如的管理；
 */
public class AssetRoster implements RosterListener {
	/**
	 * Every roster call fetches the roster from this connection again rather than holding it.
	 */
	private final Connection connection;
	/**
	 * Consulted by PresenceEntityPacketListener for incoming subscribe requests; when null, such
	 * requests are accepted outright.
	 */
	private SubscriptionListener subscriptionListener;
	private PresenceEntityPacketListener presenceEntityPacketListener;
	/**
	 * Keyed by bare JID (resource stripped). Records are added only for entries with subscription
	 * both or to, and they are mutated in place, so a ContentValues handed out from here keeps
	 * changing afterwards.
	 */
	private final ConcurrentHashMap<String, ContentValues> rosterEntrysMap = new ConcurrentHashMap<String, ContentValues>();
	// 绑定设备（失败、成功）反馈阻塞队列；
	private LinkedBlockingQueue<ReplayBindReference> acknowledgementBlockingDeque = new LinkedBlockingQueue<ReplayBindReference>();
	/**
	 * Iteration works on a snapshot, so adding or removing a listener from another thread during a
	 * fire does not throw ConcurrentModificationException.
	 */
	private final List<AssetEntityListener> entityListeners = new CopyOnWriteArrayList<AssetEntityListener>();

	/**
	 * Returns the live map, so callers see and can change the same records this class updates.
	 */
	public ConcurrentHashMap<String, ContentValues> getRosterEntrysMap() {
		return rosterEntrysMap;
	}

	public SubscriptionListener getSubscriptionListener() {
		return subscriptionListener;
	}

	public void setSubscriptionListener(SubscriptionListener subscriptionListener) {
		this.subscriptionListener = subscriptionListener;
	}

	/**
	 * entityListeners is still empty while this runs, so the ADD events fired by the initial
	 * entriesAdded call reach no listener; listeners added later must read getRosterEntrysMap for
	 * the starting state.
	 */
	public AssetRoster(Connection connection) {
		this.connection = connection;
		// Manual mode makes Smack leave incoming subscribe requests unanswered, so the application
		// decides them.
		this.connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
		connection.getRoster().addRosterListener(this);
		// Smack 3.2.1's roster tells its listeners of available and unavailable presences only; a
		// device's answer to a bind (subscribed or unsubscribed) is handed to presenceChanged here.
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				presenceChanged((Presence) packet);
			}
		}, new PacketFilter() {
			public boolean accept(Packet packet) {
				return packet instanceof Presence && (((Presence) packet).getType() == Presence.Type.subscribed
						|| ((Presence) packet).getType() == Presence.Type.unsubscribed);
			}
		});
		// Only sends the request; the device details come back later as a separate packet.
		reloadDevices();
		// 查询所有的联系人或者设备；
		Collection<RosterEntry> rosterEntries = this.connection.getRoster().getEntries();
		List<String> entries = new ArrayList<String>(rosterEntries.size());
		for (RosterEntry re : rosterEntries) {
			entries.add(re.getUser());
		}
		// Every roster entry is passed, so one entry whose type is neither user nor device makes
		// entriesAdded throw and the constructor fail.
		entriesAdded(entries);
	}

	public Roster getRoster() {
		return connection.getRoster();
	}

	/**
	 * 删除资产，包括用户或设备；
	 */
	public void removeNetFriendEntry(UserDeviceEntity device) throws XMPPException {
		final String jid = device.toJid();
		final Roster roster = connection.getRoster();
		final RosterEntry entry = roster.getEntry(jid);
		roster.removeEntry(entry);
	}

	/**
	 * 添加用户;（加好友逻辑）
	 */
	public void addNetFriendntry(AssetUser user, String nickname, String[] groups, String status) throws XMPPException {
		final Roster roster = connection.getRoster();
		final String jid = user.toJid();
		// createEntry already sends a plain subscribe; the second subscribe sent below carries the
		// status text.
		roster.createEntry(jid, nickname, groups);
		final Presence presence = new Presence(Presence.Type.subscribe);
		presence.setTo(jid);
		presence.setStatus(status);
		connection.sendPacket(presence);
	}

	/**
	 * 更新用户或设备的昵称；
	 * 
	 * @param userName
	 * @param nickName
	 */
	public void updateUserOrdevices(String userName, String nickName) {
		Roster roster = connection.getRoster();
		// The roster and rosterEntrysMap are both looked up by the bare JID; a plain userName is
		// completed as "userName@serviceName".
		final String fullName = (userName != null && userName.indexOf('@') >= 0) ? StringUtils.parseBareAddress(userName)
				: new StringBuilder(String.valueOf(userName)).append("@").append(connection.getServiceName()).toString();
		// Example: "abc" becomes "abc@" plus the service name, "abc@host/res" becomes "abc@host",
		// and a null userName becomes "null@" plus the service name. Each update below is skipped
		// silently when nothing is found under that key.
		RosterEntry userItem = roster.getEntry(fullName);
		if (userItem != null) {
			userItem.setName(nickName);
		}
		// The cached record is changed in place and stored again under the same key; no listener
		// is told of the rename.
		final ContentValues contentValues = rosterEntrysMap.get(fullName);
		if (contentValues != null) {
			contentValues.put("name", nickName);
			rosterEntrysMap.put(fullName, contentValues);
		}
	}

	/**
	 * Builds fresh entity objects from the current roster rather than from the cache, so entries
	 * in any subscription state are included. separate splits each JID: its second part goes to
	 * the constructor and its first becomes the name, and the roster nickname is copied over. Both
	 * device and both take the second branch, which keeps only entries whose getType equals the
	 * requested type.
	 */
	public Collection<? extends UserDeviceEntity> getDeivesOrUserList(EntityType entiyType) {
		final Collection<RosterEntry> entries = connection.getRoster().getEntries();
		Collection<?> collection;
		if (EntityType.user == entiyType) {
			collection = new ArrayList<AssetUser>();
			// 查询所有用户；
			for (final RosterEntry entry : entries) {
				if (UserDeviceEntity.getType(entry.getUser()) == entiyType) {
					final String[] jid = UserDeviceEntity.separate(entry.getUser());
					final AssetUser device = new AssetUser(jid[1]);
					device.setName(jid[0]);
					device.setNickname(entry.getName());
					((Collection<AssetUser>) collection).add(device);
				}
			}
			return (Collection<AssetUser>) collection;
		} else {
			collection = new ArrayList<DeviceAsset>();
			for (final RosterEntry entry : entries) {
				if (UserDeviceEntity.getType(entry.getUser()) == entiyType) {
					final String[] jid = UserDeviceEntity.separate(entry.getUser());
					final DeviceAsset device = new DeviceAsset(jid[1]);
					device.setName(jid[0]);
					device.setNickname(entry.getName());
					((Collection<DeviceAsset>) collection).add(device);
				}
			}
			return (Collection<DeviceAsset>) collection;
		}
	}

	/**
	 * Asks the server for the device details of the roster (type, vendor, model); the answer
	 * arrives as a RosterDevicesPacket.
	 */
	private void reloadDevices() {
		connection.sendPacket(new RosterDevicesPacket());
	}

	/**
	 * Roster.createEntry without its plain subscribe: the caller sends its own, carrying the
	 * verify code.
	 */
	private void createIgrsEntry(String jid, String nickName, String[] groups) throws XMPPException {
		RosterPacket rosterPacket = new RosterPacket();
		rosterPacket.setType(IQ.Type.SET);
		RosterPacket.Item item = new RosterPacket.Item(jid, nickName);
		if (groups != null) {
			for (String group : groups) {
				item.addGroupName(group);
			}
		}
		rosterPacket.addRosterItem(item);
		// The collector is created before sending so an immediate reply is still caught; it waits
		// up to Smack's packet reply timeout and is cancelled afterwards so it stops collecting.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(rosterPacket.getPacketID()));
		connection.sendPacket(rosterPacket);
		IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		// No reply in time and an error reply both surface as XMPPException, which ends
		// asyncBindDevice before its subscribe is sent.
		if (response == null) {
			throw new XMPPException("No response from the server.");
		} else if (response.getType() == IQ.Type.ERROR) {
			throw new XMPPException(response.getError());
		}
	}

	/**
	 * Answers a subscribe request from jid: accept sends subscribed, otherwise unsubscribed.
	 */
	public void replySubscription(String jid, boolean accept) {
		Presence response = new Presence(accept ? Presence.Type.subscribed : Presence.Type.unsubscribed);
		response.setTo(jid);
		connection.sendPacket(response);
	}

	/**
	 * 绑定设备：发送带验证码的订阅请求，等待反馈结果后通过msgReply回送；
	 * 
	 * @param jid
	 */
	public void asyncBindDevice(final String jid, String verifyCode, final String nickName, final String[] groups, final Messenger msgReply) throws XMPPException {
		// Checks run in this order: a missing connection, jid or verifyCode, then a jid not
		// starting with "#", then an unauthenticated connection; each throws before anything is
		// sent.
		if ((connection == null) || verifyCode == null || jid == null) {
			throw new IllegalArgumentException("conn is not connecting or paramter is empty");
		}
		if (jid != null && (!jid.startsWith("#"))) {
			throw new IllegalArgumentException("jid not permited null or not start with #");
		}
		if (!connection.isAuthenticated()) {
			throw new IllegalStateException("not Authenticated!");
		}
		// Only replies queued after this point can be read by the single poll below.
		acknowledgementBlockingDeque.clear();
		final Roster roster = connection.getRoster();
		// If this throws, no subscribe is sent and msgReply gets no message.
		createIgrsEntry(jid, nickName, groups);
		// 发送订阅请求；
		Presence subscribePresence = new Presence(Presence.Type.subscribe);
		subscribePresence.setTo(jid);
		final UserBindDeviceExtension extension = new UserBindDeviceExtension();
		extension.setVerifyCode(verifyCode);
		// The verify code travels as a packet extension on the subscribe presence.
		subscribePresence.addExtension(extension);
		connection.sendPacket(subscribePresence);
		// 最多阻塞30S等待订阅反馈结果，然后回送消息，无需保证送达率；
		final Message msg = new Message();
		// arg1 starts at 2001, the value also set for an unsubscribed reply, and becomes 2000 only
		// when the first reply is subscribed and from the same bare JID; a timeout, a reply from
		// another JID or an interrupt leaves it at 2001.
		msg.what = 34;
		msg.arg1 = 2001;
		try {
			// poll returns null once 30000 ms pass with nothing queued. The bind JID is reduced to
			// its bare form and compared, ignoring case, with the bare JID that presenceChanged
			// stored.
			final ReplayBindReference replyBindReference = acknowledgementBlockingDeque.poll(30000L, TimeUnit.MILLISECONDS);
			// 只缓存30S以内，本次事务中的反馈结果；
			if (replyBindReference != null) {
				// 最后一次反馈匹配不上也没关系，直接认为失败；
				if (StringUtils.parseBareAddress(jid).equalsIgnoreCase(replyBindReference.getJid())) {
					if (replyBindReference.getResult() == Presence.Type.unsubscribed) {
						msg.arg1 = 2001;
					} else if (replyBindReference.getResult() == Presence.Type.subscribed) {
						msg.arg1 = 2000;
						// After a successful bind the device details are requested again so the
						// new device's data is fetched.
						reloadDevices();
					}
				}
			}
		} catch (final InterruptedException e) {
			e.printStackTrace();
		} finally {
			// The reply is sent on every path that reaches the wait, including timeout and
			// interrupt; with a null msgReply nothing is sent.
			if (msgReply != null) {
				try {
					msgReply.send(msg);
				} catch (final RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Duplicates are allowed and add always returns true, so a listener added twice is called
	 * twice per event.
	 */
	public boolean addAssetEntityListeners(AssetEntityListener rosterListener) {
		return this.entityListeners.add(rosterListener);
	}

	/**
	 * Removes one occurrence and returns false if the listener was not registered.
	 */
	public boolean removeIgrsEntityListener(AssetEntityListener rosterListener) {
		return this.entityListeners.remove(rosterListener);
	}

	/**
	 * RosterListener监听器的回调；
	 */
	@Override
	public synchronized void entriesAdded(Collection<String> entries) {
		// Runs under the same lock as presenceChanged. The first loop rejects the whole batch with
		// IllegalArgumentException, before anything is cached, if any JID's type is neither user
		// nor device.
		final Collection<String> users = new ArrayList<String>();
		final Collection<String> devices = new ArrayList<String>();
		for (final String jid : entries) {
			if (UserDeviceEntity.getType(jid) == EntityType.user) {
				users.add(jid);
			} else if (UserDeviceEntity.getType(jid) == EntityType.device) {
				devices.add(jid);
			} else {
				throw new IllegalArgumentException("EntityType error.");
			}
		}
		final Roster r = connection.getRoster();
		for (String e : entries) {
			RosterEntry re = r.getEntry(e);
			final Presence p = r.getPresence(e);
			// Only entries whose presence we receive (subscription both or to) are cached and
			// announced; any other type is skipped.
			if (re.getType() == RosterPacket.ItemType.both || re.getType() == RosterPacket.ItemType.to) {
				final ContentValues contentValues = new ContentValues();
				contentValues.put("userId", e);
				contentValues.put("name", re.getName());
				contentValues.put("mode", p.getMode() != null ? p.getMode().name() : null);
				// While online, the full JID with resource from the presence is stored; otherwise
				// the roster's JID is stored.
				contentValues.put("fullName", p.isAvailable() ? p.getFrom() : re.getUser());
				if (UserDeviceEntity.getType(e) == EntityType.user) {
					contentValues.put("terminalType", EntityType.user.name());
				} else if (UserDeviceEntity.getType(e) == EntityType.device) {
					contentValues.put("terminalType", EntityType.device.name());
				}
				contentValues.put("status", p.getStatus());
				contentValues.put("subscribeType", re.getType().name());
				contentValues.put("updated", System.currentTimeMillis());
				contentValues.put("onOffline", p.isAvailable());
				// Groups are joined with a trailing comma: groups A and B give "A,B,", and no
				// groups give "".
				final StringBuilder buffer = new StringBuilder();
				for (RosterGroup groups : re.getGroups()) {
					buffer.append(groups.getName()).append(",");
				}
				contentValues.put("groups", buffer.toString());
				// userId keeps the JID as given, while the map key is its bare form.
				String decryptChangeUser = StringUtils.parseBareAddress(e);
				rosterEntrysMap.put(decryptChangeUser, contentValues);
				// Each cached entry fires its own ADD, with a null presence.
				fireSingleRecordChange(contentValues, EntityOperaterType.ADD, UserDeviceEntity.getType(e));
			}
		}
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
		// As in entriesAdded, an unknown type throws before any record is removed.
		final Collection<String> users = new ArrayList<String>();
		final Collection<String> devices = new ArrayList<String>();
		for (final String jid : addresses) {
			if (UserDeviceEntity.getType(jid) == EntityType.user) {
				users.add(jid);
			} else if (UserDeviceEntity.getType(jid) == EntityType.device) {
				devices.add(jid);
			} else {
				// 不认识的实体类型；
				throw new IllegalArgumentException("EntityType error.");
			}
		}
		for (final String entry : addresses) {
			String decryptChangeUser = StringUtils.parseBareAddress(entry);
			rosterEntrysMap.remove(decryptChangeUser);
			// Listeners get REMOVE with null values and only the entity type, not which JID went
			// away.
			fireSingleRecordChange(null, EntityOperaterType.REMOVE, UserDeviceEntity.getType(entry));
		}
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
		// Unlike entriesAdded and entriesDeleted, an unknown type is not rejected here; such a JID
		// is ignored unless it is already cached.
		final Collection<String> users = new ArrayList<String>();
		final Collection<String> devices = new ArrayList<String>();
		for (final String jid : addresses) {
			if (UserDeviceEntity.getType(jid) == EntityType.user) {
				users.add(jid);
			} else if (UserDeviceEntity.getType(jid) == EntityType.device) {
				devices.add(jid);
			}
		}
		final Roster r = connection.getRoster();
		for (String e : addresses) {
			String decryptChangeUser = StringUtils.parseBareAddress(e);
			// For a cached JID: subscription none drops the record, any other type except both or
			// to (such as from) leaves it untouched, and both or to rebuild it. No listener is
			// told of any of these.
			if (rosterEntrysMap.containsKey(decryptChangeUser)) {
				final RosterEntry re = r.getEntry(e);
				final Presence p = r.getPresence(e);
				if (re.getType() != RosterPacket.ItemType.both && re.getType() != RosterPacket.ItemType.to) {
					if (re.getType() == (RosterPacket.ItemType.none)) {
						rosterEntrysMap.remove(decryptChangeUser);
					} else {
						continue;
					}
				} else {
					final ContentValues contentValues = new ContentValues();
					if (UserDeviceEntity.getType(e) == EntityType.user) {
						contentValues.put("terminalType", EntityType.user.name());
					} else if (UserDeviceEntity.getType(e) == EntityType.device) {
						contentValues.put("terminalType", EntityType.device.name());
					}
					contentValues.put("userId", decryptChangeUser);
					contentValues.put("name", re.getName());
					// Here fullName is always the roster JID and userId the bare JID, unlike in
					// entriesAdded.
					contentValues.put("fullName", re.getUser());
					contentValues.put("subscribeType", re.getType().name());
					contentValues.put("mode", p.getMode() != null ? p.getMode().name() : null);
					contentValues.put("status", p.getStatus());
					contentValues.put("updated", System.currentTimeMillis());
					contentValues.put("onOffline", p.isAvailable());
					final StringBuilder buffer = new StringBuilder();
					for (RosterGroup groups : re.getGroups()) {
						buffer.append(groups.getName()).append(",");
					}
					contentValues.put("groups", buffer.toString());
					// replace writes only if the key is still present, so a record removed
					// meanwhile stays removed.
					rosterEntrysMap.replace(decryptChangeUser, contentValues);
				}
			} else if (users.contains(e) || devices.contains(e)) {
				// A user or device JID not yet cached goes through entriesAdded, which still skips
				// it unless its subscription is both or to.
				entriesAdded(Collections.singletonList(e));
			}
		}
	}

	@Override
	public synchronized void presenceChanged(final Presence presence) {
		// Called both by the roster and by the constructor's packet listener for subscribed and
		// unsubscribed presences. cv is null when the sender is not on the roster with
		// subscription both or to, and listeners then get null values.
		final ContentValues cv = getFromPresences(presence);
		if (cv != null) {
			// These overwrite what getFromPresences stored: a presence without a mode ends with
			// mode null here, although getFromPresences put "".
			cv.put("mode", presence.getMode() != null ? presence.getMode().name() : null);
			cv.put("status", presence.getStatus());
			cv.put("onOffline", presence.isAvailable());
			cv.put("fullName", presence.getFrom());
		}
		// Any subscribed or unsubscribed presence is queued, even when no bind is waiting;
		// asyncBindDevice clears the queue before each bind to drop these.
		if (presence.getType() == Presence.Type.subscribed || presence.getType() == Presence.Type.unsubscribed) {
			final String decryptChangeUser = StringUtils.parseBareAddress(presence.getFrom());
			final ReplayBindReference replyBindReference = new ReplayBindReference();
			replyBindReference.setJid(decryptChangeUser);
			replyBindReference.setResult(presence.getType());
			acknowledgementBlockingDeque.add(replyBindReference);
		}
		// A sender whose type is not user, including both, is reported as a device.
		for (AssetEntityListener listener : entityListeners) {
			if (UserDeviceEntity.getType(presence.getFrom()) == EntityType.user) {
				listener.presenceChanged(presence, cv, EntityOperaterType.CHANGE, EntityType.user);
			} else {
				listener.presenceChanged(presence, cv, EntityOperaterType.CHANGE, EntityType.device);
			}
		}
	}

	/**
	 * With a cached record, the same object is updated in place, so the map, the listeners and
	 * earlier holders all see the change.
	 */
	private ContentValues getFromPresences(Presence presence) {
		String decryptChangeUser = StringUtils.parseBareAddress(presence.getFrom());
		ContentValues cv = null;
		if (rosterEntrysMap.get(decryptChangeUser) != null) {
			cv = rosterEntrysMap.get(decryptChangeUser);
			cv.put("status", presence.getStatus());
			cv.put("onOffline", presence.isAvailable());
			cv.put("mode", presence.getMode() == null ? "" : presence.getMode().name());
			cv.put("updated", System.currentTimeMillis());
		} else {
			// An uncached sender is looked up by bare JID. A record is created only for
			// subscription both or to, and it lacks userId, name, groups and subscribeType.
			final RosterEntry re = connection.getRoster().getEntry(decryptChangeUser);
			if (re == null || (re.getType() != RosterPacket.ItemType.both && re.getType() != RosterPacket.ItemType.to)) {
				return null;
			}
			cv = new ContentValues();
			if (UserDeviceEntity.getType(decryptChangeUser) == EntityType.user) {
				cv.put("terminalType", EntityType.user.name());
			} else {
				// Any type other than user is stored as device.
				cv.put("terminalType", EntityType.device.name());
			}
			cv.put("mode", presence.getMode() == null ? "" : presence.getMode().name());
			cv.put("onOffline", presence.isAvailable());
			cv.put("status", presence.getStatus());
			cv.put("updated", System.currentTimeMillis());
			cv.put("fullName", re.getUser());
			rosterEntrysMap.put(decryptChangeUser, cv);
		}
		return cv;
	}

	/**
	 * A JID of type both is rejected by entriesAdded and entriesDeleted and treated as a device by
	 * presenceChanged and getFromPresences.
	 */
	public static enum EntityType {
		device, user, both
	}

	/**
	 * Here ADD and REMOVE come from roster entry changes, and CHANGE from presences.
	 */
	public static enum EntityOperaterType {
		ADD, REMOVE, CHANGE
	}

	/**
	 * Each listener gets the changed JIDs plus a live view of every cached record, not only the
	 * changed ones; an empty group is not reported.
	 */
	private void fireEntitiesAddedEvent(Collection<String> users, Collection<String> devices) {
		for (AssetEntityListener listener : entityListeners) {
			if (!users.isEmpty()) {
				listener.usersAdded(users, rosterEntrysMap.values());
			}
			if (!devices.isEmpty()) {
				listener.devicesAdded(devices, rosterEntrysMap.values());
			}
		}
	}

	private void fireEntitiesDeletedEvent(Collection<String> users, Collection<String> devices) {
		for (AssetEntityListener listener : entityListeners) {
			if (!users.isEmpty()) {
				listener.usersDeleted(users, rosterEntrysMap.values());
			}
			if (!devices.isEmpty()) {
				listener.devicesDeleted(devices, rosterEntrysMap.values());
			}
		}
	}

	private void fireEntitiesUpdatedEvent(Collection<String> users, Collection<String> devices) {
		for (AssetEntityListener listener : entityListeners) {
			if (!users.isEmpty()) {
				listener.usersUpdated(users, rosterEntrysMap.values());
			}
			if (!devices.isEmpty()) {
				listener.devicesUpdated(devices, rosterEntrysMap.values());
			}
		}
	}

	/**
	 * Passes a null presence, which separates these roster-entry events from the presence events
	 * sent by presenceChanged.
	 */
	private void fireSingleRecordChange(ContentValues contentValues, EntityOperaterType operator, EntityType entityType) {
		for (AssetEntityListener listener : entityListeners) {
			listener.presenceChanged(null, contentValues, operator, entityType);
		}
	}

	/**
	 * 接受订阅请求逻辑；
	 */
	private class PresenceEntityPacketListener implements PacketListener {
		/**
		 * A subscribe request is handled only in manual mode: an accept or reject reply sends
		 * subscribed or unsubscribed, any other reply sends nothing, and with no
		 * SubscriptionListener the request is accepted. A presence of any other type only
		 * refreshes its cached record through getFromPresences.
		 */
		@Override
		public void processPacket(Packet packet) {
			final Presence presence = (Presence) packet;
			/**
			 * 接收到请求一条添加好友的请求后，通知IGRS应用层；
			 */
			if (presence.getType() == Presence.Type.subscribe) {
				if (connection.getRoster().getSubscriptionMode() == Roster.SubscriptionMode.manual) {
					if (subscriptionListener != null) {
						SubscriptionListener.SubscriptionReply reply = subscriptionListener.processSubscription(presence);
						// 同意加好友或批准绑定；
						if (reply == SubscriptionListener.SubscriptionReply.accept) {
							Presence response = new Presence(Presence.Type.subscribed);
							response.setTo(presence.getFrom());
							connection.sendPacket(response);
						}
						// 拒绝加好友或者拒绝绑定；
						else if (reply == SubscriptionListener.SubscriptionReply.reject) {
							Presence response = new Presence(Presence.Type.unsubscribed);
							response.setTo(presence.getFrom());
							connection.sendPacket(response);
						}
					} else {
						Presence response = new Presence(Presence.Type.subscribed);
						response.setTo(presence.getFrom());
						connection.sendPacket(response);
					}
				}
				else if (presence.getType() == Presence.Type.unsubscribe) {
					if (connection.getRoster().getSubscriptionMode() == Roster.SubscriptionMode.manual) {
						Presence response = new Presence(Presence.Type.unsubscribed);
						response.setTo(presence.getFrom());
						connection.sendPacket(response);
					}
				}
			} else {
				ContentValues cv = getFromPresences(presence);
				if (cv != null) {
					if (presence.isAvailable()) {
						cv.put("onOffline", presence.isAvailable());
					}
				}
			}
		}
	}
}
