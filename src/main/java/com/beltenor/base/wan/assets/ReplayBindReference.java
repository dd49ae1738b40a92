/*
 * Mutable holder pairing a JID string with a Smack presence type as its result; both start null
 * and setters store values unchecked.
 */
package com.beltenor.base.wan.assets;

import org.jivesoftware.smack.packet.Presence;

public class ReplayBindReference {
    private String jid;
    private Presence.Type result;
    public String getJid(){
        return jid;
    }
    public void setJid(String jid){
        this.jid = jid;
    }
    public Presence.Type getResult(){
        return result;
    }
    public void setResult(Presence.Type result){
        this.result = result;
    }
    
    
}
