/*
 * Defines the shape of a command handler that holds an Android Context and receives TV commands in
 * two forms. One form is an extension with its sender and packet id; the other is a whole command
 * IQ.
 */
package com.beltenor.base.services.tv.format;

import android.content.Context;

import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.pakects.iqs.TvCommandIQ;

/**
 * 对外播放适配器
 */
public abstract class PalyMode {

	protected Context context;

	/**
	 * @param context
	 */
	public PalyMode(Context context) {
		this.context = context;
	}

	/**
	 * @param from
	 *            from
	 * @param packetID
	 *            ID
	 * @param tvCommandPacketExtension
	 *            扩展包
	 */
	public abstract void displayCommand(String from, String packetID,
			TvCommandPacketExtension tvCommandPacketExtension);

	public abstract void displayIQCommand(TvCommandIQ tvCommandIQ);
}
