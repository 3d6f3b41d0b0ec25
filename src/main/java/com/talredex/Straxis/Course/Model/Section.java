/*
 * Stores one section's title, id, text and ordered field map, and flattens them into a Parcel so
 * the section can travel inside a course. The parcel layout is three strings, then a count, then
 * that many key/value string pairs; the Parcel constructor reads back exactly that sequence. A
 * LinkedHashMap keeps insertion order through setValue calls and parcel round trips, and that
 * order is the row order the detail screen shows.
 */
package com.talredex.Straxis.Course.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One SECTION of a course: a title and id from its attributes, its FIELD name/value pairs in
 * feed order, and its text content. It travels inside a Course parcel.
 */
public class Section implements Parcelable {

	/**
	 * The "" defaults mean a section built without setters returns empty strings. The setters
	 * still store null if they are given null.
	 */
	private String title = "";
	private String id = "";
	private String content = "";
	/** FIELD name to FIELD text, kept in the order the feed gives them. */
	private LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

	public Section() { }

	/**
	 * Reads in the order writeToParcel writes: title, id, content, field count, then each
	 * key and value.
	 */
	public Section(Parcel in) {
		title = in.readString();
		id = in.readString();
		content = in.readString();
		// Keys written from a map are distinct, so every pair read here lands as its own entry and
		// the map ends with fieldCount entries.
		int fieldCount = in.readInt();
		for(int i = 0; i < fieldCount; i++) {
			String key = in.readString();
			String value = in.readString();
			fields.put(key, value);
		}
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param key the FIELD name
	 * @param value the FIELD text; a second FIELD of the same name replaces the first
	 */
	public void setValue(String key, String value) {
		fields.put(key, value);
	}

	/**
	 * @return the fields in feed order
	 */
	public Map<String, String> getFields() {
		// Returns the live map, not a copy, so a caller that changes it changes this section.
		return fields;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(id);
		dest.writeString(content);
		// The count goes before the pairs so the reader knows how many key/value reads follow.
		dest.writeInt(fields.size());
		for(Map.Entry<String, String> field : fields.entrySet()) {
			dest.writeString(field.getKey());
			dest.writeString(field.getValue());
		}
	}

	public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {

		@Override
		public Section createFromParcel(Parcel source) {
			return new Section(source);
		}

		@Override
		public Section[] newArray(int size) {
			return new Section[size];
		}
	};

	@Override
	public String toString() {
		// The title, then the fields when there are any, e.g. "Details {Credits=3}".
		StringBuilder sb = new StringBuilder(String.valueOf(title));
		// String.valueOf turns a null title into the text "null" instead of throwing.
		if(fields.size() > 0)
			sb.append(" ").append(fields.toString());
		return sb.toString();
	}
}
