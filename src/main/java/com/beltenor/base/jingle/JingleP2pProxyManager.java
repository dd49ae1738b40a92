/*
 * Holds one shared DefaultJP2PProxy and drives it for peer-to-peer transfers through the relay at
 * relay.messaging.example. setContext must run before startStunerProxy or resetProxy, because
 * either one builds the proxy from that context when it finds none. Both of them log in to the
 * signalling and STUN servers whenever the proxy's state is not 2. registerP2pProxy then polls for
 * state 2 and either listens for an incoming peer or connects out to one. Every caller that goes
 * through getInstance shares the same proxy field.
 */
package com.beltenor.base.jingle;

import android.net.Uri;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.util.CommonModelUtil;
import com.beltenor.p2pproxy.DefaultJP2PProxy;
import com.beltenor.p2pproxy.JP2PConnectionListener;
import com.beltenor.p2pproxy.JP2PSettings;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class JingleP2pProxyManager {

	/**
	 * Built eagerly; the private constructor leaves getInstance as the only way to reach it.
	 */
	private static JingleP2pProxyManager jingleP2pProxyManager = new JingleP2pProxyManager();
	private ProviderRemoteService context;
	/**
	 * Stays null until startStunerProxy or resetProxy runs, so getDefaultJP2PProxy can return null
	 * before then.
	 */
	private DefaultJP2PProxy defaultJP2PProxy = null;
	private static final String TAG = JingleP2pProxyManager.class.getSimpleName();
	private JingleP2pProxyManager() {

	}
	public DefaultJP2PProxy getDefaultJP2PProxy() {
		return defaultJP2PProxy;
	}

	public static JingleP2pProxyManager getInstance() {
		return jingleP2pProxyManager;
	}

	public void setContext(ProviderRemoteService context) {
		this.context = context;
	}

	/**
	 * If the state never reaches 2 the method does nothing. Otherwise OUT_COMMIN registers the
	 * listener under fullJid, and any other type parses serverSocket and calls connectCounterpart.
	 */
	public void registerP2pProxy(String fullJid, String serverSocket,
			TransferType inoutWay, JP2PConnectionListener jP2PConnectionListener) {
		// wait up to 15 seconds for the proxy to reach state 2
		for (int i = 0; i < 15; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (defaultJP2PProxy.getState() == 2) {
				break;
			}
		}
		if (defaultJP2PProxy.getState() == 2) {
			if (TransferType.OUT_COMMIN == inoutWay) {
				defaultJP2PProxy.registerConnectionListener(fullJid,
						jP2PConnectionListener);
			} else {
				Uri socketPathUri = Uri.parse(serverSocket);
				String targetIp = socketPathUri.getHost();
				int targetPort = socketPathUri.getPort();
				String remotePath = socketPathUri.getPath();
				Map<String, String> p2pPararms = new HashMap<String, String>();
				p2pPararms.put("peerJid", fullJid.replace("messaging.example","relay.messaging.example"));
				p2pPararms.put("targetIp", targetIp);
				p2pPararms.put("targetPort", String.valueOf(targetPort));
				p2pPararms.put("path", remotePath);
				defaultJP2PProxy
						.connectCounterpart(p2pPararms, jP2PConnectionListener);
			}
		}
	}

	public void startStunerProxy(String XMPPServierJid, String pwd) {
		
		if (defaultJP2PProxy == null) {
			defaultJP2PProxy = new DefaultJP2PProxy(context) {
				@Override
				public void onSignallingServerDisconnect(int code, int subcode) {
					Log.d(TAG,"LOGIN STUN FAILED");
				}

				@Override
				public void onSignallingServerConnect(String p2pJID) {
					Log.d(TAG,"LOGIN STUN SUCCESS");
				}
			};
		}
		// A proxy already in state 2 is left alone, so repeated calls do not reconnect it.
		if (defaultJP2PProxy.getState() != 2) {
			JP2PSettings setting = new JP2PSettings();
			setting.setSignallingServer("relay.messaging.example", 5001);
			setting.setStunServer("relay.messaging.example", 3478);
			// The login name is the JID's local part, mapped onto the relay domain by
			// getBareJIDName; the resource is taken from the JID itself.
			String fullJid = StringUtils.parseName(XMPPServierJid);
			String resource = StringUtils.parseResource(XMPPServierJid);
			fullJid = CommonModelUtil.getBareJIDName(fullJid,
					"relay.messaging.example");
			setting.setUser(fullJid, pwd, resource);
			defaultJP2PProxy.setSettings(setting);
			defaultJP2PProxy.connect();
		}
	}

	/**
	 * Performs the same login as startStunerProxy, except that the resource is passed in rather
	 * than parsed from the JID.
	 */
	public void resetProxy(String XMPPServierJid, String pwd, String resource) {
		if (defaultJP2PProxy == null) {
			defaultJP2PProxy = new DefaultJP2PProxy(context) {
				@Override
				public void onSignallingServerDisconnect(int code, int subcode) {
					Log.d(TAG,"LOGIN STUN FAILED");
				}

				@Override
				public void onSignallingServerConnect(String p2pJID) {
					Log.d(TAG,"LOGIN STUN SUCCESS");
				}
			};
		}
		if (defaultJP2PProxy.getState() != 2) {
			JP2PSettings setting = new JP2PSettings();
			setting.setSignallingServer("relay.messaging.example", 5001);
			setting.setStunServer("relay.messaging.example", 3478);
			String fullJid = StringUtils.parseName(XMPPServierJid);
			fullJid = CommonModelUtil.getBareJIDName(fullJid,
					"relay.messaging.example");
			setting.setUser(fullJid, pwd, resource);
			defaultJP2PProxy.setSettings(setting);
			defaultJP2PProxy.connect();
		}
	}

	public enum TransferType {
		IN_COMMING, OUT_COMMIN
	}
}
