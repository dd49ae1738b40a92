/*
 * Holds the air conditioner's latest reported status as mutable static fields, one per reported
 * value, so the whole process shares a single copy and every reader sees the last write. Many
 * fields pair with Command's settings by swapping the hc prefix for hs, for example hssetdegree
 * and hcsetdegree. Unset fields read as 0.
 */
package com.example.hisense_ac_client_v2.igrs;

public class Status {
	/**
	 * 命令执行结果
	 */
	public static int hsresult;
	/**
	 * 命令类型
	 */
	public static int hscommandtype;
	/**
	 * 开关机状态
	 */
	public static int hspoweronoff;
	/**
	 * 运行模式
	 */
	public static int hsrunmode;
	/**
	 * 运行风速
	 */
	public static int hsrunwindspeed;
	/**
	 * 设定温度
	 */
	public static int hssetdegree;
	/**
	 * 室内机环境温度
	 */
	public static double hsdegreeofindoor;
	public static int hsfrequency;
	/**
	 * Indoor temperature is held as a double and can carry a fraction, while this outdoor
	 * temperature is an int.
	 */
	public static int hsdegreeofoutdoor;
	public static int hsfaultcodeofindoor;
	public static int hsfaultcodeofoutdoor;
	public static int hsairquality;
	public static int hsbusyflag;
	/**
	 * 风门左右
	 */
	public static int hsairdoorleftright;
	/**
	 * 风门上下
	 */
	public static int hsairdoorupdown;
	/**
	 * 睡眠
	 */
	public static int hssleep;
	/**
	 * 除余冷
	 */
	public static int hsremoverescold;
	/**
	 * 除余热
	 */
	public static int hsremoveresheat;
	/**
	 * 防冷风
	 */
	public static int hspreventcoldair;

	/**
	 * 高效状态
	 */
	public static int hshigheffect;
	/**
	 * 双模切换
	 */
	public static int hsdualmodeswitch;
	/**
	 * 剩余时间
	 */
	public static int hslefttimeminutes;
	/**
	 * 剩余分钟
	 */
	public static int hsleftminsoff;
	/**
	 * 除霜检查结果
	 */
	public static int hsdefrost;
	/**
	 * 空气清新
	 */
	public static int hsairfresh;
	/**
	 * 节能
	 */
	public static int hssavepower;
	/**
	 * 静音
	 */
	public static int hsmute;
	/**
	 * 预设模式
	 */
	public static int hspresetmode;
	/**
	 * 预设风速
	 */
	public static int hspresetwindspeed;
	/**
	 * 预设温度
	 */
	public static int hspresetdegree;
	/**
	 * 使能
	 */
	public static int hspresetenable;
	/**
	 * 指定预设场景号
	 */
	public static int hspresetno;
	/**
	 * 预设场景按键号
	 */
	public static int hspresetflag;
}
