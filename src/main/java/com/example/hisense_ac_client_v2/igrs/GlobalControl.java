/*
 * Holds a debug switch, int message codes for service, device, air-conditioner and EPG events, and
 * user registration and login codes. It also holds one shared mutable counter. All members are
 * static, so one copy serves the whole process.
 */
package com.example.hisense_ac_client_v2.igrs;

public class GlobalControl {

	/**
	 * 代码调试开关
	 */
	public static final boolean PROGRAM_DEBUG = false;

	// 服务连接失败
	public static final int SERVICE_CONNECT_FAILURE = 10;
	// 服务连接成功
	public static final int SERVICE_CONNECT_SUCCESS = 20;
	// 设备名称刷新
	public static final int RESOURCE_FRIENDLY_UPDATE = 10;
	// 控制设备将启动
	public static final int SEND_CMD_START_RVC = 22;
	// 本地设备刷新
	public static final int LOCAL_DEVICE_LIST_REFRESH = 22;
	// 剧集海报推荐信息返回
	public static final int File_JINGLE_RECEIVE = 23;
	// 外网下 控制设备返回
	public static final int SEND_CONTROL_CMD_RCV = 24;
	// 本地控制设备 返回数据展示
	public static final int LOCAL_ADDRESS_BACK_RCV = 25;
	// 本地 EPG 搜索返回
	public static final int LOCAL_EPG_SERACH_BACK_RCV = 26;
	// 空调状态返回
	public static final int AIR_CONDITION_BACK_RCV = 27;

	// 设备返回的状态信息
	public static final int AIR_CONDITION_BACK_WAN_RCV = 28;
	// 空调命令应答
	public static final int AIR_CONDITION_CMD_ACK = 29;

	// 外网空调命令返回
	public static final int WAN_CONDITION_SEND_ACK = 60;

	public static final int FULL_ADDRESS_PATH = 21;

	/**
	 * The user codes 2000 and 2001 lie far above the event codes, which run from 10 to 60 apart
	 * from the EPG codes.
	 */
	public static final int USER_REG_CODE = 2000;
	public static final int USER_LOGIN_CODE = 2001;

	/**
	 * volatile makes a write from one thread visible to reads in other threads.
	 */
	public static volatile int opertor_index = 0;

	/**
	 * EPG命令返回
	 */
	public static final int EPG_CHANNEL_RESPONSE = 0xc8;
	/**
	 * The EPG codes run from 0xc8 to 0xca, that is 200 to 202.
	 */
	public static final int EPG_DETAIL_RESPONSE = 0xc9;
	public static final int EPG_CHANNEL_LIST_RESPONSE = 0xca;

}
