package com.beltenor.base.lan.listener;

import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;

/**
 * Callbacks for terminal control over the LAN: control requests, answers to them and remote
 * control commands.
 */
public interface IgrsLanTvCommandListener {
	/**终端被控消息
	 * 
	 * @param from
	 * @param id
	 * @param resourceExt
	 */
	void receiveTerminalAppControl(String from, String id, TopCommonPacketExtension resourceExt);
	
	/**终端被控消息
	 * 
	 * @param from
	 * @param id
	 * @param resourceExt
	 */
	void receiveTerminalControl(String from, String id, TvCommandPacketExtension resourceExt);
	
	/***
	 * 终端消息匹配的回应 利于来判断是否取消 接受终端被控模式 返回值需要TopAnswerPacketExtension 用以获取packetid
	 * @param from
	 * @param id
	 * @param topAnswer
	 */
	void replyForAnswer(String from, String id,TopCommonPacketExtension topAnswer);

	/***
	 * 远程控制命令回调
	 * @param from
	 * @param id
	 * @param commandClass
	 */
	void remoteControl(String from, String id,String commandClass,String commandType,String commandParam,String commandCtrl);

}
