/*
 * isNotNeedAck is true while at most 60 whole seconds have passed since lastAckTime; for example,
 * 60,999 ms still counts as 60.
 */
package com.beltenor.base.lan.packet;

/***
 * 滑动窗口的应答确认机制
 *
 */
public class SlidingWindowsReply{
	public long lastAckTime;//上次的确认时间
	public long beginTime;

	public boolean isNotNeedAck(long currentTime)
	{
		long senconds = (currentTime-lastAckTime)/1000;
		if(senconds <= 60)
		{
			return true;
		}
 		return false;
	}

}
