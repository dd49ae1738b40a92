/*
 * A single callback that receives packet Intents for interception.
 */
package com.beltenor.base.common;

import android.content.Intent;

public interface PacketIntentInterceptor {
    public void interceptPacket(Intent intent);
}
