/*
 * Pairs a poll answer's id with its text and writes both to a Parcel, id first, which the Parcel
 * constructor reads back in that order.
 */
package com.talredex.Straxis.Polls.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer of a poll: the id sent by the feed and the text shown for it.
 */
public class Option implements Parcelable {

	/**
	 * Both fields stay null until set, and a null is parcelled and read back as null.
	 */
	private String id;
	private String value;

	public Option() {
	}

	public Option(Parcel in) {
		// Same order as writeToParcel.
		id = in.readString();
		value = in.readString();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(value);
	}

	/**
	 * Poll's constructor uses this creator to rebuild each option.
	 */
	public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
		public Option createFromParcel(Parcel source) {
			return new Option(source);
		}

		public Option[] newArray(int size) {
			return new Option[size];
		}
	};
}
