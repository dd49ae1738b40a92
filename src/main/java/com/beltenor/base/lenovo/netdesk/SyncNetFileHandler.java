/*
 * Callback for transfer progress. UploadUtil calls only onDownloadSize, passing the running byte
 * total across all blocks.
 */
package com.beltenor.base.lenovo.netdesk;

/**
 * 文件传输状态回调
 */
public interface SyncNetFileHandler {
	void onLoadDataChanged(int startindex,int loadedsize);
	/**
	 * 下载文件或上传文件之后执行
	 */
	void onEnd();
	/**
	 * 下载完成之后执行
	 * 
	 * @param path
	 */
	void onDownloadOver(String path);
	
	void onDownloadPause(String path);

	
	void onDownloadSize(int length);
	
	/**
	 * 上传下载时出现异常通知
	 * @param errorCode
	 */
	void onDownloadException(int errorCode);

}
