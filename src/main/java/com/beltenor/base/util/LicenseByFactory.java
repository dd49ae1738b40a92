package com.beltenor.base.util;

/**
 * 获取设备ID的方法，实现产品应对各模块的特点来实现自己的device ID
 */
public interface LicenseByFactory{
	/**
	 * 设备的唯一标识 有wifi就以mac地址为标识，如果是没有wifi就以序列号为标示,对于tv为 遥控器mac
	 */
	String getMethodLicenseMethod();
}
