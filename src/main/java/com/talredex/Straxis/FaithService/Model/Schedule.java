/*
 * Holds the mass schedule as a three-level tree, places holding groups holding day-and-time rows,
 * filled by Gson through the @SerializedName keys and written to a Parcel one level at a time.
 * Each writeToParcel writes its strings first and its child list last, and each Parcel constructor
 * reads them back in that same order, so a new field must go at the same position in both. The
 * child lists are created in their field initializers because readTypedList fills an existing list
 * rather than making one.
 */
package com.talredex.Straxis.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The mass schedule that Gson fills from the "schedule" JSON feed: places with their address and
 * groups of times. The whole tree is Parcelable: it is cached as a parcel and a place is passed
 * to FaithScheduleDetails. Lists start empty, so a missing array reads as none.
 */
public class Schedule implements Parcelable {

	/**
	 * The JSON key differs from the field name, so Gson needs this annotation to find it; renaming
	 * the field is harmless, changing the key is not.
	 */
	@SerializedName("places")
	private List<Places> places = new ArrayList<Places>();

	public Schedule() {
	}

	public Schedule(Parcel source) {
		// Reads into the list made by the field initializer, which runs before this body; a
		// schedule written with no places reads back with an empty list.
		source.readTypedList(places, Places.CREATOR);
	}

	public List<Places> getPlaces() {
		return places;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Writes the count and then each place through Places.writeToParcel; the constructor reads
		// them back with Places.CREATOR.
		dest.writeTypedList(places);
	}

	/**
	 * Android looks up this public static final field by the name CREATOR to rebuild a Schedule,
	 * so it must keep that name.
	 */
	public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {

		public Schedule createFromParcel(Parcel source) {
			return new Schedule(source);
		}

		public Schedule[] newArray(int size) {
			return new Schedule[size];
		}
	};

	/**
	 * A place of worship: its name, address and groups of times. Address parts left out of the
	 * feed stay null, and the details screen hides them.
	 */
	public static class Places implements Parcelable {

		@SerializedName("PlaceName")
		private String placeName;

		@SerializedName("Street1")
		private String street1;

		@SerializedName("Street2")
		private String street2;

		@SerializedName("City")
		private String city;

		@SerializedName("State")
		private String state;

		@SerializedName("Zip")
		private String zip;

		@SerializedName("groups")
		private List<Groups> groups = new ArrayList<Groups>();

		public Places() {
		}

		public Places(Parcel source) {
			// A null address part is written and read back as null, so a part the feed left out is
			// still null after a parcel round trip.
			placeName = source.readString();
			street1 = source.readString();
			street2 = source.readString();
			city = source.readString();
			state = source.readString();
			zip = source.readString();
			// Groups come after the six strings; moving this read without moving writeTypedList in
			// writeToParcel shifts every later value.
			source.readTypedList(groups, Groups.CREATOR);
		}

		public String getPlaceName() {
			return placeName;
		}

		public String getStreet1() {
			return street1;
		}

		public String getStreet2() {
			return street2;
		}

		public String getCity() {
			return city;
		}

		public String getState() {
			return state;
		}

		public String getZip() {
			return zip;
		}

		public List<Groups> getGroups() {
			return groups;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(placeName);
			dest.writeString(street1);
			dest.writeString(street2);
			dest.writeString(city);
			dest.writeString(state);
			dest.writeString(zip);
			dest.writeTypedList(groups);
		}

		public static final Parcelable.Creator<Places> CREATOR = new Parcelable.Creator<Places>() {

			public Places createFromParcel(Parcel source) {
				return new Places(source);
			}

			public Places[] newArray(int size) {
				return new Places[size];
			}
		};
	}

	/**
	 * A group of times at a place (for example "Weekend Masses").
	 */
	public static class Groups implements Parcelable {

		@SerializedName("Title")
		private String title;

		@SerializedName("times")
		private List<GroupTimes> groupTimes = new ArrayList<GroupTimes>();

		public Groups() {
		}

		public Groups(Parcel source) {
			title = source.readString();
			// Title first, then the times list, the same order writeToParcel uses.
			source.readTypedList(groupTimes, GroupTimes.CREATOR);
		}

		public String getTitle() {
			return title;
		}

		public List<GroupTimes> getGroupTimes() {
			return groupTimes;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeTypedList(groupTimes);
		}

		public static final Parcelable.Creator<Groups> CREATOR = new Parcelable.Creator<Groups>() {

			public Groups createFromParcel(Parcel source) {
				return new Groups(source);
			}

			public Groups[] newArray(int size) {
				return new Groups[size];
			}
		};
	}

	/**
	 * Days and times of a group, with notes; the notes stay null when there are none, so no
	 * notes row is shown.
	 */
	public static class GroupTimes implements Parcelable {

		@SerializedName("Days")
		private String days;

		@SerializedName("Times")
		private String times;

		@SerializedName("Notes")
		private String notes;

		public GroupTimes() {
		}

		public GroupTimes(Parcel source) {
			// Three strings in the order writeToParcel writes them; a null notes value comes back
			// null.
			days = source.readString();
			times = source.readString();
			notes = source.readString();
		}

		public String getDays() {
			return days;
		}

		public String getTimes() {
			return times;
		}

		public String getNotes() {
			return notes;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(days);
			dest.writeString(times);
			dest.writeString(notes);
		}

		public static final Parcelable.Creator<GroupTimes> CREATOR = new Parcelable.Creator<GroupTimes>() {

			public GroupTimes createFromParcel(Parcel source) {
				return new GroupTimes(source);
			}

			public GroupTimes[] newArray(int size) {
				return new GroupTimes[size];
			}
		};
	}
}
