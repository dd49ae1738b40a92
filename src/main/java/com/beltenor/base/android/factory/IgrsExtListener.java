/*
 * Callback taking two strings and a Smack PacketExtension to process.
 */
package com.beltenor.base.android.factory;

import org.jivesoftware.smack.packet.PacketExtension;

public interface IgrsExtListener {
	public void processExt(String faddress,String tp,PacketExtension pe);
}
