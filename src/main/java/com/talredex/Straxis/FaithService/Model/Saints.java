/*
 * Holds the list of Saint entries from the JSON key "saints" and parcels it as one typed list that
 * is rebuilt through Saint.CREATOR.
 */
package com.talredex.Straxis.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Saints implements Parcelable {
	@SerializedName("saints")
	public List<Saint> saints = new ArrayList<Saint>();
	
	public Saints() {
		
	}
	
	public Saints(Parcel source) {
		// Fills the list created by the field initializer; that list starts empty, so the result
		// holds exactly the parcelled saints.
		source.readTypedList(saints, Saint.CREATOR);
	}
	
	public List<Saint> getSaints() {
		return saints;
	}
	/**
	 * Keeps the caller's list itself.
	 */
	public void setSaints(ArrayList<Saint> saints) {
		this.saints = saints;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(getSaints());		
	}

	public static final Parcelable.Creator<Saints> CREATOR =
            new Parcelable.Creator<Saints>() {
        

        public Saints createFromParcel(Parcel source) {
            return new Saints(source);
        }
        
        public Saints[] newArray(int size) {
            return new Saints[size];
        }
    };

}
