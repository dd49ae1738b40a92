/*
 * Exposes device operations on the shared engine and fans their results out to registered
 * IgrsDeviceListeners. Most operations start a thread that calls the engine and then loops over
 * the listener Vector, so callbacks arrive on that worker thread and nothing is returned to the
 * caller. Renaming a device and reading the local id are synchronous instead. Presence events from
 * the engine become online or offline status callbacks.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsDevice;
import com.beltenor.base.android.listener.IgrsDeviceListener;
import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.android.util.IgrsType;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.packet.Presence;

final class IgrsDeviceImpl implements IgrsDevice,IgrsPresenceListener {
	/**
	 * Shared by the caller threads that add or remove listeners and the worker threads that notify
	 * them; Vector's methods are synchronized.
	 */
	protected Vector<IgrsDeviceListener> deviceListeners = new Vector<IgrsDeviceListener>();
	public IgrsDeviceImpl() {
		// Registers for presence only if the engine exists at construction, so an instance built
		// before IgrsCoreImpl.getInstance gets no status callbacks.
		if(IgrsCoreImpl.getIgrs()!=null) {
			IgrsCoreImpl.getIgrs().addIgrsPresenceListener(this,false);
		}
	}
	@Override
	public void addIgrsDeviceListener(IgrsDeviceListener deviceListener) {
		//IgrsDeviceListener 存在就不再添加
		if(!deviceListeners.contains(deviceListener)) {
			deviceListeners.addElement(deviceListener);
		}
	}
	
	@Override
	public void removeIgrsDeviceListener(IgrsDeviceListener deviceListener) {
		//移除listener
		deviceListeners.remove(deviceListener);
	}

	@Override
	public int igrs_GetVerifyCode(String userId) {
		//获取注册验证码
		return 0;
	}

	@Override
	public String igrs_Get_Local_DeviceId() {
		return IgrsCoreImpl.getIgrs().getLocalDeviceId();
	}
	
	
	@Override
	public void igrs_Get_Device_Info() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				notify_Igrs_Get_Device_Info_Result(IgrsCoreImpl.getIgrs().getLocalDeviceInfo());
				}
		}).start();
	}
	
	@Override
	public void igrs_Get_Device_List() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				notify_Igrs_Get_Device_List_Result(IgrsCoreImpl.getIgrs().getMyDeviceList());
			}
		}).start();

	}
	
	@Override
	public int igrs_Modify_DeviceName(String deviceid, String name) {
		// Unlike the neighbouring operations, this runs on the caller's thread and returns the
		// engine's code directly.
		return IgrsCoreImpl.getIgrs().setNameOfDevice(deviceid, name);
	}
	
	@Override
	public void igrs_Modify_DeviceLocation(String deviceid, String location) {
		new Thread(new Runnable(){
			@Override	
			public void run() {
				int ret = IgrsCoreImpl.getIgrs().setLocationOfDevice(deviceid, location);
				//设备位置修改通知
				notify_igrs_Modify_DeviceLocation_Result(ret);
			}
		}).start();

	}
	
	@Override
	public void igrs_User_UnBind_Device(String deviceId, String verifyCode) {
		new Thread(new Runnable(){
			@Override	
			public void run() {
				int ret = IgrsCoreImpl.getIgrs().userUnBindDevice(deviceId, verifyCode);
				//设备解绑操作结果通知
				notify_Igrs_User_UnBind_Device_Resul(ret);
			}
		}).start();
	}

	@Override
	public void igrs_User_Bind_Device(String deviceId, String verifyCode) {
		new Thread(new Runnable(){
			@Override	
			public void run() {
				int ret = IgrsCoreImpl.getIgrs().userBindDevice(deviceId, verifyCode);
				//设备绑定操作结果通知
				notify_Igrs_User_Bind_Device_Resul(ret);
			}
		}).start();
	}
	@Override
	public void processPresence(String id, Presence.Type type) {
		// Other presence types are dropped, so listeners see only online and offline transitions.
		if(type.equals(Presence.Type.available) | type.equals(Presence.Type.unavailable)) {
			notify_Igrs_Device_Status(id,type);
		}
	}
	
	protected void notify_Igrs_User_Bind_Device_Resul(int ret) {
		// Each notify method walks the listeners in the order they were added and passes the same
		// value to the matching callback.
		Enumeration<IgrsDeviceListener> e = deviceListeners.elements();
		while(e.hasMoreElements()) {
			IgrsDeviceListener deviceL = e.nextElement();
			deviceL.igrs_User_Bind_Device_Result(ret);
		}
	}
	
	protected void notify_Igrs_User_UnBind_Device_Resul(int ret) {
		Enumeration<IgrsDeviceListener> e = deviceListeners.elements();
		while(e.hasMoreElements()) {
			IgrsDeviceListener deviceL = e.nextElement();
			deviceL.igrs_User_UnBind_Device_Result(ret);
		}
	}


	protected void notify_Igrs_Get_Device_List_Result(List<DeviceInfo> list) {
		Enumeration<IgrsDeviceListener> e = deviceListeners.elements();
		while(e.hasMoreElements()) {
			IgrsDeviceListener deviceL = e.nextElement();
			deviceL.igrs_Get_Device_List_Result(list);
		}
	}
	
	protected void notify_Igrs_Get_Device_Info_Result(DeviceInfo deviceInfo) {
		Enumeration<IgrsDeviceListener> e = deviceListeners.elements();
		while(e.hasMoreElements()) {
			IgrsDeviceListener deviceL = e.nextElement();
			deviceL.igrs_Get_Device_Info_Result(deviceInfo);
		}
	}

	
	protected void notify_igrs_Modify_DeviceLocation_Result(int ret) {
		Enumeration<IgrsDeviceListener> e = deviceListeners.elements();
		while(e.hasMoreElements()) {
			IgrsDeviceListener deviceL = e.nextElement();
			deviceL.igrs_Modify_DeviceLocation_Result(ret);
		}
	}

	//设备状态通知
	private void notify_Igrs_Device_Status(String id,Presence.Type type) {
		// Starts as offline so that any type other than available maps to offline; processPresence
		// only passes available and unavailable here.
		IgrsType.DeviceStatus p =  IgrsType.DeviceStatus.offline;
		if(type.equals(Presence.Type.available)) {
			p = IgrsType.DeviceStatus.online;
		} else if(type.equals(Presence.Type.unavailable)) {
			p = IgrsType.DeviceStatus.offline;
		}
		
		Enumeration<IgrsDeviceListener> e = deviceListeners.elements();
		while(e.hasMoreElements()) {
			IgrsDeviceListener deviceL = e.nextElement();
			deviceL.igrs_Device_Status(id,p);
		}
	}
}
