/*
 * Groups a team's participants, each with a name, an image URL, a description and a list of
 * key/value points. Participant and Point write themselves to a Parcel field by field, and a
 * Participant writes its points as a typed list, so the whole player, points included, is rebuilt
 * from its CREATOR. The lists start empty, never null, and the getters hand back the live lists,
 * so adding through a returned list and adding through the add methods have the same effect.
 */
package com.talredex.Straxis.XAthletics.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The players of one team. A Participant is Parcelable because SportsRoster hands it to
 * SportsRosterDetails in an Intent, its points with it.
 */
public class Roster {

	private ArrayList<Participant> participants = new ArrayList<Participant>();

	public Roster() {
	}

	/**
	 * Each call adds exactly one participant despite the plural name, and duplicates are kept.
	 */
	public void addParticipants(Participant participant) {
		participants.add(participant);
	}

	public List<Participant> getParticipants() {
		return participants;
	}

	public static class Participant implements Parcelable {

		private String name;
		private String imageURL;
		private String description;
		private ArrayList<Point> points = new ArrayList<Point>();

		public Participant() {
		}

		public Participant(Parcel in) {
			// Same order as writeToParcel.
			name = in.readString();
			imageURL = in.readString();
			description = in.readString();
			// Fills the points list that the field initialiser already created empty, rebuilding
			// each entry with Point.CREATOR. This must stay the last read because the points are
			// the last thing written.
			in.readTypedList(points, Point.CREATOR);
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setImageURL(String imageURL) {
			this.imageURL = imageURL;
		}

		public String getImageURL() {
			return imageURL;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

		public void addPoint(Point point) {
			points.add(point);
		}

		public List<Point> getPoints() {
			return points;
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * This write order and the read order in Participant(Parcel) must stay the same. Swapping
		 * two writes would, for example, put the image URL into description on the receiving side.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(imageURL);
			dest.writeString(description);
			dest.writeTypedList(points);
		}

		public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator<Participant>() {
			public Participant createFromParcel(Parcel in) {
				return new Participant(in);
			}

			public Participant[] newArray(int size) {
				return new Participant[size];
			}
		};
	}

	/**
	 * One statistic of a player, e.g. key "Height", value "6-2".
	 */
	public static class Point implements Parcelable {

		private String key;
		private String value;

		public Point() {
		}

		/**
		 * Reads key and then value, the order writeToParcel writes them.
		 */
		public Point(Parcel in) {
			key = in.readString();
			value = in.readString();
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(key);
			dest.writeString(value);
		}

		public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
			public Point createFromParcel(Parcel in) {
				return new Point(in);
			}

			public Point[] newArray(int size) {
				return new Point[size];
			}
		};
	}
}
