package com.beltenor.base.lan.listener;

import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;

import org.jivesoftware.smack.packet.IQ;

/***
 * igrs lan 相关资源推荐
 *
 */
public interface IgrsLanRecommendListener {
	
	/**
	 *
	 * @param receive 接收推荐信息者
	 * @param resourceExt 推荐的资源信息
	 */
	void receiveLanRecommend(String receive,
							 ResourceMultiMediaPacketExtension resourceExt);

	/***
	 * 接受到广域网相关推荐的数据的回调
	 * @param receive 接受到的用户
	 * @param iq 信息数据
	 */
	void receiveWanRecommend(String receive, IQ iq);
}
