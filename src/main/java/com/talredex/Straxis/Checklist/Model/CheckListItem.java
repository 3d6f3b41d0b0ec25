/*
 * One checklist entry: an int id plus title, identifier string, description, link and due date
 * strings, with Parcel support. writeToParcel writes the int and then the five strings, and the
 * Parcel constructor reads them back in that exact order, so a field added to one must be added to
 * the other at the same position.
 */
package com.talredex.Straxis.Checklist.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class for CheckList item
 */
public class CheckListItem implements Parcelable {

	/**
	 * Stays -1 unless setItemId is called; CheckListFeedParser never calls it, so parsed items
	 * keep -1.
	 */
	private int itemId = -1;

	private String itemTitle = "";

	private String itemServId = "";

	private String itemDesc = "";

	private String itemLink = "";

	/**
	 * Kept as the raw string given; the feed parser never sets it, so parsed items keep the empty
	 * default.
	 */
	private String itemDueDate = "";

	public static final Parcelable.Creator<CheckListItem> CREATOR = new Parcelable.Creator<CheckListItem>() {

		public CheckListItem[] newArray(int size) {
			return new CheckListItem[size];
		}

		public CheckListItem createFromParcel(Parcel source) {
			return new CheckListItem(source);
		}
	};

	public CheckListItem(){
	}

	public CheckListItem(Parcel source){
		setItemId(source.readInt());
		setItemTitle(source.readString());
		setItemServId(source.readString());
		setItemDesc(source.readString());
		setItemLink(source.readString());
		setItemDueDate(source.readString());
	}

	public void setItemId(int vItemId) {
		this.itemId = vItemId;
	}

	public void setItemTitle(String vItemTitle) {
		this.itemTitle = vItemTitle;
	}

	public void setItemServId(String vItemServId) {
		this.itemServId = vItemServId;
	}

	public void setItemDesc(String vItemDesc) {
		this.itemDesc = vItemDesc;
	}

	public void setItemLink(String vItemLink) {
		this.itemLink = vItemLink;
	}

	public void setItemDueDate(String vItemDueDate) {
		this.itemDueDate = vItemDueDate;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public String getItemServId() {
		return itemServId;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public String getItemLink() {
		return itemLink;
	}

	public String getItemDueDate() {
		return itemDueDate;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The int comes first; reading a string first on the other side would misalign every later
	 * field.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(itemId);
		dest.writeString(itemTitle);
		dest.writeString(itemServId);
		dest.writeString(itemDesc);
		dest.writeString(itemLink);
		dest.writeString(itemDueDate);
	}

}
