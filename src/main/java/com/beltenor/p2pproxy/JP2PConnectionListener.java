package com.beltenor.p2pproxy;

/**
 * 虚拟通道连接状态映射监听接口
 * 该接口主要定义了虚拟通道连接和失败的时的回调方法
 */
public interface JP2PConnectionListener {
	
	/**
	 * 当底层虚拟通道与对端建立连接成功时，本方法将被调用
	 * 
	 * @param conn 虚拟通道连接映射代理对象
	 */
	public void onConnect(JP2PConnection conn);
	
	
	/**
	 * 当底层虚拟通道与对端建立连接失败时，本方法将被调用
	 * 
	 * @param conn 虚拟通道连接映射代理对象
	 * @param subcode 底层内部错误代码
	 */
	public void onDisconnect(JP2PConnection conn, int subcode);

}
