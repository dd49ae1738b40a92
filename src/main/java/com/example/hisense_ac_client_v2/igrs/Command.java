/*
 * Builds a partial control command for the current air conditioner and sends it as JSON. Each
 * setter stores its value in a field and also records it in realCdMap under the field's name, so
 * only values set since the last send are serialized. sendToDevice adds the device id, verify code
 * and user id from CurrentDev and IgrsInterface. It then hands the JSON to
 * IgrsInterface.sendCmdToDevice and clears the map so the next command starts empty. The fields
 * keep their values across sends, so getters report the last value set rather than what was last
 * sent.
 */
package com.example.hisense_ac_client_v2.igrs;

import com.alibaba.fastjson.JSON;
import com.example.hisense_ac_client_v2.util.CurrentDev;

import java.util.HashMap;
import java.util.Map;

public class Command {
	/* 命令类型 */
	private int hccommandtype;

	/* 开关机 */
	private int hcpoweronoff;

	/* 模式 */
	private int hcsetmode;

	/* 风速 */
	private int hcsetwindspeed;

	/* 设置温度 */
	private int hcsetdegree;

	/* 风向左右 */
	private int hcairdoorleftright;

	/* 风向上下 */
	private int hcairdoorupdown;

	/* 睡眠 */
	private int hcsleep;

	/* 空调自带语音提示 */
	private int hcmute;

	/* 高效 */
	private int hchigheffect;

	/* 双模切换 */
	private int hcdualmodeswitch;

	/* 剩余时间 */
	private int hclefttimeminutes;

	/* 剩余分钟 */
	private int hcleftminsoff;

	/* 空气清新 */
	private int hcairfresh;

	/* 节能 */
	private int hcsavepower;

	/* 按键顺序号 */
	private int hcbuttonsn;

	/* 使能 */
	private int hcpresetenable;

	/* 指定预设场景号 */
	private int hcpresetno;

	/* 预设场景按键号 */
	private int hcpresetflag;

	/* 极速制冷 */
	private int hcautoset;

	/* 是否解除所有绑定关系 */
	private int hcunbindall;

	/* 分级温度加 */
	private int hcdegreeadd;

	/* 分级温度减 */
	private int hcdegreemin;

	/* 设备ID */
	private String hcdeviceid;

	/* 验证码 */
	private String hcverifycode;

	/* 用户ID */
	private String hcuserid;

	/* 仅包含本次设置过的字段，发送后清空 */
	private Map<String, Object> realCdMap;

	public Command() {
		// The map starts empty, so a command sent before any setter is called carries only the
		// three identity entries added by sendToDevice.
		realCdMap = new HashMap<String, Object>();
	}

	/**
	 * Serializes only the entries set since the last clear. For example, after setHcpoweronoff(1)
	 * and setHcsetdegree(26) the JSON holds just those two keys, not every field.
	 */
	public String getCdJsonStr() {
		return JSON.toJSONString(realCdMap);
	}

	public void sendToDevice() {
		// Without a current device id nothing is sent and the map is not cleared. Values set now
		// stay pending and go out with the next send that does have an id.
		if (CurrentDev.getInstance().getId() != null) {
			// The identity values go through the setters so they land in the map, and they are
			// re-added on each send because the previous send cleared them.
			setHcdeviceid(CurrentDev.getInstance().getId());
			setHcverifycode(CurrentDev.getInstance().getVerifyCode());
			setHcuserid(IgrsInterface.getInstance().getUserID());
			// The JSON is built only after the three identity setters above; moving them below
			// this call would send the command without them.
			IgrsInterface.getInstance().sendCmdToDevice(
					CurrentDev.getInstance().getId(), getCdJsonStr(),
					CurrentDev.getInstance().getIsWan());
			// Only the map is cleared, which resets what the next send contains; the fields
			// themselves keep their last values.
			realCdMap.clear();
		}
	}

