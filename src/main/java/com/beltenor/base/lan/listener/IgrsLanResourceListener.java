/*
 * Single callback that receives a whole List of ResourceInfo entries in one call.
 */
package com.beltenor.base.lan.listener;

import com.beltenor.base.android.util.ResourceInfo;

import java.util.List;

/***
 * igrs 当有资源搜索完成时进行回调
 *
 */
public interface IgrsLanResourceListener {
	void processResource(List<ResourceInfo> resourceList);
}
