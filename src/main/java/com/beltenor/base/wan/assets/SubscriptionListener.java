/*
 * Callback deciding from an incoming Smack presence whether to accept, ignore or reject it.
 */
package com.beltenor.base.wan.assets;

import org.jivesoftware.smack.packet.Presence;

public interface SubscriptionListener {
    SubscriptionReply processSubscription(Presence presence);
    
    enum SubscriptionReply{
        accept,
        ignore,
        reject
    }
}
