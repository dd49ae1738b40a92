package com.beltenor.base.services.commend;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltenor.base.android.util.IgrsType;

/**
 * A media item recommended to a LAN device for playing (the av/playto push). It travels as a
 * Parcelable (binder call sendLanDevicePlayerMessage, or Bundle key "bean"). Parcel order: to,
 * receiveDeviceId, cid, gid, imgurl, timestamp, title, playType, filesize, playNow.
 */
public class CommonInfoRecommendBean implements Parcelable {

	// 目标设备；为空时使用receiveDeviceId
	private String to;
	private String receiveDeviceId;
	// 云平台id
	private String cid;
	// 资源地址
	private String gid;
	private String imgurl;
	// 播放位置
	private long timestamp;
	private String title;
	private IgrsType.FileType playType;
	private String filesize;
	private String playNow;

	/**
	 * After a parcel round trip, every string getter returns "" rather than null.
	 */
	public String getTo() {
		return to;
	}

	public String getReceiveDeviceId() {
		return receiveDeviceId;
	}

	public String getCid() {
		return cid;
	}

	public String getGid() {
		return gid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getTitle() {
		return title;
	}

	public IgrsType.FileType getPlayType() {
		return playType;
	}

	public String getFilesize() {
		return filesize;
	}

	public String getPlayNow() {
		return playNow;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings are written as "" and a null play type as unknown.
		dest.writeString(to == null ? "" : to);
		dest.writeString(receiveDeviceId == null ? "" : receiveDeviceId);
		dest.writeString(cid == null ? "" : cid);
		dest.writeString(gid == null ? "" : gid);
		dest.writeString(imgurl == null ? "" : imgurl);
		dest.writeLong(timestamp);
		dest.writeString(title == null ? "" : title);
		// The int goes through getTypeValue and is mapped back by getFileTypeByValue.
		dest.writeInt(playType == null ? IgrsType.FileType.unknown.getTypeValue() : playType.getTypeValue());
		dest.writeString(filesize == null ? "" : filesize);
		dest.writeString(playNow == null ? "" : playNow);
	}

	public static final Parcelable.Creator<CommonInfoRecommendBean> CREATOR = new Parcelable.Creator<CommonInfoRecommendBean>() {

		@Override
		public CommonInfoRecommendBean createFromParcel(Parcel in) {
			// Reads in exactly the order writeToParcel writes.
			CommonInfoRecommendBean bean = new CommonInfoRecommendBean();
			bean.to = in.readString();
			bean.receiveDeviceId = in.readString();
			bean.cid = in.readString();
			bean.gid = in.readString();
			bean.imgurl = in.readString();
			// timestamp is a long, so it is written and read with writeLong and readLong, not as a
			// string.
			bean.timestamp = in.readLong();
			bean.title = in.readString();
			// readInt must come at the same place as writeInt in the sequence, or every later
			// field is misread.
			bean.playType = IgrsType.FileType.getFileTypeByValue(in.readInt());
			bean.filesize = in.readString();
			bean.playNow = in.readString();
			return bean;
		}

		@Override
		public CommonInfoRecommendBean[] newArray(int size) {
			return new CommonInfoRecommendBean[size];
		}
	};
}
