/*
 * Holds the wide-area and local-network connection flags, both false until set.
 */
package com.beltenor.base.conn;

public class NetWorkStatesInfo {

	/**
	 * 广域网状态
	 */
	public boolean internetState;
	/**
	 * 局域网状态
	 */
	public boolean lanState;
	
	/**
	 * 构造
	 */
	public NetWorkStatesInfo() {
		internetState = false;
		lanState = false;
	}
}
