/*
 * Declares the messaging API: sending normal or real-time messages that carry an application id,
 * an app class and a data string, either addressed to a user name or sent towards a device, and
 * registering listeners for either kind of message. Each send method returns an int status to its
 * caller.
 */
package com.beltenor.base.android;

import com.beltenor.base.android.listener.IgrsNormalMsgListener;
import com.beltenor.base.android.listener.IgrsRealTimeMsgListener;
import com.beltenor.base.android.util.IgrsType;

/**
 * 
 *IgrsApplication接口
 */
public interface IgrsApplication
{
    public int igrs_Send_Normal_Msg_To_User(String userName, String applicationId,
            String appClass, String msgData);

    public int igrs_Send_Normal_Msg_To_Device(String applicationId, String appClass, String msgData);

    /**
     * Real-time sends take the same arguments as the normal ones plus an IgrsType.RealTimeMsgType,
     * which the normal variants have no slot for.
     */
    public int igrs_Send_RealTime_Msg_To_User(String userName, String applicationId,
            String appClass, String msgData, IgrsType.RealTimeMsgType type);

    public int igrs_Send_RealTime_Msg_To_Device(String applicationId, String appClass,
            String msgData, IgrsType.RealTimeMsgType type);

    public void addIgrsNormalMsgListener_To_User(IgrsNormalMsgListener igrsNormalMsgListener,
            String userName);

    public void addIgrsNormalMsgListener_To_Device(IgrsNormalMsgListener igrsNormalMsgListener,
            String applicationId);

    public void addIgrsRealTimeMsgListener_To_User(IgrsRealTimeMsgListener igrsRealTimeMsgListener,
            String userName);

    public void addIgrsRealTimeMsgListener_To_Device(
            IgrsRealTimeMsgListener igrsRealTimeMsgListener, String applicationId);
}
