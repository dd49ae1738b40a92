package com.beltenor.base.services.callbacks;

import com.beltenor.base.lan.IgrsLanInfo;

/** Hands a client the LAN devices each time the list changes. */
interface IFetchLanFriendsListCallback {
	void processFriendsUpdate(in List<IgrsLanInfo> friends);
}
