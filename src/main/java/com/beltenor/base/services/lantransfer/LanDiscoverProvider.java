/*
 * Declares a LAN discovery component's operations: two state checks, starting directory sharing
 * with an int result, and an address lookup.
 */
package com.beltenor.base.services.lantransfer;

import com.beltenor.base.lan.beans.ResouceLocalAddressUrlBean;

/**
 * description:局域网发现协议接口函数
 *
 */
public interface LanDiscoverProvider {

	public boolean isExecuting();

	public boolean isRunning();

	/** 拉起局域网发现协议 */
	public int startProxySharingDirectory();

	/** 取本地分享url */
	public void getLocalSharingAddress(ResouceLocalAddressUrlBean pathGet);	
}
