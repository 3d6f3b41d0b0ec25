/*
 * Plain holder for one sport: its ID, name, image string and four feature flags. The boolean
 * fields start false, so a feature stays off unless its setter is called with true. The setters do
 * no checks, and toString lists every field for logging. Unlike Campus it isn't Parcelable, so it
 * can't be put in an Intent as it stands.
 */
package com.talredex.Straxis.XAthletics.Model;

/**
 * One sport of the athletics category feed, with the features it has content for. Every feature
 * is off until the feed gives it a count above zero.
 */
public class Category {

	private String sportID;
	private String name;
	private String image;
	/**
	 * These four flags are set independently of each other; none of them depends on another.
	 */
	private boolean isNewsEnabled;
	private boolean isScheduleEnabled;
	private boolean isRosterEnabled;
	private boolean isImageGridEnabled;

	public Category() {
	}

	public void setSportID(String sportID) {
		this.sportID = sportID;
	}

	public String getSportID() {
		return sportID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setNewsEnabled(boolean isNewsEnabled) {
		this.isNewsEnabled = isNewsEnabled;
	}

	public boolean isNewsEnabled() {
		return isNewsEnabled;
	}

	public void setScheduleEnabled(boolean isScheduleEnabled) {
		this.isScheduleEnabled = isScheduleEnabled;
	}

	public boolean isScheduleEnabled() {
		return isScheduleEnabled;
	}

	public void setRosterEnabled(boolean isRosterEnabled) {
		this.isRosterEnabled = isRosterEnabled;
	}

	public boolean isRosterEnabled() {
		return isRosterEnabled;
	}

	public void setImageGridEnabled(boolean isImageGridEnabled) {
		this.isImageGridEnabled = isImageGridEnabled;
	}

	public boolean isImageGridEnabled() {
		return isImageGridEnabled;
	}

	public String toString() {
		// Prints the flags as true/false next to their short names, e.g. "news:true
		// schedule:false".
		return "Category:" + name + " SportID:" + sportID + " news:" + isNewsEnabled
				+ " schedule:" + isScheduleEnabled + " roster:" + isRosterEnabled
				+ " images:" + isImageGridEnabled;
	}
}
