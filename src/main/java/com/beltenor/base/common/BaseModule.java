package com.beltenor.base.common;

import android.content.Intent;
import android.os.IBinder;

import com.beltenor.base.ProviderRemoteService;

/**
 * Base class for services that provide basic methods of service and are
 * extensible. BaseModule offers a skeleton implementation (NOP) of the
 * {@link IModule} interface.
 * 
 */
public class BaseModule implements IModule {

    public BaseModule() {

    }

    /**
     * A null name is replaced by a fixed placeholder, so getName never returns null for modules
     * built with this constructor.
     */
    public BaseModule(String name) {
	if (name == null) {
	    this.name = "No name assigned";
	} else {
	    this.name = name;
	}
    }

    public String getName() {
	return name;
    }

    protected String name;

    public void initialize(ProviderRemoteService packetServer) {

    }

    public void start() throws IllegalStateException {

    }

    public void stop() {

    }

    public void destroy() {

    }

    @Override
    public IBinder onBind(Intent intent) {

	// No module binds by default; subclasses return a binder only if they override this.
	return null;
    }

    /**
     * Restart is stop followed by start in that order; subclasses that override either method
     * change what a restart does.
     */
    public void reStart() {
	stop();
	start();
    }

    public boolean isCheckRunning() {
	return false;
    }

}
