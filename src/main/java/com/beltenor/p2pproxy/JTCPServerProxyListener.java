package com.beltenor.p2pproxy;

/**
 * TCP服务代理监听接口
 * 监听TCP服务代理的激活、本地连接接入、关闭事件
 */
public interface JTCPServerProxyListener {
	
	/**
	 * TCP服务连接激活回调方法
	 * 
	 * @param proxy 底层激活的服务代理对象
	 */
	public void onTCPServerProxyOpen(JTCPServerProxy proxy);
	
	
	/**
	 * 当有本地请求接入服务器时，本方法将被回调
	 * 
	 * @param proxy 底层TCP服务代理对象
	 * @param conn 本地服务器接入的连接
	 */
	public void onAcceptLocalConnection(JTCPServerProxy proxy, JP2PConnection conn);
	
	
	/**
	 * 底层TCP服务器关闭
	 * @param proxy 底层TCP服务代理对象
	 */
	public void onTCPServerProxyClose(JTCPServerProxy proxy);

}
