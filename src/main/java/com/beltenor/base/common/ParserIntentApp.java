/*
 * Routes incoming request intents to a handler chosen by a request-namespace string. start takes
 * the LAN service from the provider, binds it to obtain the exporter stub, and registers two
 * interceptors that both read a "data" bundle from the intent. processRequestStrategy reads the
 * intent's "requestNamespaces" extra and runs the matching interceptor. stop empties the map.
 * initialize must run before start, because start reads the provider field.
 */
package com.beltenor.base.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.services.commend.CommonInfoRecommendBean;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;
import com.beltenor.base.services.lantransfer.IgrsBaseLanService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParserIntentApp extends BaseModule {

	private ProviderRemoteService providerRemoteService;

	private IgrsBaseLanService igrsLanBaseSerives;
	private Map<String, PacketIntentInterceptor> interceptors = new HashMap<String, PacketIntentInterceptor>();
	private IgrsBaseExporterLanService lanStub;

	public void initialize(ProviderRemoteService server) {
		this.providerRemoteService = server;

	}

	public void start() throws IllegalStateException {
		igrsLanBaseSerives = providerRemoteService.getIgrsBaseLanService();
		// The stub comes from calling onBind directly with a null intent and casting the returned
		// binder. Both interceptors below call into it.
		lanStub = (IgrsBaseExporterLanService) igrsLanBaseSerives.onBind(null);
		interceptors.put("http://www.igrs.org/multiMediaPush",
				new PacketIntentInterceptor() {

					@Override
					public void interceptPacket(Intent intent) {
						Bundle extras = intent.getBundleExtra("data");
						Messenger messenger = (Messenger) extras
								.getParcelable("msg_ack");
						CommonInfoRecommendBean bean = (CommonInfoRecommendBean) extras
								.getParcelable("bean");
						// The player message is forwarded only when a bean is present. The
						// messenger may be null; it is passed on unchecked as the reply channel.
						if (bean != null) {
							try {
								lanStub.sendLanDevicePlayerMessage(bean,
										messenger);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}

				});
		interceptors.put("http://www.igrs.org/lan_currentDevicesList",
				new PacketIntentInterceptor() {

					@Override
					public void interceptPacket(Intent intent) {
						Bundle extras = intent.getBundleExtra("data");
						Messenger messenger = (Messenger) extras
								.getParcelable("msg_ack");
						// Without a reply messenger there is nowhere to deliver the friends list,
						// so the stub is never queried.
						if (messenger != null) {
							Message msg = new Message();
							try {
								msg.obj = lanStub.getFriendsList();
								messenger.send(msg);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}

					}

				});
	}

	public void stop() {
		interceptors.clear();
	}

	public void processRequestStrategy(Intent intent) {
		String requestNamespace = intent.getStringExtra("requestNamespaces");
		Iterator<String> iter = interceptors.keySet().iterator();
		while (iter.hasNext()) {
			String filter = iter.next();
			// Keys are matched with equals, so a null or unregistered namespace matches nothing
			// and the intent is dropped silently.
			if (filter.equals(requestNamespace)) {
				interceptors.get(filter).interceptPacket(intent);
			}
		}

	}

}
