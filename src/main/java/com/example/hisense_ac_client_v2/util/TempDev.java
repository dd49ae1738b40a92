/*
 * Holds one shared record of a device's id, WAN flag, nickname and check code. Callers reach it
 * only through getInstance, so each setter changes the object that all other callers read.
 */
package com.example.hisense_ac_client_v2.util;

/**
 * The air conditioner being bound or connected; it becomes the CurrentDev when the device accepts.
 */
public class TempDev {
	private static TempDev tempDev = null;
	private String id;
	private boolean isWan;
	private String nickName;
	private String checkCode;

	private TempDev() {
	}

	/**
	 * Creates the instance on the first call and hands back that same object on every later call.
	 */
	public static TempDev getInstance() {
		if (tempDev == null) {
			tempDev = new TempDev();
		}
		return tempDev;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean getIsWan() {
		return isWan;
	}

	public void setIsWan(boolean isWan) {
		this.isWan = isWan;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
}
