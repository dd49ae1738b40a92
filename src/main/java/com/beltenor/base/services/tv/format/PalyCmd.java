/*
 * Turns an incoming TV command into a service Intent with the command action and seven extras,
 * restricted by setPackage to one package, and starts that service. The command arrives either as
 * a packet extension with a separate sender and packet id, or as a whole command IQ. Both methods
 * fill the same keys from the same getters, so a receiver handles both forms alike. Logging
 * happens only when the debug flag is set.
 */
package com.beltenor.base.services.tv.format;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.pakects.iqs.TvCommandIQ;
import com.beltenor.base.util.IgrsTag;

/**
 * Forwards remote TV commands as a service Intent with the action com.beltenor.base.command.
 */
public class PalyCmd extends PalyMode {
	/**
	 * The flag is copied once when the class loads, so changes made to it later do not reach this
	 * class.
	 */
	private static boolean DEBUG = IgrsTag.isDebug;

	/**
	 * @param context
	 *            上下文
	 */
	public PalyCmd(Context context) {
		super(context);
	}

	@Override
	public void displayCommand(String from, String packetID,
			TvCommandPacketExtension tvCommandPacketExtension) {
		if(DEBUG) {
			Log.i("igrs_keyboard", "" + from + ":cmdClass " + tvCommandPacketExtension.getCmdClass() + " cmdType:" + 
					tvCommandPacketExtension.getCmdType() + " cmdCtrl:" + tvCommandPacketExtension.getCmdCtrl() + "cmd values:" +
					tvCommandPacketExtension.getCmdValue());
		}
		Intent intent = new Intent();
		// setFlags must come before addFlags, because setFlags replaces every flag and would drop
		// NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("com.beltenor.base.command");
		intent.putExtra("from", from);
		intent.putExtra("packetId", packetID);
		intent.putExtra("cmdClass", tvCommandPacketExtension.getCmdClass());
		intent.putExtra("cmdType", tvCommandPacketExtension.getCmdType());
		intent.putExtra("cmdParam", tvCommandPacketExtension.getCmdParam());
		intent.putExtra("cmdCtrl", tvCommandPacketExtension.getCmdCtrl());
		intent.putExtra("cmdValue", tvCommandPacketExtension.getCmdValue());
		// Receivers read the extras under these exact keys; the package makes the intent explicit.
		intent.setPackage("com.beltenor.base");
		context.startService(intent);
	}

	@Override
	public void displayIQCommand(TvCommandIQ tvCommandIQ) {
		if(DEBUG) {
			Log.i("igrs_keyboard", "" + tvCommandIQ.getFrom() + ":cmdClass " + tvCommandIQ.getCmdClass() + " cmdType:" + 
					tvCommandIQ.getCmdType() + " cmdCtrl:" + tvCommandIQ.getCmdCtrl() + "cmd values:" +
					tvCommandIQ.getCmdValue());
		}
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("com.beltenor.base.command");
		// Here the sender and packet id come from the IQ itself, whereas displayCommand receives
		// them as separate arguments.
		intent.putExtra("from", tvCommandIQ.getFrom());
		intent.putExtra("packetId", tvCommandIQ.getPacketID());
		intent.putExtra("cmdClass", tvCommandIQ.getCmdClass());
		intent.putExtra("cmdType", tvCommandIQ.getCmdType());
		intent.putExtra("cmdParam", tvCommandIQ.getCmdParam());
		intent.putExtra("cmdCtrl", tvCommandIQ.getCmdCtrl());
		intent.putExtra("cmdValue", tvCommandIQ.getCmdValue());
		intent.setPackage("com.beltenor.base");
		context.startService(intent);
	}

}
