/*
 * Value object for one shared file or folder: display name, physical path, URL, media type, byte
 * size and directory flag, plus a compression path and size. title and address are inherited from
 * BaseEntity. It moves between components as a Parcelable, and CREATOR must read fields in exactly
 * the order writeToParcel writes them. equals and hashCode use only name, path, size, type and
 * url, so entries that differ only in directory flag, title, address or compression data are
 * equal.
 */
package com.beltenor.base.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ResourceInfo extends BaseEntity implements Parcelable {

	/**
	 * Rough text size of the entry, set only by the five-argument constructor. Setters do not
	 * update it and parceling does not carry it, so it is 0 after the no-argument constructor or
	 * after unparceling.
	 */
	private long contentSize = 0;

	private String name;// 显示名（名称）
	private String path;// 物理路径
	private String url;// url
	private IgrsType.FileType type;// 视频、图片、音乐
	private long size;// 大小
	private boolean isDirectory;
	private String compressPath;// 压缩路径
	private int compressWidth;// 压缩宽度
	private int compreessHeight;// 压缩高度

	public String getCompressPath() {
		return compressPath;
	}

	public void setCompressPath(String compressPath) {
		this.compressPath = compressPath;
	}

	public int getCompressWidth() {
		return compressWidth;
	}

	public void setCompressWidth(int compressWidth) {
		this.compressWidth = compressWidth;
	}

	public int getCompreessHeight() {
		return compreessHeight;
	}

	public void setCompreessHeight(int compreessHeight) {
		this.compreessHeight = compreessHeight;
	}

	public ResourceInfo() {
		super();
	}

	public ResourceInfo(String name, String path, String url, long size,
			boolean isDirectory) {
		super();
		this.name = name;
		this.contentSize += ((this.name == null) ? 0 : this.name.length());
		this.path = path;
		this.contentSize += ((this.path == null) ? 0 : this.path.length());
		this.url = url;
		this.contentSize += ((this.url == null) ? 0 : this.url.length());
		this.size = size;
		// The digit count of size is added, and the final 1 stands for the flag. Name "a.jpg" (5),
		// path "/s/a.jpg" (8), null url (0), size 2048 (4) and 1 give 18.
		this.contentSize += (String.valueOf(this.size).length());
		this.isDirectory = isDirectory;
		this.contentSize += 1;
	}

	public long getContentSize() {
		return contentSize;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public IgrsType.FileType getType() {
		return type;
	}

	public void setType(IgrsType.FileType type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	/**
	 * Only the exact string "true" sets the flag; "TRUE", "yes" or null clear it.
	 */
	public void setDirectory(String isDirectory) {
		if ((isDirectory != null) && (isDirectory.equals("true"))) {
			this.isDirectory = true;
		} else {
			this.isDirectory = false;
		}
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public String toString() {
		return name;
	}

	public static final Parcelable.Creator<ResourceInfo> CREATOR = new Parcelable.Creator<ResourceInfo>() {
		// Fields are read in the order writeToParcel writes them; reordering either side shifts
		// every later value into the wrong field. Compression fields are not carried and come back
		// as null or 0.
		public ResourceInfo createFromParcel(Parcel in) {
			ResourceInfo resourceInfo = new ResourceInfo();
			resourceInfo.title = in.readString();
			resourceInfo.address = in.readString();
			resourceInfo.type = IgrsType.FileType.getFileTypeByValue(in.readInt());
			resourceInfo.name = in.readString();
			resourceInfo.path = in.readString();
			resourceInfo.url = in.readString();
			resourceInfo.size = in.readLong();
			resourceInfo.isDirectory = in.readInt() != 0;
			return resourceInfo;
		}

		public ResourceInfo[] newArray(int size) {
			return new ResourceInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// Nulls are written as empty strings and a null type as pic, so such fields read back as
		// "" or pic, and the copy no longer equals the original.
		dest.writeString((title == null) ? "" : title);
		dest.writeString((address == null) ? "" : address);
		dest.writeInt((type == null) ? IgrsType.FileType.pic.getTypeValue() : type
				.getTypeValue());
		dest.writeString((name == null) ? "" : name);
		dest.writeString((path == null) ? "" : path);
		dest.writeString((url == null) ? "" : url);

		dest.writeLong(size);
		dest.writeInt((isDirectory ? 1 : 0));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		result = prime * result + (int) (size ^ (size >>> 32));
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ResourceInfo other = (ResourceInfo) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		if (size != other.size)
			return false;
		if (type != other.type)
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

}
