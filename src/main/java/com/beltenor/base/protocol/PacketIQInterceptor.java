/*
 * Callback receiving a parsed IgrsBaseQuery together with an Android Message.
 */
package com.beltenor.base.protocol;

import android.os.Message;

import com.beltenor.base.parcelable.IgrsBaseQuery;

public interface PacketIQInterceptor {

	public void interceptPacket(IgrsBaseQuery query, Message msg);
}
