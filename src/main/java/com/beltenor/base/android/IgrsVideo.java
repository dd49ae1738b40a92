/*
 * Declares recommending a video description to a user or device, sending a key value or play URL
 * to a device, and managing video listeners.
 */
package com.beltenor.base.android;

import com.beltenor.base.android.listener.IgrsVideoListener;

/**
 * 推送视频内容到设备、用户、发送控制命令给电视
 *IgrsVideo
 *
 */
public interface IgrsVideo
{

    public int igrs_Video_Recommend_To_User(String userName, String videoDesc);

    public int igrs_Video_Recommend_To_Device(String deviceId, String videoDesc);

    public int igrs_Key_Send_To_Device(String deviceNameOrId, String keyValue);

    public int igrs_Send_Cmd_To_Tv(String deviceNameOrId, String playUrl);

    public void addIgrsVideoListener(IgrsVideoListener igrsVideoListener);

    public void removeIgrsVideoListener(IgrsVideoListener igrsVideoListener);
}
