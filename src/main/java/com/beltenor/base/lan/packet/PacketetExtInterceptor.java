/*
 * Single-method callback that receives a message type, two address strings and the extension of an
 * intercepted message.
 */
package com.beltenor.base.lan.packet;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.packet.Message;

/***
 * 局域网 消息（终端控制时）的拦截器
 *
 */
public interface PacketetExtInterceptor {
	void interceptPacket(Message.Type type, String receive, String sender, TopCommonPacketExtension topCommonPacketExtension);
}
