/*
 * Holds one option's id and vote count and carries them through Android Parcels. writeToParcel
 * writes the id and then the count, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package com.talredex.Straxis.Polls.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The vote count of one option, as given by the poll results feed.
 */
public class Result implements Parcelable {

	private String id;
	private int voteCount;

	public Result() {
	}

	public Result(Parcel in) {
		// Same order as writeToParcel.
		id = in.readString();
		voteCount = in.readInt();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeInt(voteCount);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild Results from a Parcel;
	 * newArray only sizes an empty array for the caller to fill.
	 */
	public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
		public Result createFromParcel(Parcel source) {
			return new Result(source);
		}

		public Result[] newArray(int size) {
			return new Result[size];
		}
	};
}
