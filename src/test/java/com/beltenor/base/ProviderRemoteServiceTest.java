/*
 * Starts the base service through ServiceHost and checks that each of its eleven module getters
 * returns an object. It then registers a connection callback through the service binder and sends
 * a connectivity broadcast, expecting the internet-state callback to report true within 5 s.
 */
package com.beltenor.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.beltenor.base.appcallbacks.IConnectionCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderRemoteServiceTest {

	@Test
	public void serviceLoadsEveryModuleAndTellsBoundClients() throws Exception {
		ProviderRemoteService service = ServiceHost.startService();
		Object[] modules = { service.getControlVarriableManger(), service.getComposeContainerExporterModule(),
				service.getRespondBusinessManager(), service.getLayerIQPacketHandlerManager(),
				service.getXmppWriteWorker(), service.getReaderThreadWork(), service.getFileObserverModule(),
				service.getFronterPacketProcesser(), service.getHttpFileResourceServer(),
				service.getIgrsBaseLanService(), service.getWifiHotspotManger() };
		for (Object module : modules) {
			assertNotNull(module);
		}

		// Only onConnectionInternetChanged records anything, because the test checks the internet
		// state alone.
		final AtomicBoolean internet = new AtomicBoolean();
		ServiceHost.bind(service).registerConnectionCallback(new IConnectionCallback.Stub() {
			public void onConnectionChanged(boolean valid) {
			}

			public void onConnectionInternetChanged(boolean valid) {
				internet.set(valid);
			}

			public void onConnectionLanChanged(boolean valid) {
			}

			public void serviceLoadingFinish() {
			}

			public void onRunningException(boolean crash) {
			}
		});
		// The broadcast carries no extras of its own. The connected Wi-Fi set up by
		// ServiceHost.networkUp is the network state in place when it arrives.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		// idleUntil runs the main looper so the broadcast is delivered and the callback gets a
		// chance to set the flag.
		assertTrue(ServiceHost.idleUntil(5000, () -> internet.get()));
	}
}
