/*
 * A Parcelable record of five strings describing one device. writeToParcel and the private Parcel
 * constructor handle the fields in the same fixed order, and CREATOR lets the receiving process
 * rebuild single objects and arrays.
 */
package com.beltenor.mdns;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One device found (or announced) by the mDNS finder, as sent to NotifyDevice clients and
 * DeivceMsgCallBack callbacks.
 */
public class DeviceInfo implements Parcelable {
	public String serviceName;
	public String port;
	public String ip;
	public String type;
	public String info;

	public DeviceInfo() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Reordering one side without the other
	 * silently swaps values between fields.
	 */
	private DeviceInfo(Parcel in) {
		serviceName = in.readString();
		port = in.readString();
		ip = in.readString();
		type = in.readString();
		info = in.readString();
	}

	@Override
	public int describeContents() {
		// Zero because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serviceName);
		dest.writeString(port);
		dest.writeString(ip);
		dest.writeString(type);
		dest.writeString(info);
	}

	/**
	 * Parcelable requires this static field. The framework calls it to unparcel instances and to
	 * allocate arrays of them.
	 */
	public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {

		@Override
		public DeviceInfo createFromParcel(Parcel in) {
			return new DeviceInfo(in);
		}

		@Override
		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};
}
