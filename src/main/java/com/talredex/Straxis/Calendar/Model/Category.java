/*
 * Pairs a category id with its name. Both fields stay null until they are set. The Parcel round
 * trip writes them and reads them back, and CREATOR rebuilds a Category when the list is
 * unparcelled in CalendarCategories or loaded from the cache.
 */
package com.talredex.Straxis.Calendar.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event category of the calendar feed. It is cached and passed to CalendarCategories as a
 * Parcelable.
 */
public class Category implements Parcelable {

	/**
	 * Events refer to their category through this id, using Event's categoryId.
	 */
	private String id;
	private String name;

	public Category() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: id, then name.
	 */
	public Category(Parcel source) {
		id = source.readString();
		name = source.readString();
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

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	/**
	 * Must stay public, static, final and named CREATOR, because Parcel looks it up by that name.
	 */
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

		public Category createFromParcel(Parcel source) {
			return new Category(source);
		}

		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