	/* 命令类型 */
	public int getHccommandtype() {
		// Getters read the field, not the map, so they return the last value set even after a
		// send, or 0 for an int never set.
		return hccommandtype;
	}

	public void setHccommandtype(int hccommandtype) {
		this.hccommandtype = hccommandtype;
		// Each setter records its value under the field's own name; setting a field twice before
		// sending keeps only the latest value because the key is replaced.
		realCdMap.put("hccommandtype", hccommandtype);
	}

	/* 开关机 */
	public int getHcpoweronoff() {
		return hcpoweronoff;
	}

	public void setHcpoweronoff(int hcpoweronoff) {
		this.hcpoweronoff = hcpoweronoff;
		realCdMap.put("hcpoweronoff", hcpoweronoff);
	}

	/**
	 * 模式
	 */
	public int getHcsetmode() {
		return hcsetmode;
	}

	public void setHcsetmode(int hcsetmode) {
		this.hcsetmode = hcsetmode;
		realCdMap.put("hcsetmode", hcsetmode);
	}

	/**
	 * 风速
	 */
	public int getHcsetwindspeed() {
		return hcsetwindspeed;
	}

	public void setHcsetwindspeed(int hcsetwindspeed) {
		this.hcsetwindspeed = hcsetwindspeed;
		realCdMap.put("hcsetwindspeed", hcsetwindspeed);
	}

	/* 设置温度 */
	public int getHcsetdegree() {
		return hcsetdegree;
	}

	public void setHcsetdegree(int hcsetdegree) {
		this.hcsetdegree = hcsetdegree;
		realCdMap.put("hcsetdegree", hcsetdegree);
	}

	/**
	 * 风向左右
	 */
	public int getHcairdoorleftright() {
		return hcairdoorleftright;
	}

	public void setHcairdoorleftright(int hcairdoorleftright) {
		this.hcairdoorleftright = hcairdoorleftright;
		realCdMap.put("hcairdoorleftright", hcairdoorleftright);
	}

	/**
	 * 风向上下
	 */
	public int getHcairdoorupdown() {
		return hcairdoorupdown;
	}

	public void setHcairdoorupdown(int hcairdoorupdown) {
		this.hcairdoorupdown = hcairdoorupdown;
		realCdMap.put("hcairdoorupdown", hcairdoorupdown);
	}

	public int getHcsleep() {
		return hcsleep;
	}

	public void setHcsleep(int hcsleep) {
		this.hcsleep = hcsleep;
		realCdMap.put("hcsleep", hcsleep);
	}

	/* 空调自带语音提示 */
	public int getHcmute() {
		return hcmute;
	}

	public void setHcmute(int hcmute) {
		this.hcmute = hcmute;
		realCdMap.put("hcmute", hcmute);
	}

	/* 高效 */
	public int getHchigheffect() {
		return hchigheffect;
	}

	public void setHchigheffect(int hchigheffect) {
		this.hchigheffect = hchigheffect;
		realCdMap.put("hchigheffect", hchigheffect);
	}

	/* 双模切换 */
	public int getHcdualmodeswitch() {
		return hcdualmodeswitch;
	}

	public void setHcdualmodeswitch(int hcdualmodeswitch) {
		this.hcdualmodeswitch = hcdualmodeswitch;
		realCdMap.put("hcdualmodeswitch", hcdualmodeswitch);
	}

	/* 剩余时间 */
	public int getHclefttimeminutes() {
		return hclefttimeminutes;
	}

	public void setHclefttimeminutes(int hclefttimeminutes) {
		this.hclefttimeminutes = hclefttimeminutes;
		realCdMap.put("hclefttimeminutes", hclefttimeminutes);
	}

	/* 剩余分钟 */
	public int getHsleftminsoff() {
		return hcleftminsoff;
	}

