/*
 * Holds a poll's question text, date, GUID and two lists, options and results, and flattens them
 * into a Parcel: three strings, then options, then results. The Parcel constructor reads in the
 * same order into the lists made by the field initializers, so a poll written with empty lists
 * reads back with empty lists.
 */
package com.talredex.Straxis.Polls.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One poll question with its options and, for the results feed, the vote count of each option.
 * Both lists start empty, never null.
 */
public class Poll implements Parcelable {

	private String text;
	private String pubDate;
	private String iServGUID;
	private ArrayList<Option> options = new ArrayList<Option>();
	private ArrayList<Result> results = new ArrayList<Result>();

	public Poll() {
	}

	public Poll(Parcel in) {
		// Same order as writeToParcel.
		text = in.readString();
		pubDate = in.readString();
		iServGUID = in.readString();
		in.readTypedList(options, Option.CREATOR);
		// Results are read after options; swapping the two reads would read option data as
		// results.
		in.readTypedList(results, Result.CREATOR);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setiServGUID(String iServGUID) {
		this.iServGUID = iServGUID;
	}

	public String getiServGUID() {
		return iServGUID;
	}

	/**
	 * Appends to whatever list is current, which after setOptions is the caller's own list; a
	 * setOptions(null) before this call makes the add throw NullPointerException.
	 */
	public void insertOption(Option option) {
		options.add(option);
	}

	public void setOptions(ArrayList<Option> options) {
		this.options = options;
	}

	public ArrayList<Option> getOptions() {
		return options;
	}

	public void setResults(ArrayList<Result> results) {
		this.results = results;
	}

	/**
	 * Returns the live list, not a copy, as getOptions does.
	 */
	public ArrayList<Result> getResults() {
		return results;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(text);
		out.writeString(pubDate);
		out.writeString(iServGUID);
		out.writeTypedList(options);
		out.writeTypedList(results);
	}

	public static final Parcelable.Creator<Poll> CREATOR = new Parcelable.Creator<Poll>() {
		public Poll createFromParcel(Parcel source) {
			return new Poll(source);
		}

		public Poll[] newArray(int size) {
			return new Poll[size];
		}
	};
}
