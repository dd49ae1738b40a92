/*
 * Callback that is handed a string and a Smack IQ packet to process.
 */
package com.beltenor.base.android.factory;

import org.jivesoftware.smack.packet.IQ;

public interface IgrsIQListener {
	public void processIQ(String facddress,IQ iq);
}
