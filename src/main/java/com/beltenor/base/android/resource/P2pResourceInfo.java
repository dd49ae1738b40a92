/*
 * Holds one peer download request: the peer's IGRS id, a context string, the remote path and a
 * file name derived from it, the local save path, and the listener for progress callbacks. The
 * fields are public and are also reachable through getters and setters.
 */
package com.beltenor.base.android.resource;

import com.beltenor.base.android.listener.IgrsP2pGetListener;
import com.beltenor.base.android.util.IgrsUtil;

public class P2pResourceInfo {
	public String igrsId;	//对方的IGRSID
	public String context;
	public String name;	// 文件名
	public String path;	// 远程文件路径
	
	public String localPath;//本地保存文件路径
	
	public IgrsP2pGetListener p2pGetListenre;	//下载资源过程的回调函数

	public P2pResourceInfo(){
		
	}
	/**
	 * 
	 * @param igrsId  	对方的igrsId
	 * @param context
	 * @param path   	远程文件路径
	 * @param localPath 本地保存文件路径
	 * @param p2pGetListener 下载资源过程的回调函数
	 */
	public P2pResourceInfo(String igrsId,String context,String path,String localPath,
			IgrsP2pGetListener p2pGetListener){
		// init receives null for name, and the next line fills it from the remote path through
		// IgrsUtil.getFileNameByPath, so this constructor sets name from path.
		init( igrsId, context, null, path, localPath, p2pGetListener);
		name = IgrsUtil.getFileNameByPath(path);
	}

	private void init(String igrsId,String context,String name,String path,String localPath,
	IgrsP2pGetListener p2pGetListener){
		this.igrsId = igrsId;
		this.context = context;
		this.name = name;
		this.path = path;
		this.localPath = localPath;
		this.p2pGetListenre = p2pGetListener;
	}
	
	public void setIgrsId(String igrsId) {
		this.igrsId = igrsId;
	}

	public String getIgrsId() {
		return igrsId;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getContext() {
		return context;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Changing path later does not recompute name, so setName is needed to keep the two
	 * consistent.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public String getpPath() {
		return path;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setP2pGetListenre(IgrsP2pGetListener p2pGetListenre) {
		this.p2pGetListenre = p2pGetListenre;
	}

	public IgrsP2pGetListener getP2pGetListenre() {
		return p2pGetListenre;
	}
	
}
