/*
 * Holds one campus and its buildings, built through setters and addToBuildings or rebuilt from a
 * Parcel. writeToParcel sends the scalar fields and then the buildings as a typed list. The Parcel
 * constructor reads them back in the same order with Building.CREATOR, so a Campus carries its
 * buildings across an Intent.
 */
package com.talredex.Straxis.XCampusMap.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One campus of the map feed with its centre (as the feed's strings) and its buildings. The
 * buildings list is live: the search screen sorts it in place.
 */
public class Campus implements Parcelable {

	private String id;
	private String name;
	private boolean isDefault;
	private String centerLatitude;
	private String centerLongitude;
	private ArrayList<Building> buildings = new ArrayList<Building>();

	public Campus() {
	}

	// Parcel Constructor
	public Campus(Parcel in) {
		// Same order as writeToParcel.
		id = in.readString();
		name = in.readString();
		// The flag travels as an int, 1 for true and 0 for false, and any other value read back
		// counts as false.
		isDefault = in.readInt() == 1;
		centerLatitude = in.readString();
		centerLongitude = in.readString();
		// Appends to the list the field initialiser created, so a rebuilt campus starts from an
		// empty list, not null.
		in.readTypedList(buildings, Building.CREATOR);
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

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setCenterLatitude(String centerLatitude) {
		this.centerLatitude = centerLatitude;
	}

	public String getCenterLatitude() {
		return centerLatitude;
	}

	public void setCenterLongitude(String centerLongitude) {
		this.centerLongitude = centerLongitude;
	}

	public String getCenterLongitude() {
		return centerLongitude;
	}

	public void addToBuildings(Building building) {
		buildings.add(building);
	}

	public ArrayList<Building> getBuildings() {
		return buildings;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(isDefault ? 1 : 0);
		dest.writeString(centerLatitude);
		dest.writeString(centerLongitude);
		dest.writeTypedList(buildings);
	}

	public static final Parcelable.Creator<Campus> CREATOR = new Parcelable.Creator<Campus>() {
		@Override
		public Campus createFromParcel(Parcel in) {
			return new Campus(in);
		}

		@Override
		public Campus[] newArray(int size) {
			return new Campus[size];
		}
	};

	public String toString() {
		// Reports the number of buildings rather than listing them.
		return "Campus:" + name + " (" + id + ") default:" + isDefault + " buildings:" + buildings.size();
	}
}
