/*
 * Extends the native P2P proxy with Java-side bookkeeping. Listeners stored by counterpart JID are
 * attached to the first matching connection the native layer accepts. Outgoing TCP connections are
 * built from a string map. The JID reported by signalling login is recorded, and a TaskEngine
 * timer periodically drops closed connections from proxyMaps.
 */
package com.beltenor.p2pproxy;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.TaskEngine;

import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultJP2PProxy extends JP2PProxy {
	
	private ProviderRemoteService context;
	private Map<String, JP2PConnection> proxyMaps = new ConcurrentHashMap<String, JP2PConnection>();//声明数据结构
	private TaskEngine taskEngine = TaskEngine.getInstance();
	private static String p2pJid;//P2P标识标识号
	private TimerTask timerTask;
	private Map<String,JP2PConnectionListener> mapConnections = new ConcurrentHashMap<String, JP2PConnectionListener>();
	
	public DefaultJP2PProxy(ProviderRemoteService context){
		this.context = context;
		if(timerTask != null)//如果timeTask不为空
		{
			timerTask.cancel();//取消该定时任务
		}
		timerTask = new TimerTask() {

			@Override
			public void run() {
				checkProxyRunning();//检查代理连接状态
			}
		};
		// The first check runs after 10 and then every 10000, as TaskEngine schedules them; each
		// run calls checkProxyRunning.
		taskEngine.schedule(timerTask, 10, 10000);//定期执行连接状态检查
	}
	
	@Override
	public void onAcceptConnection(JP2PConnection conn) {//接受连接
		//为当前连接注册监听事件，并将其从待建立连接的对端JID中移除
		for (Map.Entry<String, JP2PConnectionListener> entry : mapConnections.entrySet()) {
			String callbackKey = entry.getKey();
			// This is a substring match, so a stored key "room/peer7" matches the peer JID
			// "peer7". Only the first matching entry is attached and then removed, so each
			// registered listener serves one accepted connection.
			if (callbackKey.contains(conn.peerJid())) {
				conn.registerListener(entry.getValue());
				/**将监听映射移除**/
				mapConnections.remove(callbackKey);
				break;
			}
		}
	}
	
	@Override
	public void onSignallingServerConnect(String p2pJid) {
		this.p2pJid = p2pJid;
	}

	@Override
	public void onSignallingServerDisconnect(int err, int subcode) {}
	
	/**
	 * conditions
	 * peerJid
	 * targetIp
	 * targetPort
	 * */
	public void connectCounterpart(Map<String,String> condtions,JP2PConnectionListener connectionListeners){//连接对端
		// A missing or non-numeric "targetPort" makes parseInt throw NumberFormatException before
		// any connection exists. The whole map becomes the connection's params, and a null
		// connection leaves the listener unregistered.
		JP2PConnection connection = createConnection(condtions.get("peerJid"), condtions.get("targetIp"), 
				Integer.parseInt(condtions.get("targetPort")), JP2PConnection.RELAY_TYPE_TCP, condtions);//连接对象
		if(connection != null){
			connection.registerListener(connectionListeners);//注册连接监听
			connection.connect();//连接本对端
		}
	}
	
	public void registerConnectionListener(String couterPartJid,JP2PConnectionListener connectionListeners){//注册连接监听事件
		mapConnections.put(couterPartJid, connectionListeners);
	}
	
	public void checkProxyRunning(){//检查代理连接状态
		JP2PConnection defaultJP2proxy;
		for (Map.Entry<String, JP2PConnection> entry : proxyMaps.entrySet()) {
			defaultJP2proxy = entry.getValue();
			// The value 0 equals JP2PConnection.STATE_CONN_CLOSE. Removing entries while iterating
			// is allowed because ConcurrentHashMap iterators are weakly consistent.
			if(defaultJP2proxy.getState() == 0){//连接已关闭时，将其移除
				proxyMaps.remove(entry.getKey());
			}
		}
	}
}
