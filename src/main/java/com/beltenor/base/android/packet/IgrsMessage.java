/*
 * Creates a normal-type Smack message to the given address, falling back to the configured server
 * host when that address is null.
 */
package com.beltenor.base.android.packet;

import com.beltenor.base.android.util.Config;

import org.jivesoftware.smack.packet.Message;

public class IgrsMessage extends Message {
	public IgrsMessage(String to){
		if(to == null){
			setTo(Config.getKey("igrs.server.host"));
		} else {
			setTo(to);
		}
		setType(Type.normal);
	}
}
