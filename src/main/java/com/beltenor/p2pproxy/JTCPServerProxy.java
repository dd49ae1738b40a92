package com.beltenor.p2pproxy;

/**
 * 本地TCP服务器代理类
 * 该类主要用于与本地的TCP服务器建立连接映射
 */
public class JTCPServerProxy {
	
	//用于监听TCP服务器的连接与断开
	private JTCPServerProxyListener listener;
	
	//本地服务器连接管理地址
	private long adapter = 0x0000;
	
	/**
	 * Cannot be constructed from Java outside this class. createTCPServerProxy is the declared
	 * source of instances.
	 */
	private JTCPServerProxy() {
		
	}
	
	
	/**
	 * 向该连接代理对象设置监听
	 * 
	 * @param listener 服务监听映射对象
	 */
	public void registerListener(JTCPServerProxyListener listener) {
		// Only one listener is held. Each call replaces the previous one.
		this.listener = listener;
	}
	
	
	/**
	 * 让该TCP服务代理生效并自动维持连接到底层
	 */
	public native void open();
	
	
	/**
	 * 关闭该TCP服务代理生效并维持的连接
	 */
	public native void close();
	
	
	/**
	 * 获取该服务代理在底层的ID
	 * 
	 * @return 代理在底层的ID
	 */
	public native int id();


	/**
	 * 获取请求连接本地的设备
	 */
	public native String peerJid();
	
	
	/**
	 * 获取接收请求的本地服务器端口
	 * @return 本地服务器端口
	 */
	public native int targetPort();
	
	
	/**
	 * 获取接收请求的服务器IP
	 * 
	 * @return 本地服务器IP
	 */
	public native String targetIp();
	
	
	/**
	 * 获取代理服务器端口
	 * @return 代理服务器端口
	 */
	public native int relayPort();
	
	
	/**
	 * 获取代理服务器IP
	 * @return 代理服务器IP
	 */
	public native String relayIp();

}
