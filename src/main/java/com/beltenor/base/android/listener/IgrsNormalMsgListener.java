/*
 * Callback receiving a reliable message as sender, recipient, action and information strings.
 */
package com.beltenor.base.android.listener;

/**
 * IgrsNormalMsgListener
 * 可靠消息监听器
 */
public interface IgrsNormalMsgListener {
	public void processNormalMsg(String from, String to, String action,  String information);
}
