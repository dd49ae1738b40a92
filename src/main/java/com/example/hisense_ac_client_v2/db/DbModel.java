package com.example.hisense_ac_client_v2.db;

import java.io.Serializable;

/**
 * A bound device as the database keeps it: id, nickname and verify code.
 */
public class DbModel implements Serializable {
	/**
	 * There is no declared serialVersionUID, so any change to the fields makes older serialized
	 * copies unreadable.
	 */
	private String id;
	private String nickName;
	private String checkCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
