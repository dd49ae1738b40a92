/*
 * Holds one AbstractTvplayer and forwards network and local media requests to it. Any
 * PlayException is printed rather than passed on to the caller.
 */
package com.beltenor.base.services.tv;

import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.iqs.ResourceMutltiMediaIQ;

/**
 *  播放设配
 *
 */
public class PlayAdapterContext {

	/**
	 * This field is null until choicePlayStrategy runs, so both play methods must be called after
	 * a player has been chosen.
	 */
	private AbstractTvplayer abstractTvplayer;
	
	
	
	/**
	 * @param abstractTvplayer
	 */
	public void choicePlayStrategy(AbstractTvplayer abstractTvplayer){
		this.abstractTvplayer = abstractTvplayer;
	}
	
	/**
	 * 播放网络媒体资源
	 * @param resourceMutltiMediaIQ
	 */
	public void palyNetMedia(ResourceMutltiMediaIQ resourceMutltiMediaIQ){
		try {
			abstractTvplayer.myCallbackNetFunc(resourceMutltiMediaIQ);
		} catch (PlayException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 播放本地媒体资源
	 * @param multiMediaPacketExtension
	 */
	public void palyLanMedia(ResourceMultiMediaPacketExtension multiMediaPacketExtension){
		try {
			abstractTvplayer.myCallbackFunc(multiMediaPacketExtension);
		} catch (PlayException e) {
			e.printStackTrace();
		}
	}
}
