package com.beltenor.base.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An IQ as it crosses the binder between the client and the service. type: 0 get, 1 set,
 * 2 result, 3 error. token "remote" sends the query over XMPP as it is, "1" passes the service's
 * own handlers by.
 */
public class IgrsBaseQuery implements Parcelable {

	public String from;
	public String to;
	public int type;
	public String element;
	public String namespace;
	public String payload;
	public String packetID;
	public String token;

	public IgrsBaseQuery() {
	}

	public IgrsBaseQuery(String from, String to, int type, String element, String namespace, String payload) {
		this.from = from;
		this.to = to;
		this.type = type;
		this.element = element;
		this.namespace = namespace;
		this.payload = payload;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(from);
		dest.writeString(to);
		dest.writeInt(type);
		dest.writeString(element);
		dest.writeString(namespace);
		dest.writeString(payload);
		// packetID and token are not constructor arguments, so they come last in the parcel and
		// must stay last when read.
		dest.writeString(packetID);
		dest.writeString(token);
	}

	public static final Parcelable.Creator<IgrsBaseQuery> CREATOR = new Parcelable.Creator<IgrsBaseQuery>() {
		@Override
		public IgrsBaseQuery createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so this reads from, to, type, element,
			// namespace and payload in the order they were written.
			IgrsBaseQuery query = new IgrsBaseQuery(in.readString(), in.readString(), in.readInt(), in.readString(),
					in.readString(), in.readString());
			query.packetID = in.readString();
			query.token = in.readString();
			return query;
		}

		@Override
		public IgrsBaseQuery[] newArray(int size) {
			return new IgrsBaseQuery[size];
		}
	};
}
