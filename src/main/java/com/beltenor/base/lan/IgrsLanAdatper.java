/*
 * Gives no-op defaults for the recommend, listener and keep-alive methods of IgrsLan, so a
 * subclass only has to implement the remaining abstract methods. Each recommend method returns 0
 * without sending anything, each add-listener method drops its listener, and sendKeepLivePacket
 * ignores its map.
 */
package com.beltenor.base.lan;

import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.lan.listener.IgrsLanRecommendListener;
import com.beltenor.base.lan.listener.IgrsLanTvCommandListener;

import java.util.Map;

import org.jivesoftware.smack.LLPresenceListener;
import org.jivesoftware.smack.LLServiceStateListener;

public abstract class IgrsLanAdatper implements IgrsLan {

	@Override
	public int recommendShareFileWithMap(String to,Map<String, String> resourceMap) {
		return 0;
	}

	@Override
	public int recommendQiYiVideo(String to,String videoId, String albumid, String filetype) {
		return 0;
	}

	@Override
	public int recommendQiYiVideo(String to,String videoId, String albumid,
			String filetype, String offset) {
		return 0;
	}

	@Override
	public int recommendShareFile(String to,ResourceInfo resourceInfo) {
		return 0;
	}



	/**
	 * Listeners passed to these methods are not kept, so a subclass must override them to receive
	 * any events.
	 */
	@Override
	public void addLLServiceStateListener(
			LLServiceStateListener serviceStateListener) {
	}


	@Override
	public void addPresenceListener(LLPresenceListener presenceListener) {
	}

	@Override
	public void addRecommendListener(IgrsLanRecommendListener igrsLanRecommendListener) {
	}

	@Override
	public void addTvCommandListener(IgrsLanTvCommandListener igrsLanTvCommandListener) {
	}

	@Override
	public void sendKeepLivePacket(Map<String, String> hashMap) {
	}

	
}
