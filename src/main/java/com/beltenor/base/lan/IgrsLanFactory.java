/*
 * Lazily creates one shared IgrsLanImpl and hands it out as an IgrsLan.
 */
package com.beltenor.base.lan;

/**
 * Igrs局域网的工厂类
 *
 */
public class IgrsLanFactory {
	
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile IgrsLan igrsLLService = null;
	
	/**
	 * 获取局域网的实现类
	 * @return
	 */
	public static IgrsLan getInstance(){
		if(igrsLLService == null){
			synchronized(IgrsLanFactory.class){
				if(igrsLLService == null){
					igrsLLService = new IgrsLanImpl();
				}
			}
		}
		return igrsLLService;
	}
}
