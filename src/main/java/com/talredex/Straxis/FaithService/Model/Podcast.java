/*
 * Podcast holds one audio item that Gson fills from JSON keys such as "ReadingId", "Title" and
 * "Audio", and that can be passed between Android components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. CREATOR is what
 * Android and readTypedList call to rebuild instances.
 */
package com.talredex.Straxis.FaithService.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Podcast
implements Parcelable {

/**
 * Filled from the JSON key "ReadingId", the same key Reading uses for its id.
 */
@SerializedName("ReadingId")
private int podcastId;

@SerializedName("iServGuid")
private String iServGuid;

@SerializedName("Title")
private String title;

@SerializedName("PrayerText")
private String prayerText;

@SerializedName("Image")
private String imageurl;

@SerializedName("Audio")
private String audioUrl;

public Podcast() {

}

/**
 * Reads id, guid, title, text, image and audio in write order; swapping two reads would put one
 * string in the other's field, for example the image URL into the title.
 */
public Podcast(Parcel source) {
	setPodcastId(source.readInt());
	setiServGuid(source.readString());
	setTitle(source.readString());
	setPrayerText(source.readString());
	setImageurl(source.readString());
	setAudioUrl(source.readString());
}

/**
 * 0 means the parcel holds no file descriptors.
 */
public int describeContents() {
	return 0;
}

public void writeToParcel(Parcel dest, int flags) {
	dest.writeInt(getPodcastId());
	dest.writeString(getiServGuid());
	dest.writeString(getTitle());
	dest.writeString(getPrayerText());
	dest.writeString(getImageurl());
	dest.writeString(getAudioUrl());
}

public void setPodcastId(int prayerId) {
this.podcastId = prayerId;
}

public int getPodcastId() {
return podcastId;
}

public void setiServGuid(String iServGuid) {
this.iServGuid = iServGuid;
}

public String getiServGuid() {
return iServGuid;
}

public void setTitle(String title) {
this.title = title;
}

public String getTitle() {
return title;
}

public void setPrayerText(String prayerText) {
this.prayerText = prayerText;
}

public String getPrayerText() {
return prayerText;
}

public void setImageurl(String imageurl) {
this.imageurl = imageurl;
}

public String getImageurl() {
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

public static final Parcelable.Creator<Podcast> CREATOR = new Parcelable.Creator<Podcast>() {

public Podcast[] newArray(int size) {
	return new Podcast[size];
}

public Podcast createFromParcel(Parcel source) {
	return new Podcast(source);
}
};

}
