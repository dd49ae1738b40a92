/*
 * Callback that receives the list of resource entries produced by a P2P browse request.
 */
package com.beltenor.base.android.listener;

import com.beltenor.base.android.util.ResourceInfo;

import java.util.List;

/**
 * IgrsP2pBrowseListener
 * 监听P2P浏览发送请求
 */
public interface IgrsP2pBrowseListener {
	public void receive(List<ResourceInfo> edit_file_list);
}
