/*
 * Holds one tour stop as filled in by the feed parser, optionally with a postal Address.
 * toOverlayItem turns the stop's latitude and longitude into microdegrees for a GeoPoint and wraps
 * it in an OverlayItem for the map layers.
 */
package com.talredex.Straxis.CampusTour.Model;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * Plain holder for one stop of a tour built by the feed parser; every field stays at its default
 * (null or 0) until its setter is called.
 */
public class Place {
	private String name;
	private String description;
	/**
	 * Both coordinates default to 0, so a stop whose coordinates were never set sits at 0,0 on the
	 * map.
	 */
	private double latitude;
	private double longitude;
	private String guid;
	private String videoLink;
	private String audioLink;
	private String imageLink;
	private String phone;
	private Address address;

	public Place() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * The latitude in integer microdegrees, e.g. 31.5701 becomes 31570100.
	 */
	public int getLatitude1E6() {
		// The int cast drops the fraction toward zero instead of rounding, e.g. -122.3456789
		// becomes -122345678.
		return (int) (latitude * 1E6);
	}

	/**
	 * Converted the same way as getLatitude1E6.
	 */
	public int getLongitude1E6() {
		return (int) (longitude * 1E6);
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}

	public void setVideoLink(String videoLink) {
		this.videoLink = videoLink;
	}

	public String getVideoLink() {
		return videoLink;
	}

	public void setAudioLink(String audioLink) {
		this.audioLink = audioLink;
	}

	public String getAudioLink() {
		return audioLink;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}

	public String getImageLink() {
		return imageLink;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Address getAddress() {
		return address;
	}

	/**
	 * A map item at this place, titled with its name.
	 */
	public OverlayItem toOverlayItem() {
		// The snippet is the description, and either value may be null if its setter was never
		// called.
		return toOverlayItem(name, description);
	}

	public OverlayItem toOverlayItem(String title, String snippet) {
		// Builds a new GeoPoint on every call, so later coordinate changes show up in items made
		// afterwards.
		return new OverlayItem(new GeoPoint(getLatitude1E6(), getLongitude1E6()), title, snippet);
	}

	public String toString() {
		// A one-line text for logs, ending with a newline, so several places print one per line.
		return "Place:" + name + " Latitude :" + latitude + " Longitude :" + longitude + "\n";
	}

	/**
	 * Postal address of a place, filled by the parser from the ADDRESS element.
	 */
	public static class Address {
		private String address1;
		private String address2;
		private String city;
		private String state;
		private String zipcode;

		public Address() {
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

		public void setZipcode(String zipcode) {
			this.zipcode = zipcode;
		}

		public String getZipcode() {
			return zipcode;
		}
	}
}
