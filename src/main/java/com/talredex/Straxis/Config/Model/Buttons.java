/*
 * Holds one button's id and text. writeToParcel writes id then text, and the private Parcel
 * constructor reads them back in that same order for CREATOR.
 */
package com.talredex.Straxis.Config.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One BUTTON of the config feed: its id attribute and its TEXT.
 */
public class Buttons implements Parcelable {

	private String id;
	private String text;

	public Buttons() {
	}

	/**
	 * Private, so a Buttons can be rebuilt from a Parcel only through CREATOR, for example when
	 * Config reads its typed list.
	 */
	private Buttons(Parcel source) {
		id = source.readString();
		text = source.readString();
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(text);
	}

	/**
	 * Config.readTypedList uses this to rebuild each button, so it must stay public, static, final
	 * and named CREATOR.
	 */
	public static final Parcelable.Creator<Buttons> CREATOR = new Parcelable.Creator<Buttons>() {

		@Override
		public Buttons createFromParcel(Parcel source) {
			return new Buttons(source);
		}

		@Override
		public Buttons[] newArray(int size) {
			return new Buttons[size];
		}
	};
}
