/*
 * Carries a topic's id, name and creation time, and writes them to a Parcel as three strings that
 * the Parcel constructor reads back in the same order. id starts null while the other two start as
 * "", so a topic built without setId is parcelled and restored with a null id.
 */
package com.talredex.Straxis.Discussion.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic of a discussion forum. It is passed to the posts and reply screens as a Parcelable.
 */
public class Topic implements Parcelable {

	private String id;
	private String name = "";
	private String createdOn = "";

	public Topic() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: id, name, createdOn.
	 */
	public Topic(Parcel source) {
		id = source.readString();
		name = source.readString();
		createdOn = source.readString();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(createdOn);
	}

	/**
	 * Android finds this field by name when it unparcels a Topic, and Discussion's readTypedList
	 * uses it for each element of its list.
	 */
	public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {

		public Topic createFromParcel(Parcel source) {
			return new Topic(source);
		}

		public Topic[] newArray(int size) {
			return new Topic[size];
		}
	};
}
