/*
 * An LLService subclass whose overrides all do nothing, and whose isServiceCheck always returns
 * false. The hotspot manager builds it from its presence and an empty discoverer, calls init on
 * it, and later calls makeUnavailable and close, so only the inherited behaviour does real work.
 */
package com.beltenor.base.services.hotspot;

import org.jivesoftware.smack.LLPresence;
import org.jivesoftware.smack.LLPresenceDiscoverer;
import org.jivesoftware.smack.LLService;
import org.jivesoftware.smack.XMPPException;

public class DefaultApLLService extends LLService {

    protected DefaultApLLService(LLPresence presence, LLPresenceDiscoverer discoverer) {
        super(presence, discoverer);
    }

    public boolean isServiceCheck() {
        return false;
    }

    protected void registerService() throws XMPPException {
    }

    public void reannounceService(String serviceName) throws Exception {
    }
    
    
    public void makeUnavailable(){
    }
    
    
    protected void updateText(){
    }

    public void refreshPresenceData(LLPresence presentPresence) {
    }

    public void startSendKeepLivePacket() {
    }

    public void reannounceExitsPresence(String serviceName) {
    }
}
