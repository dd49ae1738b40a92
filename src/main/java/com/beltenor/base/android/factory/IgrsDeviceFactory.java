/*
 * Each call builds a new IgrsDeviceImpl and returns it via IgrsFactory.getProxy.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsDevice;

public class IgrsDeviceFactory {
	public static IgrsDevice getProxy() {
		IgrsDevice igrsDevice = new IgrsDeviceImpl();
		return (IgrsDevice)IgrsFactory.getProxy(igrsDevice);
	}
}
