/*
 * Builds an IgrsApplicationImpl, passes it through IgrsFactory.getProxy and returns the result
 * cast to IgrsApplication.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsApplication;

/**
 * IgrsApplicationFactory产生IgrsApplication接口实例。  IgrsApplicaiton接口中含有IGRS应用消息发送和接收所需的各项方法。
 */
public final class IgrsApplicationFactory {
	public static IgrsApplication getProxy(){
		IgrsApplication igrsApp = new IgrsApplicationImpl();
		return (IgrsApplication) IgrsFactory.getProxy(igrsApp);
	}
}
