/*
 * Callback for incoming P2P requests: a get names a device and source, while a put also names a
 * destination and carries the transfer request object.
 */
package com.beltenor.base.android.listener;

import com.beltenor.base.android.factory.IgrsFileTransferRequest;

/**
 * IgrsP2pListener
 * 监听P2P浏览,下载,上传请求
 */
public interface IgrsP2pListener {
	public void p2p_Get_Notify(String deviceId, String src);
	public void p2p_Put_Notify(String deviceId, String dest, IgrsFileTransferRequest request);
}
