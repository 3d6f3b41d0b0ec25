/*
 * Holds one module's settings as plain fields and carries them between Android components inside a
 * Parcel. writeToParcel and the private Parcel constructor must handle the same nine values in the
 * same order. Booleans travel as ints, 1 for true. The private constructor is reached only through
 * CREATOR, which Android calls when it rebuilds a Module from a parcel.
 */
package com.talredex.Straxis.Config.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One module of the config feed: its ActivityPicker id, names, place in the two sort orders and
 * feed URL.
 */
public class Module implements Parcelable {

	private int id;
	private boolean enabled;
	private boolean defaultInFlow;
	private String moduleName;
	private String displayName;
	private String security;
	private String feedURL;
	private int flowSort;
	private int listSort;

	public Module() {
	}

	private Module(Parcel source) {
		id = source.readInt();
		// Any int other than 1 reads back as false; writeToParcel only ever writes 0 or 1, so a
		// round trip keeps the value.
		enabled = source.readInt() == 1;
		defaultInFlow = source.readInt() == 1;
		moduleName = source.readString();
		displayName = source.readString();
		security = source.readString();
		feedURL = source.readString();
		flowSort = source.readInt();
		listSort = source.readInt();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isDefaultInFlow() {
		return defaultInFlow;
	}

	public void setDefaultInFlow(boolean defaultInFlow) {
		this.defaultInFlow = defaultInFlow;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public String getFeedURL() {
		return feedURL;
	}

	public void setFeedURL(String feedURL) {
		this.feedURL = feedURL;
	}

	public int getFlowSort() {
		return flowSort;
	}

	public void setFlowSort(int flowSort) {
		this.flowSort = flowSort;
	}

	public int getListSort() {
		return listSort;
	}

	public void setListSort(int listSort) {
		this.listSort = listSort;
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors or other special objects, which is true
		// here because every field is an int, a boolean or a String.
		return 0;
	}

	/**
	 * The order here must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(enabled ? 1 : 0);
		dest.writeInt(defaultInFlow ? 1 : 0);
		// writeString accepts null and readString returns it as null, so fields never set come
		// back null rather than empty.
		dest.writeString(moduleName);
		dest.writeString(displayName);
		dest.writeString(security);
		dest.writeString(feedURL);
		dest.writeInt(flowSort);
		dest.writeInt(listSort);
	}

	/**
	 * Android finds this field by its name when it unparcels a Module, so it must stay public,
	 * static and named CREATOR.
	 */
	public static final Parcelable.Creator<Module> CREATOR = new Parcelable.Creator<Module>() {

		@Override
		public Module createFromParcel(Parcel source) {
			return new Module(source);
		}

		@Override
		public Module[] newArray(int size) {
			// Only allocates the array; every slot is null until the caller fills it.
			return new Module[size];
		}
	};
}