	/**
	 * The value is recorded under the key hcleftminsoff, which is what appears in the JSON
	 * regardless of this method's name.
	 */
	public void setHsleftminsoff(int hcleftminsoff) {
		this.hcleftminsoff = hcleftminsoff;
		realCdMap.put("hcleftminsoff", hcleftminsoff);
	}

	/* 空气清新 */
	public int getHcairfresh() {
		return hcairfresh;
	}

	public void setHcairfresh(int hcairfresh) {
		this.hcairfresh = hcairfresh;
		realCdMap.put("hcairfresh", hcairfresh);
	}

	/* 节能 */
	public int getHcsavepower() {
		return hcsavepower;
	}

	public void setHcsavepower(int hcsavepower) {
		this.hcsavepower = hcsavepower;
		realCdMap.put("hcsavepower", hcsavepower);
	}

	/* 按键顺序号 */
	public int getHcbuttonsn() {
		return hcbuttonsn;
	}

	public void setHcbuttonsn(int hcbuttonsn) {
		this.hcbuttonsn = hcbuttonsn;
		realCdMap.put("hcbuttonsn", hcbuttonsn);
	}

	/* 使能 */
	public int getHcpresetenable() {
		return hcpresetenable;
	}

	public void setHcpresetenable(int hcpresetenable) {
		this.hcpresetenable = hcpresetenable;
		realCdMap.put("hcpresetenable", hcpresetenable);
	}

	/* 指定预设场景号 */
	public int getHcpresetno() {
		return hcpresetno;
	}

	public void setHcpresetno(int hcpresetno) {
		this.hcpresetno = hcpresetno;
		realCdMap.put("hcpresetno", hcpresetno);
	}

	/* 预设场景按键号 */
	public int getHcpresetflag() {
		return hcpresetflag;
	}

	public void setHcpresetflag(int hcpresetflag) {
		this.hcpresetflag = hcpresetflag;
		realCdMap.put("hcpresetflag", hcpresetflag);
	}

	/* 极速制冷 */
	public int getHcautoset() {
		return hcautoset;
	}

	public void setHcautoset(int hcautoset) {
		this.hcautoset = hcautoset;
		realCdMap.put("hcautoset", hcautoset);
	}

	/* 是否解除所有绑定关系 */
	public int getHcunbindall() {
		return hcunbindall;
	}

	public void setHcunbindall(int hcunbindall) {
		this.hcunbindall = hcunbindall;
		realCdMap.put("hcunbindall", hcunbindall);
	}

	/* 分级温度加 */
	public int getHcdegreeadd() {
		return hcdegreeadd;
	}

	public void setHcdegreeadd(int hcdegreeadd) {
		this.hcdegreeadd = hcdegreeadd;
		realCdMap.put("hcdegreeadd", hcdegreeadd);
	}

	/* 分级温度减 */
	public int getHcdegreemin() {
		return hcdegreemin;
	}

	public void setHcdegreemin(int hcdegreemin) {
		this.hcdegreemin = hcdegreemin;
		realCdMap.put("hcdegreemin", hcdegreemin);
	}

	/* 设备ID */
	public String getHcdeviceid() {
		// Returns null until a value is set, either directly or by sendToDevice.
		return hcdeviceid;
	}

	public void setHcdeviceid(String hcdeviceid) {
		this.hcdeviceid = hcdeviceid;
		// Filled in automatically by sendToDevice from CurrentDev, which overwrites any value set
		// here before the send.
		realCdMap.put("hcdeviceid", hcdeviceid);
	}

	/* 验证码 */
	public String getHcverifycode() {
		return hcverifycode;
	}

	public void setHcverifycode(String hcverifycode) {
		this.hcverifycode = hcverifycode;
		realCdMap.put("hcverifycode", hcverifycode);
	}

	/* 用户ID */
	public String getHcuserid() {
		return hcuserid;
	}

	public void setHcuserid(String hcuserid) {
		this.hcuserid = hcuserid;
		realCdMap.put("hcuserid", hcuserid);
	}

}
