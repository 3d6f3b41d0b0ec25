/*
 * Holds one day of a weather forecast as eight plain strings and lets it be flattened into a
 * Parcel. writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so the two sequences must be edited
 * together. No value is parsed or checked; temperatures and times stay text exactly as supplied.
 */
package com.talredex.Straxis.Weather.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class DayForecast implements Parcelable  {

private String dayOfWeek;
private String date;
private String maxTemp;
private String minTemp;
private String precipitation;
private String skyImage;
private String sunRise;
private String sunSet;

/**
 * Android uses this to rebuild instances from a Parcel and to size arrays of them while
 * unparceling.
 */
public static final Creator<DayForecast> CREATOR = new Creator<DayForecast>() {

	@Override
	public DayForecast createFromParcel(Parcel source) 
	{
		return (new DayForecast(source));
	}

	@Override
	public DayForecast[] newArray(int size) 
	{
		
		return (new DayForecast[size]);
	}
};

public DayForecast()
{

}
/**
 * Reads the eight strings in the order writeToParcel wrote them; reading one out of place would
 * shift every later value into the wrong field.
 */
public DayForecast(Parcel source)
{
	setDayOfWeek(source.readString());
	setDate(source.readString());
	setMaxTemp(source.readString());
	setMinTemp(source.readString());
	setPrecipitation(source.readString());
	setSkyImage(source.readString());
	setSunRise(source.readString());
	setSunSet(source.readString());
}
public void setDayOfWeek(String dayOfWeek) {
	this.dayOfWeek = dayOfWeek;
}
public String getDayOfWeek() {
	return dayOfWeek;
}
public void setDate(String date) {
	this.date = date;
}
public String getDate() {
	return date;
}
public void setMaxTemp(String maxTemp) {
	this.maxTemp = maxTemp;
}
public String getMaxTemp() {
	return maxTemp;
}
public void setMinTemp(String minTemp) {
	this.minTemp = minTemp;
}
public String getMinTemp() {
	return minTemp;
}
public void setPrecipitation(String precipitation) {
	this.precipitation = precipitation;
}
public String getPrecipitation() {
	return precipitation;
}
public void setSkyImage(String skyImage) {
	this.skyImage = skyImage;
}
public String getSkyImage() {
	return skyImage;
}
public void setSunRise(String sunRise) {
	this.sunRise = sunRise;
}
public String getSunRise() {
	return sunRise;
}
public void setSunSet(String sunSet) {
	this.sunSet = sunSet;
}
public String getSunSet() {
	return sunSet;
}

@Override
public int describeContents() 
{
	
	// Zero, since no file descriptors are written.
	return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) 
{
	dest.writeString(getDayOfWeek());
	dest.writeString(getDate());
	dest.writeString(getMaxTemp());
	dest.writeString(getMinTemp());
	dest.writeString(getPrecipitation());
	dest.writeString(getSkyImage());
	dest.writeString(getSunRise());
	dest.writeString(getSunSet());
}
}
