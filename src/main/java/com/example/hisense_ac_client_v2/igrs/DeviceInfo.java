/*
 * Plain holder for one device's id, nickname, liveness, network mode and check code.
 */
package com.example.hisense_ac_client_v2.igrs;

public class DeviceInfo {
	public String deviceID;
	public String nickName;
	public boolean isLive;
	public boolean isWan;
	public String checkCode;
}
