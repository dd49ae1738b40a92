/*
 * Builds a new IgrsVideoImpl and returns it wrapped by IgrsFactory.getProxy.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsVideo;

public class IgrsVideoFactory {
	
	public static IgrsVideo getProxy()
	{
		IgrsVideo igrsVideo = new IgrsVideoImpl();
		
		return (IgrsVideo) IgrsFactory.getProxy(igrsVideo);
	}
}
