/*
 * Holds one checklist's name, description, identifier string and item list, and turns them into
 * and back from an Android Parcel. writeToParcel writes the three strings and then the typed item
 * list, and the Parcel constructor reads them back in the same order, so the two must change
 * together.
 */
package com.talredex.Straxis.Checklist.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for a checklist
 */
public class CheckList implements Parcelable{

	private String name = "";

	private String desc = "";

	private String iServGuid = "";

	/**
	 * Starts empty so a parser can add items straight through getCheckListItems; setCheckListItems
	 * stores the passed list itself in place of this one.
	 */
	private List<CheckListItem> items = new ArrayList<CheckListItem>();

	public static final Parcelable.Creator<CheckList> CREATOR = new Parcelable.Creator<CheckList>() {

		public CheckList[] newArray(int size) {
			return new CheckList[size];
		}

		public CheckList createFromParcel(Parcel source) {
			return new CheckList(source);
		}
	};

	public CheckList(){
	}

	public CheckList(Parcel source){
		setCheckListName(source.readString());
		setCheckListDesc(source.readString());
		setCheckListServGuid(source.readString());
		// readTypedList fills the still-empty items list, building each entry with
		// CheckListItem.CREATOR.
		source.readTypedList(items, CheckListItem.CREATOR);
	}

	public void setCheckListName(String name) {
		this.name = name;
	}

	public void setCheckListDesc(String desc) {
		this.desc = desc;
	}

	public void setCheckListServGuid(String iServGuid) {
		this.iServGuid = iServGuid;
	}

	public void setCheckListItems(ArrayList<CheckListItem> vCheckListItems) {
		this.items = vCheckListItems;
	}

	public String getCheckListName() {
		return name;
	}

	public String getCheckListDesc() {
		return desc;
	}

	public String getCheckListGuid() {
		return iServGuid;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(name);
		dest.writeString(desc);
		dest.writeString(iServGuid);
		dest.writeTypedList(items);
	}

	public List<CheckListItem> getCheckListItems() {
		return items;
	}
}
