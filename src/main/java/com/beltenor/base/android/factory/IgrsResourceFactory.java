/*
 * Each call builds a new IgrsResourceImpl and returns it via IgrsFactory.getProxy.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsResource;

public class IgrsResourceFactory {
	public static IgrsResource getProxy() {
		IgrsResource igrsResource = new IgrsResourceImpl();
		return (IgrsResource)IgrsFactory.getProxy(igrsResource);
	}
}
