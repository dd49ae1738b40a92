/*
 * Holds a LAN peer's host, service name, nickname and device type, built either from an LLPresence
 * or field by field, and passes between Android components as a Parcelable. Identity rests on the
 * service name alone, because equals and hashCode ignore the other three fields. Two records for
 * the same service with different hosts therefore count as one entry in a set or as one map key.
 */
package com.beltenor.base.lan;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;

import org.jivesoftware.smack.LLPresence;

/**
 * Igrs在局域网内的信息，留存用的
 *
 */
public class IgrsLanInfo implements Parcelable {
	
	private String host;
	private String serviceName;
	private String nickName;
	private IgrsType.DeviceType deviceType;
	
	/**
	 * 构造函数
	 */
	public IgrsLanInfo(){
		
	}
	
	/**
	 * 构造函数
	 * @param llPresence
	 */
	public IgrsLanInfo(LLPresence llPresence){
		this.host = llPresence.getHost();
		this.serviceName = llPresence.getServiceName();
		this.nickName = llPresence.getNick();
		// IgrsTypeHelper maps the presence's type value to a DeviceType.
		this.deviceType = IgrsTypeHelper.getDeviceType(llPresence.getType());
	}
	
	/**
	 * 设置Host
	 * @param host host信息
	 */
	public void setHost(String host){
		this.host = host;
	}
	/**
	 * 获取设备的host信息
	 * @return host信息
	 */
	public String getHost(){
		return this.host;
	}
	
	/**
	 * 设置当前设备的服务名
	 * @param serviceName 服务名
	 */
	public void setServiceName(String serviceName){
		this.serviceName = serviceName;
	}
	
	/**
	 * 获取当前设备在局域网内的服务名
	 * @return 服务名
	 */
	public String getServiceName(){
		return this.serviceName;
	}
	
	/**
	 * 设置用户的昵称
	 * @param nickName
	 */
	public void setNickName(String nickName){
		this.nickName = nickName;
	}
	
	/**
	 * 获取用户的昵称
	 * @return
	 */
	public String getNickName(){
		return this.nickName;
	}
	
	/**
	 * 设置设备的类别
	 * @param deviceType
	 */
	public void setDeviceType(IgrsType.DeviceType deviceType){
		this.deviceType = deviceType;
	}
	
	/**
	 * 获取设备的类别
	 * @return
	 */
	public IgrsType.DeviceType getDeviceType(){
		return this.deviceType;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match createFromParcel: three strings first, then the device
		// type's int value.
		dest.writeString(host);
		dest.writeString(serviceName);
		dest.writeString(nickName);
		dest.writeInt(deviceType.getTypeValue());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only serviceName is hashed, which keeps hashCode consistent with equals; a null name
		// gives 31*1+0 = 31.
		result = prime * result + ((serviceName == null) ? 0 : serviceName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		IgrsLanInfo other = (IgrsLanInfo) obj;
		// Two null service names count as equal.
		if(serviceName == null){
			if(other.serviceName != null){
				return false;
			}
				
		}else if(!serviceName.equals(other.serviceName))
			return false;
		
		return true;
	}
	
	public static final Parcelable.Creator<IgrsLanInfo> CREATOR = new Parcelable.Creator<IgrsLanInfo>() {
		@Override
		public IgrsLanInfo createFromParcel(Parcel source){
			String host = source.readString();
			String serviceName = source.readString();
			String nickName = source.readString();
			int deviceTypeValue = source.readInt();
			IgrsLanInfo igrsLanInfo = new IgrsLanInfo();
			igrsLanInfo.setHost(host);
			igrsLanInfo.setServiceName(serviceName);
			igrsLanInfo.setNickName(nickName);
			// getTypeByValue turns the int written by getTypeValue back into a DeviceType.
			igrsLanInfo.setDeviceType(IgrsType.DeviceType.getTypeByValue(deviceTypeValue));
			return igrsLanInfo;
		}

		@Override
		public IgrsLanInfo[] newArray(int size) {
			return new IgrsLanInfo[size];
		}
		
	};
}
