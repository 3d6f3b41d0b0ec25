/*
 * Prayer carries one prayer's id, guid, title, HTML text, image URL and sort value. Gson fills it
 * from the annotated JSON keys, and it travels between activities as a Parcelable, the way
 * PrayerDetails receives it under "prayer". Reading and writing a parcel must keep the same order:
 * one int, four strings, then one int.
 */
package com.talredex.Straxis.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Prayer
		implements Parcelable {

	@SerializedName("PrayerId")
	private int prayerId;

	@SerializedName("iServGuid")
	private String iServGuid;

	@SerializedName("Title")
	private String title;

	@SerializedName("PrayerText")
	private String prayerText;

	@SerializedName("Image")
	private String imageurl;

	@SerializedName("Sort")
	private int sort;

	public Prayer() {

	}

	/**
	 * The order is int, four strings, int, matching writeToParcel; a skipped or swapped read would
	 * misalign every later field.
	 */
	public Prayer(Parcel source) {
		setPrayerId(source.readInt());
		setiServGuid(source.readString());
		setTitle(source.readString());
		setPrayerText(source.readString());
		setImageurl(source.readString());
		setSort(source.readInt());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getPrayerId());
		dest.writeString(getiServGuid());
		dest.writeString(getTitle());
		dest.writeString(getPrayerText());
		dest.writeString(getImageurl());
		dest.writeInt(getSort());
	}

	public void setPrayerId(int prayerId) {
	this.prayerId = prayerId;
}

public int getPrayerId() {
	return prayerId;
}

	public void setiServGuid(String iServGuid) {
	this.iServGuid = iServGuid;
}

	public String getiServGuid() {
	return iServGuid;
}

	public void setTitle(String title) {
	this.title = title;
}

	public String getTitle() {
	return title;
}

	public void setPrayerText(String prayerText) {
	this.prayerText = prayerText;
}

	public String getPrayerText() {
	return prayerText;
}

	public void setImageurl(String imageurl) {
	this.imageurl = imageurl;
}

	public String getImageurl() {
	return imageurl;
}

public void setSort(int sort) {
	this.sort = sort;
}

public int getSort() {
	return sort;
}

	/**
	 * The static field Android uses to rebuild a Prayer; Prayers also passes it to readTypedList.
	 */
	public static final Parcelable.Creator<Prayer> CREATOR = new Parcelable.Creator<Prayer>() {

		public Prayer[] newArray(int size) {
			return new Prayer[size];
		}

		public Prayer createFromParcel(Parcel source) {
			return new Prayer(source);
		}
	};

}
