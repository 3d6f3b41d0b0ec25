/*
 * Plain record of one building whose fields are all strings, coordinates included. It is either
 * set one field at a time after the no-argument constructor or rebuilt from a Parcel.
 * writeToParcel and the Parcel constructor move the thirteen fields in one fixed order, and
 * CREATOR is what parcel code calls to turn that data back into Building objects. compareTo lets a
 * list of buildings be sorted by name alone.
 */
package com.talredex.Straxis.XCampusMap.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One building of the campus map feed. Parcelable because it travels inside MapFeed in Intents;
 * ordered by name, ignoring case, for the search list.
 */
public class Building implements Parcelable, Comparable<Building> {

	private String id;
	private String iServGUID;
	private String name;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zip;
	/**
	 * Kept as the text it was set with, and nothing here checks or parses it. Code that converts
	 * it to a number must handle bad or missing text.
	 */
	private String latitude;
	private String longitude;
	private String description;
	private String imageURL;
	private String createdOn;

	public Building() {
	}

	// Parcel Constructor
	public Building(Parcel in) {
		// Same order as writeToParcel.
		id = in.readString();
		iServGUID = in.readString();
		name = in.readString();
		address1 = in.readString();
		address2 = in.readString();
		city = in.readString();
		state = in.readString();
		zip = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		description = in.readString();
		imageURL = in.readString();
		createdOn = in.readString();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setiServGUID(String iServGUID) {
		this.iServGUID = iServGUID;
	}

	public String getiServGUID() {
		return iServGUID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getAddress2() {
		return address2;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getZip() {
		return zip;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	/**
	 * By name, ignoring case, so the search list's sections follow the upper-case first letters.
	 */
	public int compareTo(Building another) {
		// Because case is ignored, "adams Hall" sorts before "Baker Hall", where a plain String
		// compareTo would put it after, since upper-case letters come first in that order. Both
		// names must be set, because a null name on either side throws NullPointerException. Two
		// buildings whose names differ only in case compare as 0 even if their other fields
		// differ.
		return getName().compareToIgnoreCase(another.getName());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match the reading order in Building(Parcel). A field added in one place and not the
		// other shifts every later string by one.
		dest.writeString(id);
		dest.writeString(iServGUID);
		dest.writeString(name);
		dest.writeString(address1);
		dest.writeString(address2);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(zip);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(description);
		dest.writeString(imageURL);
		dest.writeString(createdOn);
	}

	/**
	 * Parcel and Intent code use this to rebuild buildings, including whole lists read with
	 * readTypedList as Campus does.
	 */
	public static final Parcelable.Creator<Building> CREATOR = new Parcelable.Creator<Building>() {
		@Override
		public Building createFromParcel(Parcel in) {
			return new Building(in);
		}

		@Override
		public Building[] newArray(int size) {
			return new Building[size];
		}
	};

	public String toString() {
		return "Building:" + name + " (" + id + ") " + latitude + "," + longitude;
	}
}
