/*
 * Filled by the config parser through its setters and the insert methods, which append modules and
 * buttons in feed order. writeToParcel writes four strings, pushEnabled as an int, and then the
 * modules and buttons as typed lists. The private Parcel constructor reads them back in the same
 * order, rebuilding the list items with Module.CREATOR and Buttons.CREATOR. Getters exist only for
 * modules and the push settings.
 */
package com.talredex.Straxis.Config.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The app's configuration from the config feed: the modules of the main screen, the buttons and
 * the push settings. Cached as the parcel "config".
 */
public class Config implements Parcelable {

	private String appName;
	private String instanceID;
	private String chantMedia;
	private String pushMailId;
	private boolean pushEnabled;
	/**
	 * The lists start out empty and non-null, so the insert methods can append to them and
	 * readTypedList can fill them.
	 */
	private ArrayList<Module> modules = new ArrayList<Module>();
	private ArrayList<Buttons> buttons = new ArrayList<Buttons>();

	public Config() {
	}

	/**
	 * Private, so a Config is read from a Parcel only through CREATOR.
	 */
	private Config(Parcel source) {
		appName = source.readString();
		instanceID = source.readString();
		chantMedia = source.readString();
		pushMailId = source.readString();
		// Only 1 reads back as true, matching the 1 or 0 that writeToParcel writes.
		pushEnabled = source.readInt() == 1;
		// readTypedList fills the existing list in place, using Module.CREATOR to build each item.
		source.readTypedList(modules, Module.CREATOR);
		source.readTypedList(buttons, Buttons.CREATOR);
	}

	/**
	 * Returns the list itself, so any changes a caller makes to it change this Config as well.
	 */
	public ArrayList<Module> getModules() {
		return modules;
	}

	/**
	 * Appends to the end of the list and keeps duplicates, so modules stay in feed order.
	 */
	public void insertModules(Module module) {
		modules.add(module);
	}

	public void insertButtons(Buttons button) {
		buttons.add(button);
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}

	public void setChantMedia(String chantMedia) {
		this.chantMedia = chantMedia;
	}

	public String getPushMailId() {
		return pushMailId;
	}

	public void setPushMailId(String pushMailId) {
		this.pushMailId = pushMailId;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(instanceID);
		dest.writeString(chantMedia);
		dest.writeString(pushMailId);
		dest.writeInt(pushEnabled ? 1 : 0);
		dest.writeTypedList(modules);
		dest.writeTypedList(buttons);
	}

	public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {

		@Override
		public Config createFromParcel(Parcel source) {
			return new Config(source);
		}

		@Override
		public Config[] newArray(int size) {
			return new Config[size];
		}
	};
}
