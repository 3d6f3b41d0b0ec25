/*
 * Holds the name and ID of one campus and can travel in a Parcel. writeToParcel writes the name
 * and then the ID, and the Parcel constructor reads them back in that same order. CREATOR is how
 * Parcel and Intent extras rebuild single instances and arrays. Adding or reordering a field means
 * changing both methods the same way.
 */
package com.talredex.Straxis.XAthletics.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One campus of the athletics category feed. Parcelable because the list travels to
 * AthleticsCampusChooser in an Intent.
 */
public class Campus implements Parcelable {

	private String campusName;
	private String campusID;

	public Campus() {
	}

	public Campus(Parcel in) {
		// Same order as writeToParcel.
		campusName = in.readString();
		campusID = in.readString();
	}

	public void setCampusName(String campusName) {
		this.campusName = campusName;
	}

	public String getCampusName() {
		return campusName;
	}

	public void setCampusID(String campusID) {
		this.campusID = campusID;
	}

	public String getCampusID() {
		return campusID;
	}

	public int describeContents() {
		// 0 because no file descriptors are written into the parcel.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(campusName);
		dest.writeString(campusID);
	}

	/**
	 * Android finds this object by reflection, so it has to stay a public static field named
	 * CREATOR.
	 */
	public static final Parcelable.Creator<Campus> CREATOR = new Parcelable.Creator<Campus>() {
		public Campus createFromParcel(Parcel in) {
			return new Campus(in);
		}

		public Campus[] newArray(int size) {
			return new Campus[size];
		}
	};

	public String toString() {
		return "Campus:" + campusName + " ID:" + campusID;
	}
}
