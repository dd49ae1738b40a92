package com.beltenor.base.android.listener;

import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.android.util.IgrsType;

import java.util.List;

/**
 * IgrsDeviceListener
 * 返回省平台设备查询,绑定解绑,设备状态
 */
public interface IgrsDeviceListener {
	/** 通知节点(设备)上下线 */
	public void igrs_Device_Status(String deviceid, IgrsType.DeviceStatus status);
	
	/**返回值- 0:失败		1:成功*/
	public void igrs_User_Bind_Device_Result(int result);
	/**返回值- 0:失败		1:成功*/
	public void igrs_User_UnBind_Device_Result(int result);
	
	/**返回单个设备信息*/
	public void igrs_Get_Device_Info_Result(DeviceInfo deviceInfo);
	/**返回设备列表*/
	public void igrs_Get_Device_List_Result(List<DeviceInfo> deviceList);
	/**返回值- 0:失败		1:成功*/
	public void igrs_Modify_DeviceLocation_Result(int result);
}
