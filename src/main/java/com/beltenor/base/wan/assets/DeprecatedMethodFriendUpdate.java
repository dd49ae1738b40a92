/*
 * An older roster listener that keeps its own cache of contact records keyed by the id that
 * IgrsUtil.getUserIdByFullID derives from a JID, and notifies nobody. Roster additions cache only
 * JIDs starting with "u.", updates refresh records already cached, and deletions drop them.
 * Presence changes go through getFromPresences, which updates a cached record in place or builds a
 * bare one, and presenceChanged stores the result for any sender.
 */
package com.beltenor.base.wan.assets;

import android.content.ContentValues;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.IgrsUtil;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 旧版联系人列表监听，缓存联系人的状态信息；
 */
@Deprecated
public class DeprecatedMethodFriendUpdate implements RosterListener {
	/**
	 * Keyed by getUserIdByFullID, not by bare JID as in AssetRoster.
	 */
	private final ConcurrentHashMap<String, ContentValues> rosterEntrysMap = new ConcurrentHashMap<String, ContentValues>();
	private ProviderRemoteService providerRemoteService;
	private XMPPConnection mConn;

	DeprecatedMethodFriendUpdate(ProviderRemoteService providerRemoteService) {
		this.providerRemoteService = providerRemoteService;
		// The connection is read once here; each callback fetches the roster from it again.
		this.mConn = providerRemoteService.getXmppWriteWorker().getXMPPConnection();
	}

	public void entriesAdded(Collection<String> entries) {
		final Roster r = mConn.getRoster();
		for (String e : entries) {
			// Only JIDs with the "u." prefix are cached; unlike AssetRoster, the subscription
			// state is not checked.
			if (e.startsWith("u.")) {
				RosterEntry re = r.getEntry(e);
				final Presence p = r.getPresence(e);
				final String decryptChangeUser = IgrsUtil.getUserIdByFullID(e);
				final ContentValues contentValues = new ContentValues();
				contentValues.put("userId", decryptChangeUser);
				contentValues.put("name", re.getName());
				contentValues.put("mode", p.getMode() != null ? p.getMode().name() : null);
				contentValues.put("status", p.getStatus());
				contentValues.put("subscribeType", re.getType().name());
				contentValues.put("updated", System.currentTimeMillis());
				contentValues.put("onOffline", p.isAvailable());
				final StringBuilder buffer = new StringBuilder();
				for (RosterGroup groups : re.getGroups()) {
					buffer.append(groups.getName()).append(",");
				}
				contentValues.put("groups", buffer.toString());
				rosterEntrysMap.put(decryptChangeUser, contentValues);
			}
		}
	}

	public void entriesDeleted(Collection<String> entries) {
		for (final String e : entries) {
			// No prefix check is needed for removal; a JID that was never cached removes nothing.
			String decryptChangeUser = IgrsUtil.getUserIdByFullID(e);
			rosterEntrysMap.remove(decryptChangeUser);
		}
	}

	public void entriesUpdated(Collection<String> entries) {
		final Roster r = mConn.getRoster();
		for (String e : entries) {
			String decryptChangeUser = IgrsUtil.getUserIdByFullID(e);
			// Uncached JIDs are ignored, so an update does not add a contact that entriesAdded
			// skipped.
			if (rosterEntrysMap.containsKey(decryptChangeUser)) {
				final RosterEntry re = r.getEntry(e);
				final Presence p = r.getPresence(e);
				final ContentValues contentValues = new ContentValues();
				contentValues.put("userId", decryptChangeUser);
				contentValues.put("name", re.getName());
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
				// replace writes only if the key is still present, so a record deleted meanwhile
				// stays deleted.
				rosterEntrysMap.replace(decryptChangeUser, contentValues);
			}
		}
	}

	public void presenceChanged(final Presence presence) {
		final ContentValues cv = getFromPresences(presence);
		final String decryptChangeUser = IgrsUtil.getUserIdByFullID(presence.getFrom());
		// Stores for every sender, so a presence from a JID never added creates a record holding
		// only mode, onOffline, status and updated.
		rosterEntrysMap.put(decryptChangeUser, cv);
	}

	public ContentValues getFromPresences(Presence presence) {
		final String decryptChangeUser = IgrsUtil.getUserIdByFullID(presence.getFrom());
		ContentValues cv;
		// A cached record is changed in place. A new record is returned without being stored,
		// which leaves storing it to the caller.
		if (rosterEntrysMap.get(decryptChangeUser) != null) {
			cv = rosterEntrysMap.get(decryptChangeUser);
			cv.put("status", presence.getStatus());
			cv.put("onOffline", presence.isAvailable());
			cv.put("mode", presence.getMode() == null ? "" : presence.getMode().name());
			cv.put("updated", System.currentTimeMillis());
		} else {
			cv = new ContentValues();
			cv.put("mode", presence.getMode() == null ? "" : presence.getMode().name());
			cv.put("onOffline", presence.isAvailable());
			cv.put("status", presence.getStatus());
			cv.put("updated", System.currentTimeMillis());
		}
		return cv;
	}
}
