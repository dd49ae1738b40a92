/*
 * Callback interface that receives a text message along with a sender string.
 */
package com.beltenor.base.lan.listener;

public interface IgrsLanMessageListener{
	void processMessage(String send, String message);//处理receive的文本消息
}
