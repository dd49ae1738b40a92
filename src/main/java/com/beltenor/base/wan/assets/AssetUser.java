/*
 * A user entity that adds an old-password field to UserDeviceEntity; AssetRoster builds it from
 * roster JIDs.
 */
package com.beltenor.base.wan.assets;

public class AssetUser extends UserDeviceEntity {
	private String oldPassword;

	public AssetUser(String domain) {
		super(domain);
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
}
