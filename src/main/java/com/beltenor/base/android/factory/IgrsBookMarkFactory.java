/*
 * Creates an IgrsBookMarkImpl, passes it through IgrsFactory.getProxy and returns the result cast
 * to IgrsBookMark.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsBookMark;

/**
 * IgrsBookMarkFactory产生IgrsBookMark接口实例。
 */
public class IgrsBookMarkFactory {
	public static IgrsBookMark getProxy(){
		IgrsBookMark igrsBookMark = new IgrsBookMarkImpl();
		return (IgrsBookMark) IgrsFactory.getProxy(igrsBookMark);
	}
}
