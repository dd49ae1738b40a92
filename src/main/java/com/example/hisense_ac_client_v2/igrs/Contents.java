/*
 * Holds app-wide static values: current-device state (name, id, sharing time, network mode, share
 * flags) and int codes for results and settings requests. It also holds two string on/off flags.
 * The int codes are all distinct from each other at their declared values. The hex codes fill 0x1E
 * to 0x2C, that is 30 to 44, just above the decimal codes 26 to 29.
 */
package com.example.hisense_ac_client_v2.igrs;

public class Contents {

	/**
	 * These are non-final, so any code can overwrite them and every reader sees the same single
	 * copy.
	 */
	public static String DEVICE_NAME = "";// 当前设备名
	public static int DEVICE_ID = 0;// 当前设备id
	public static long SHARED_TIME = 0;// 当前设备分享时间
	public static boolean ISWAN = false;// 外网控制
	public static int ERWEIMARESULT = 90;// 二维码结果
	public static final int CITYRESULTCODE = 20;
	public static int HELPFORMAIN = 51;
	public static int SHAREDLISTANDSHARED = 28;// 刷新分享、被分享列表
	public static int WINDUPDOWN = 27;
	public static int RESULTCUSTOM = 26;// 自定义成功后，返回
	public static boolean IS_SHARED = false;// 当前设备分享是否 true 成功
	public static int GUZHANG = 53;
	public static int MODE_TIME = 52;
	public static int DEVICEID = 0;
	public static int CODELOGIN=29;//用验证码登录
	/**
	 * 结果状态
	 */
	public static final int LAN_DECEIVE_RENAME = 0x00000025;// 内网设备本地修改名称

	public static final int WAN_DECEIVE_RENAME = 0x00000024;// 外网设备本地修改名称
	public static final int WAN_DECEIVE_BIND = 0x00000026;// 外网设备绑定
	public static final int RESULT_SMART = 0x0000001E;// 智能提示

	public static final int RESULT_DEVICELIST = 0x0000001F;// 设备列表

	public static int SHARED_ID = 0;// 被分享ID
	public static int SHAEWD_PWER = 0;// 分享功率
	/**
	 * On/off is expressed as two-character strings, "01" for open and "00" for closed, not as
	 * ints.
	 */
	public static final String AIROPEN = "01";// 打开
	public static final String AIRCLOSE = "00";// 关闭
	/**
	 * 0x27 is 39, so this code sits after LAN_DECEIVE_RENAME (0x25, 37) and WAN_DECEIVE_BIND
	 * (0x26, 38).
	 */
	public static final int MADE_SET_MODE = 0x00000027;// 设置模式
	public static final int MADE_SET_DEGREE = 0x00000029;// 设置温度
	public static final int MADE_SET_LEFTRIGHT = 0x0000002B;// 设置风向左右参数
	public static final int MADE_SET_HCMUTE = 0x0000002C;// 设置声音打开关闭

	public static final int RESULT_F_DEVICELIST = 0x00000020;// 分享设备列表
	public static final int MADE_SET_SPEED = 0x00000028;// 设置风速

	public static final int RESULT_SHARECONFIG = 0x00000021;// 分享时 修改功率，定时功能的返回值
	public static final int RESULT_SET_MODE = 0x00000022;// 修改模式 返回值
	public static final int RESULT_SET_SPLEED = 0x00000023;// 修改风速
	/**
	 * 设备重命名修改返回值
	 */
	public static final int MADE_RESULT = 0x0000002A;// 设备重命名修改返回值

}
