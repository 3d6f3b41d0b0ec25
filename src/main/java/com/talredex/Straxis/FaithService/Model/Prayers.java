/*
 * Holds the list from the JSON key "prayers" and parcels it as a typed list that is rebuilt with
 * Prayer.CREATOR.
 */
package com.talredex.Straxis.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Prayers implements Parcelable {
	@SerializedName("prayers")
	public List<Prayer> prayers = new ArrayList<Prayer>();
	
	public Prayers() {
		
	}
	
	public Prayers(Parcel source) {
		// Fills the list the field initializer already created; readTypedList needs a non-null
		// list to add into.
		source.readTypedList(prayers, Prayer.CREATOR);
	}
	
	public List<Prayer> getPrayers() {
		return prayers;
	}
	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setPrayers(ArrayList<Prayer> prayers) {
		this.prayers = prayers;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(getPrayers());		
	}

	public static final Parcelable.Creator<Prayers> CREATOR =
	      new Parcelable.Creator<Prayers>() {
		

		public Prayers createFromParcel(Parcel source) {
			return new Prayers(source);
		}

		public Prayers[] newArray(int size) {
			return new Prayers[size];
		}
	};

}
