package com.beltenor.base.services.tv;

import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.iqs.ResourceMutltiMediaIQ;

public interface ITvPlayer {
	/**
	 * 播放本地媒体资源
	 * 
	 * @param extension
	 *            本地媒体包
	 */
	public void myCallbackFunc(ResourceMultiMediaPacketExtension extension)
			throws PlayException;

	/**
	 * 播放网络媒体资源
	 * 
	 * @param resourceMultimediaiq
	 *            网络媒体包
	 */
	public void myCallbackNetFunc(ResourceMutltiMediaIQ resourceMultimediaiq)
			throws PlayException;

	/**
	 * 播放器类型
	 */
	public enum PlayerTyple {
		/** 音频*/
		MUSICPLAYER(0),
		/**视频*/	
		VEIDOPLAYER(1),
		/**图片*/
		IMAGE_PLAYER(2);
		/**值*/
		private int value;

		/**
		 * The values 0, 1 and 2 line up with the playerType codes sent in MultilMediaIQ.
		 */
		private PlayerTyple(int value) {
			this.value = value;
		}
		/**
		 * int型
		 * @return int
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * 获取媒体类型
		 * @param playerTyple 状态
		 * @return 媒体类型
		 */
		public PlayerTyple getPalyer(int playerTyple) {
			// Any code other than 0, 1 or 2 maps to MUSICPLAYER. This is an instance method, so it
			// has to be called on some constant.
			PlayerTyple ptye = PlayerTyple.MUSICPLAYER;
			switch (playerTyple) {
			case 0://音频
				ptye =  PlayerTyple.MUSICPLAYER;
				break;
			case 1://视频
				ptye =  PlayerTyple.VEIDOPLAYER;
				break;
			case 2://图片
				ptye =  PlayerTyple.IMAGE_PLAYER;
				break;
			default:
				ptye =  PlayerTyple.MUSICPLAYER;
				break;
			}
			return ptye;
		}
	}

}
