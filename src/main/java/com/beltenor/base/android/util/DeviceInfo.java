/*
 * Holds one device's descriptive fields and status, and moves them between Android processes as a
 * Parcelable. The setters that take strings turn wire text into enum values through IgrsTypeHelper
 * and IgrsType, while the fields stay public for direct access. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order: six strings and two ints, with each
 * enum carried by its numeric typeValue rather than its ordinal.
 */
package com.beltenor.base.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltenor.base.android.util.IgrsType.DeviceStatus;
import com.beltenor.base.android.util.IgrsType.DeviceType;

/**
 * Infomations of a igrs device
 */
public final class DeviceInfo extends BaseEntity implements Parcelable {
	
	public String			deviceid;
	public String			owner;
	public String 			name;
	public String			location;
	public DeviceType 		type;
	public String			vendorCode;
	public String			model;
	public DeviceStatus		status;
	
	/**
	 * New instances start offline, so a device counts as offline until a status is set.
	 */
	public DeviceInfo() {
		status = DeviceStatus.offline;
	}
	
	public DeviceInfo(String deviceid, String owner, String name,
			String location, DeviceType type, String vendorCode,
			String model, DeviceStatus status) {
		this.deviceid = deviceid;
		this.owner = owner;
		this.name = name;
		this.location = location;
		this.type = type;
		this.vendorCode = vendorCode;
		this.model = model;
		this.status = status;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getDeviceid() {
		return deviceid;
	}
	
	public void setOwner(String owner) {
		// Stores whatever IgrsUtil.decode_To_C3tiID returns, so getOwner may not return the
		// argument passed here.
		this.owner = IgrsUtil.decode_To_C3tiID(owner);
	}
	
	public String getOwner() {
		return owner;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setType(String type) {
		// Unrecognized text or null maps to DeviceType.unknown instead of failing.
		this.type = IgrsTypeHelper.getDeviceType(type);
	}
	public DeviceType getType() {
		return type;
	}
	public void setVendorCode(String vendorCode) {
		this.vendorCode = vendorCode;
	}
	public String getVendorCode() {
		return vendorCode;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getModel() {
		return model;
	}
	
	public void setStatus(String status) {
		// Only an exact, case-sensitive match of "online" gives online; "Online" or any other text
		// gives offline.
		this.status = status.equals(DeviceStatus.online.toString()) ? 
				DeviceStatus.online : DeviceStatus.offline;
	}
	
	public void setStatus(DeviceStatus status) {
		this.status = status;
	}
	
	public DeviceStatus getStatus() {
		return status;
	}
	
	public String toString() {
		// String.valueOf lets a null model print as "null", giving for example "null [offline]".
		return new StringBuilder(String.valueOf(model)).append(" [").append(status.toString()).append("]").toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {

		@Override
		public DeviceInfo createFromParcel(Parcel in) {
			// Reads must follow writeToParcel's order exactly; an int outside the known values
			// becomes unknown or offline.
			DeviceInfo resourceInfo = new DeviceInfo();
			resourceInfo.deviceid = in.readString();
			resourceInfo.owner = in.readString();
			resourceInfo.name = in.readString();
			resourceInfo.location = in.readString();
			resourceInfo.type = IgrsType.DeviceType.getTypeByValue(in.readInt());
			resourceInfo.vendorCode = in.readString();
			resourceInfo.model = in.readString();
			resourceInfo.status = IgrsType.DeviceStatus.getLineStatusByValue(in.readInt());
			return resourceInfo;
		}

		@Override
		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings are written as empty strings, so a round trip turns null into "".
		dest.writeString(deviceid == null ? "" : deviceid);
		dest.writeString(owner == null ? "" : owner);
		dest.writeString(name == null ? "" : name);
		dest.writeString(location == null ? "" : location);
		dest.writeInt(type.getTypeValue());
		dest.writeString(vendorCode == null ? "" : vendorCode);
		dest.writeString(model == null ? "" : model);
		dest.writeInt(status.getTypeValue());
	}
}
