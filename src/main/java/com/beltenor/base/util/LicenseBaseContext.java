/*
 * Gets a device identifier from the subclass and, if the subclass allows registration, points the
 * shared AccountAccessManager at a server taken from preferences and asks it for a license for
 * that identifier. A license longer than 24 characters is saved together with the identifier.
 * Otherwise getMacAddress is cleared. Subclasses also supply endActionOver, which done never calls
 * itself.
 */
package com.beltenor.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.beltenor.base.wan.AccountAccessManager;

/**
 * 负责获取设备ID以及商家代码并通过网络获取LicenseCode 在用获得这些数据，需要实现这个方法声明
 */
public abstract class LicenseBaseContext implements LicenseByFactory {
	private AccountAccessManager accountAccessManager = AccountAccessManager.getInstance();
	protected SharedPreferences mPreferences = null;
	/**
	 * 设备的唯一标识 有wifi就以mac地址为标识，如果是没有wifi就以序列号为标示,对于tv为 遥控器mac
	 */
	public String getMacAddress;
	public String licenseID = null;

	protected Context context;

	public LicenseBaseContext(Context context) {
		this.context = context;
		mPreferences = this.context.getSharedPreferences("setting_infos",
				Context.MODE_PRIVATE);
	}

	/**
	 * 在执行endActionOver前执行，主要用于取得licenseID、设备的唯一标识
	 */
	public void done() {
		getMacAddress = getMethodLicenseMethod();
		if (!isRegisterSubmit())
			return;
		if (getMacAddress != null) {
			/**
			 * 初始化服务器配置
			 */
			try {
				String host = mPreferences.getString("httpServer",
						"license-portal.example");
				int httport = mPreferences.getInt("httpPort",
						8080);
				int httpsport = mPreferences.getInt("httpsPort",
						8843);
				accountAccessManager
						.initServerConfig(host, httport, httpsport);
			} catch (Exception e) {
				// A failed server setup is only logged, and the license request below still runs.
				e.printStackTrace();
			}

			if (getMacAddress != null) {
				// For example, "AA:BB-CC " becomes "aabbcc".
				getMacAddress = getMacAddress.toLowerCase().trim()
						.replace(":", "")
						.replace("-", "");
				String domain = mPreferences.getString("domain", "igrs");
				licenseID = accountAccessManager.getLicenseByMacAddress(getMacAddress,
						domain, CommonModelUtil.getBuildName(), Build.ID);
				// The length must exceed 24 so that substring(16, 24) cannot throw.
				if (licenseID != null && licenseID.length() > 24) {
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putString("licenseCode", licenseID);
					editor.putString("deviceID", getMacAddress);
					// 截取其中的8位作注册返回验
					editor.putString("verifyCode", licenseID.substring(16, 24));
					editor.commit();
				} else {
					// A null value here shows that no usable license was received.
					getMacAddress = null;
				}
			}
		}
	}

	/**
	 * 在取得licenseID、设备的唯一标识之后执行
	 * @param errorMessage 错误原因
	 */
	public abstract void endActionOver(String errorMessage);

	/**
	 * 是否用于注册发送到PG
     */
	protected abstract boolean isRegisterSubmit();

}
