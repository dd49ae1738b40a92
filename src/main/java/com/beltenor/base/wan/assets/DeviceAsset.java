package com.beltenor.base.wan.assets;

import com.beltenor.base.android.util.DeviceInfo;

/**
 * A device account together with the data of a bind (verify code, packet id) and of the portal
 * requests (device info, new password).
 */
public class DeviceAsset extends UserDeviceEntity {
	private String packetID;
	private String verifyCode;
	private String newPassword;
	private DeviceInfo info;

	/**
	 * The domain stays fixed for the life of the object; toJid() joins it with the name.
	 */
	public DeviceAsset(String domain) {
		super(domain);
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public DeviceInfo getInfo() {
		return info;
	}
}
