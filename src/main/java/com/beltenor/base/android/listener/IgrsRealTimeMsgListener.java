/*
 * Callback receiving a real-time message with sender, recipient, action, information and its
 * IgrsType kind.
 */
package com.beltenor.base.android.listener;

import com.beltenor.base.android.util.IgrsType;

public interface IgrsRealTimeMsgListener {
	public void processRealTimeMsg(String from, String to, String action, String information, IgrsType.RealTimeMsgType type);
}
