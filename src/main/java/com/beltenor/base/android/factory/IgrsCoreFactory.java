/*
 * Passes the IgrsCoreImpl singleton through IgrsFactory.getProxy and returns it as IgrsCore.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsCore;

public final class IgrsCoreFactory {
	public static IgrsCore getProxy() {
		IgrsCore igrsCore = IgrsCoreImpl.getInstance();
		return (IgrsCore)IgrsFactory.getProxy(igrsCore);
	}
}
