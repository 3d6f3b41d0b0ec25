/*
 * Reading has the same shape as Podcast: an id from "ReadingId", a guid, a title, a "PrayerText"
 * body, an image and an audio URL. Gson fills it, and it is passed as a Parcelable. The Parcel
 * constructor must read in writeToParcel's order, one int followed by five strings, and CREATOR
 * rebuilds instances for Android and for the readTypedList call in Readings.
 */
package com.talredex.Straxis.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Reading
implements Parcelable {

@SerializedName("ReadingId")
private int readingId;

@SerializedName("iServGuid")
private String iServGuid;

@SerializedName("Title")
private String title;

@SerializedName("PrayerText")
private String prayerText;

@SerializedName("Image")
private String imageurl;

/**
 * Audio URL from the JSON key "Audio"; it stays null if the key is missing.
 */
@SerializedName("Audio")
private String audioUrl;

public Reading() {

}

/**
 * Each read mirrors the write in the same position; a new field must go in the same slot in both
 * methods, or every later string lands in the wrong field.
 */
public Reading(Parcel source) 
{
	setReadingId(source.readInt());
	setiServGuid(source.readString());
	setTitle(source.readString());
	setPrayerText(source.readString());
	setImageurl(source.readString());
	setAudioUrl(source.readString());
}

public int describeContents() 
{
	return 0;
}

public void writeToParcel(Parcel dest, int flags) 
{
	dest.writeInt(getReadingId());
	dest.writeString(getiServGuid());
	dest.writeString(getTitle());
	dest.writeString(getPrayerText());
	dest.writeString(getImageurl());
	dest.writeString(getAudioUrl());
}

public void setReadingId(int prayerId) 
{
this.readingId = prayerId;
}

public int getReadingId() 
{
return readingId;
}

public void setiServGuid(String iServGuid) 
{
this.iServGuid = iServGuid;
}

public String getiServGuid() 
{
return iServGuid;
}

public void setTitle(String title) 
{
this.title = title;
}

public String getTitle() 
{
return title;
}

public void setPrayerText(String prayerText) 
{
this.prayerText = prayerText;
}

public String getPrayerText() 
{
return prayerText;
}

public void setImageurl(String imageurl) 
{
this.imageurl = imageurl;
}

public String getImageurl() 
{
return imageurl;
}

/**
 * @param audioUrl the audioUrl to set
 */
public void setAudioUrl(String audioUrl) {
    this.audioUrl = audioUrl;
}

/**
 * @return the audioUrl
 */
public String getAudioUrl() {
    return audioUrl;
}

public static final Parcelable.Creator<Reading> CREATOR = new Parcelable.Creator<Reading>() 
{

// newArray only allocates; its slots stay null until filled.
public Reading[] newArray(int size) {
	return new Reading[size];
}

public Reading createFromParcel(Parcel source) {
	return new Reading(source);
}
};

}
