package com.beltenor.base.android.listener;

/**
 * IgrsCoreListener
 * 返回省平台用户注册和登录
 */
public interface IgrsCoreListener {
	/**返回值- 0:失败		1:成功*/
	public void igrs_Register_User_Result(int result);
	/**
	 * Result of the login request: 0 means failure and 1 means success, the same as for
	 * registration.
	 */
	public void igrs_User_Login_Result(int result);
}
