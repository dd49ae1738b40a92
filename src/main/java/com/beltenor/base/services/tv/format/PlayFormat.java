/*
 * Implements the command handler with both methods empty, so any command passed to it is dropped
 * with no side effect.
 */
package com.beltenor.base.services.tv.format;

import android.content.Context;

import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.pakects.iqs.TvCommandIQ;

/**
 * 格式
 * 
 *
 */
public class PlayFormat extends PalyMode {

	/**
	 * @param context
	 */
	public PlayFormat(Context context) {
		super(context);
	}

	@Override
	public void displayCommand(String from, String packetID, TvCommandPacketExtension tvCommandPacketExtension) {
	}

	@Override
	public void displayIQCommand(TvCommandIQ tvCommandIQ) {
	}

}
