/*
 * Carries a message's addresses, body, type, extension namespace and elements, and payload across
 * the binder as a Parcelable. writeToParcel and CREATOR must agree on one field order: from, to,
 * body, type, namespace, elements, payload. Null strings pass through as null, because
 * Parcel.writeString accepts them.
 */
package com.beltenor.base.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message as it crosses the binder between the client and the service. type: 0 chat, 4 normal
 * with the extension elements/namespace whose inner XML is body.
 */
public class IgrsBaseMessage implements Parcelable {

	public String from;
	public String to;
	public String body;
	public int type;
	public String namespace;
	public String elements;
	public String payload;

	public IgrsBaseMessage() {
	}

	public IgrsBaseMessage(String from, String to, String body, int type) {
		this.from = from;
		this.to = to;
		this.body = body;
		this.type = type;
	}

	public void setPayload(String payload) {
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
		dest.writeString(body);
		// The int sits between the strings, so any read that skips it or moves it shifts every
		// later field.
		dest.writeInt(type);
		dest.writeString(namespace);
		dest.writeString(elements);
		dest.writeString(payload);
	}

	public static final Parcelable.Creator<IgrsBaseMessage> CREATOR = new Parcelable.Creator<IgrsBaseMessage>() {
		@Override
		public IgrsBaseMessage createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads for from, to, body and type
			// happen in the order they were written.
			IgrsBaseMessage message = new IgrsBaseMessage(in.readString(), in.readString(), in.readString(), in.readInt());
			message.namespace = in.readString();
			message.elements = in.readString();
			message.payload = in.readString();
			return message;
		}

		@Override
		public IgrsBaseMessage[] newArray(int size) {
			return new IgrsBaseMessage[size];
		}
	};
}
