package com.beltenor.base.services.callbacks;

import com.beltenor.base.android.util.ResourceInfo;

/** Hands a client the media list a LAN peer answered (empty when it did not). */
interface IFetchMultimediaResourceCallback {
	void processMultimediaResource(in List<ResourceInfo> resources);
}
