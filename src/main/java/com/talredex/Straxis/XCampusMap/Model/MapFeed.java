/*
 * Holds the campus-map feed as an object tree that can cross Android component boundaries through
 * a Parcel: a MapFeed wraps one Buildings, which holds a default view string, an ordered list of
 * Campus entries and a pins flag. Each class's parcel constructor must read its fields in exactly
 * the order its writeToParcel writes them. Each class also exposes a CREATOR that the Parcel
 * framework uses to rebuild it.
 */
package com.talredex.Straxis.XCampusMap.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MapFeed implements Parcelable {

	private Buildings buildings = new Buildings();

	public MapFeed() {
	}

	// Parcel Constructor
	public MapFeed(Parcel in) {
		// Reads back the nested Buildings written by writeToParcel. The class loader is passed so
		// the framework can resolve the Buildings CREATOR.
		setBuildings((Buildings) in.readParcelable(getClass().getClassLoader()));
	}

	public void setBuildings(Buildings buildings) {
		this.buildings = buildings;
	}

	public Buildings getBuildings() {
		return buildings;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(getBuildings(), 0);
	}

	public static class Buildings implements Parcelable {

		private String defaultView;
		private ArrayList<Campus> campuses = new ArrayList<Campus>();
		private boolean isPinsEnabled;

		public Buildings() {
		}

		// Parcel Constructor
		public Buildings(Parcel in) {
			setDefaultView(in.readString());
			// Fills the list already created by the field initializer, so the campuses arrive in
			// the order they were written.
			in.readTypedList(campuses, Campus.CREATOR);
			// The pins flag travels as a one-element boolean array, which matches the write in
			// writeToParcel, so both sides must keep that array length of one.
			boolean[] data = new boolean[1];
			in.readBooleanArray(data);
			isPinsEnabled = data[0];

		}

		public void setDefaultView(String defaultView) {
			this.defaultView = defaultView;
		}

		public String getDefaultView() {
			return defaultView;
		}

		public void addToCampus(Campus campus) {
			this.campuses.add(campus);
		}

		public ArrayList<Campus> getCampus() {
			return this.campuses;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(getDefaultView());
			dest.writeTypedList(getCampus());
			dest.writeBooleanArray(new boolean[] { isPinsEnabled });
		}

		public static final Parcelable.Creator<Buildings> CREATOR = new Parcelable.Creator<Buildings>() {
			@Override
			public Buildings createFromParcel(Parcel in) {
				return new Buildings(in);
			}

			@Override
			public Buildings[] newArray(int size) {
				return new Buildings[size];
			}
		};

		public void setPinsEnabled(boolean isPinsEnabled) {
			this.isPinsEnabled = isPinsEnabled;
		}

		public boolean isPinsEnabled() {
			return isPinsEnabled;
		}
	}

	public static final Parcelable.Creator<MapFeed> CREATOR = new Parcelable.Creator<MapFeed>() {
		@Override
		public MapFeed createFromParcel(Parcel in) {
			return new MapFeed(in);
		}

		@Override
		public MapFeed[] newArray(int size) {
			return new MapFeed[size];
		}
	};

}
