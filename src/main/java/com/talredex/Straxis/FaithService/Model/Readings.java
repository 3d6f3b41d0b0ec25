/*
 * Wraps the Reading list found under the JSON key "reading" and parcels it as one typed list
 * through Reading.CREATOR.
 */
package com.talredex.Straxis.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Readings implements Parcelable {
	@SerializedName("reading")
	public List<Reading> readings = new ArrayList<Reading>();
	
	public Readings() {
		
	}
	
	public Readings(Parcel source) {
		// Reads into the already-created empty list, so an empty parcelled list gives an empty
		// list, not null.
		source.readTypedList(readings, Reading.CREATOR);
	}
	
	public List<Reading> getReadings() {
		return readings;
	}
	/**
	 * Swaps in the given list reference.
	 */
	public void setPrayers(ArrayList<Reading> readings) {
		this.readings = readings;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(getReadings());		
	}

	public static final Parcelable.Creator<Readings> CREATOR =
	      new Parcelable.Creator<Readings>() {
		

		public Readings createFromParcel(Parcel source) {
			return new Readings(source);
		}

		public Readings[] newArray(int size) {
			return new Readings[size];
		}
	};

}
