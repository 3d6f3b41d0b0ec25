/*
 * Holds a forum's id, name, image URL, creation time and topic list, and flattens all of them into
 * one Parcel. Each topic goes through Topic's own writeToParcel. The Parcel constructor reads the
 * four strings and then the typed topic list, in the same order they are written.
 */
package com.talredex.Straxis.Discussion.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A discussion forum with its topics. It is passed to DiscussionTopicList as a Parcelable, topics
 * included. The image URL stays null when the feed gives none, so no image is shown.
 */
public class Discussion implements Parcelable {

	/**
	 * Starts null, unlike name and createdOn, and is written to the parcel as null until setId is
	 * called.
	 */
	private String id;
	private String name = "";
	private String urlToImage;
	private String createdOn = "";
	private ArrayList<Topic> topics = new ArrayList<Topic>();

	public Discussion() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, the topics last.
	 */
	public Discussion(Parcel source) {
		id = source.readString();
		name = source.readString();
		urlToImage = source.readString();
		createdOn = source.readString();
		// Fills the list created by the field initializer, one Topic per entry that was written.
		source.readTypedList(topics, Topic.CREATOR);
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

	public void setUrlToImage(String urlToImage) {
		this.urlToImage = urlToImage;
	}

	public String getUrlToImage() {
		return urlToImage;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * Keeps the given list itself: the parser adds topics to it after setting it.
	 */
	public void setTopics(ArrayList<Topic> topics) {
		// After this call the list is shared with the caller, so later changes made through either
		// reference show in both.
		this.topics = topics;
	}

	public List<Topic> getTopics() {
		// Returns the live list, not a copy.
		return topics;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(urlToImage);
		dest.writeString(createdOn);
		// Topics are written after the four strings; the Parcel constructor reads them last for
		// that reason.
		dest.writeTypedList(topics);
	}

	public static final Parcelable.Creator<Discussion> CREATOR = new Parcelable.Creator<Discussion>() {

		public Discussion createFromParcel(Parcel source) {
			return new Discussion(source);
		}

		public Discussion[] newArray(int size) {
			return new Discussion[size];
		}
	};
}
