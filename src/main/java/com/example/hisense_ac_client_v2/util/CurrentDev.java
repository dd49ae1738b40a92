/*
 * A process-wide holder for the connected air conditioner: its id, nickname, verify code and
 * whether it is reached over the WAN. getInstance returns the one shared object.
 */
package com.example.hisense_ac_client_v2.util;

/**
 * The air conditioner the app is connected to; a null id means none is.
 */
public class CurrentDev {
	/**
	 * Created on the first getInstance call and kept afterwards.
	 */
	private static CurrentDev currentDev = null;
	private String id;
	/**
	 * Reads false until setIsWan is called.
	 */
	private boolean isWan;
	private String nickName;
	private String verifyCode;

	private CurrentDev() {
	}

	public static CurrentDev getInstance() {
		if (currentDev == null) {
			currentDev = new CurrentDev();
		}
		return currentDev;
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

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
