/*
 * Wraps the list of Podcast items found under the JSON key "reading" and parcels it as one typed
 * list through Podcast.CREATOR.
 */
package com.talredex.Straxis.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Podcasts implements Parcelable {
	@SerializedName("reading")
	public List<Podcast> podcasts = new ArrayList<Podcast>();
	
	public Podcasts() {
		
	}
	
	public Podcasts(Parcel source) {
		// The field initializer has already made an empty list, so readTypedList fills it in
		// place.
		source.readTypedList(podcasts, Podcast.CREATOR);
	}
	
	public List<Podcast> getReadings() {
		return podcasts;
	}
	/**
	 * Replaces the list reference, so later changes to the passed list show here.
	 */
	public void setPrayers(ArrayList<Podcast> readings) {
		this.podcasts = readings;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(getReadings());		
	}

	public static final Parcelable.Creator<Podcasts> CREATOR =
	      new Parcelable.Creator<Podcasts>() {
		

		public Podcasts createFromParcel(Parcel source) {
			return new Podcasts(source);
		}

		public Podcasts[] newArray(int size) {
			return new Podcasts[size];
		}
	};

}
