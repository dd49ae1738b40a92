package com.beltenor.base.common;

import android.content.Intent;
import android.os.IBinder;

import com.beltenor.base.ProviderRemoteService;

/**
 * An interface for Module that can be extended to add basic functionality to a
 * service (start, stop etc).
 * 
 */
public interface IModule {

    /**
     * Called once with the owning service before start, so implementations can keep that
     * reference.
     */
    public void initialize(ProviderRemoteService packetServer);

    /**
     * Returns the name of the module in a user friendly format (ie, something
     * like 'XEP-49: Private XML Storage').
     * 
     * @return the name of the module in a user friendly format.
     */
    public String getName();

    /**
     * Start the interface such that packet callbacks resume correctly.
     * 
     * @throws IllegalStateException
     *             if the interface failed to start properly.
     */
    public void start() throws IllegalStateException;

    /**
     * Stop the interface such that packet callbacks completed.
     */
    public void stop();

    /**
     * Completely delete the interface and ensure thats memory is clean. This
     * method is called directly before the interface is unloaded, so it must
     * clear itself of all ties to the service.
     */
    public void destroy();

    /**
     * Returns the binder this module exposes for the intent, or null if it exposes none.
     */
    public IBinder onBind(Intent intent);

    /**
     * Restart the module.
     */
    public void reStart();

}
