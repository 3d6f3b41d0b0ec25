/*
 * Carries the current conditions for one weather station as eight strings and makes them
 * Parcelable. The write and read sides share one order, which differs from the field declarations
 * by putting windChill before city. CurrentWeatherParser fills instances, taking the city from an
 * attribute and the other values from child element text.
 */
package com.talredex.Straxis.Weather.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Station implements Parcelable {
private String heatIndex;
private String windSpeed;
private String relativeHumidity;
private String skyImage;
private String temperature;
private String dewpoint;
private String city;
private String windChill;

public static final Creator<Station> CREATOR = new Creator<Station>() {

	@Override
	public Station createFromParcel(Parcel source) 
	{
		return (new Station(source));
	}

	@Override
	public Station[] newArray(int size) 
	{
		
		return (new Station[size]);
	}
};

public Station()
{

}
/**
 * Mirrors writeToParcel exactly; windChill is read before city here too, so changing either side
 * alone would put the city name in windChill and the wind chill in city.
 */
public Station(Parcel source)
{
	setHeatIndex(source.readString());
	setWindSpeed(source.readString());
	setRelativeHumidity(source.readString());
	setSkyImage(source.readString());
	setTemperature(source.readString());
	setDewpoint(source.readString());
	setWindChill(source.readString());
	setCity(source.readString());
}

public void setHeatIndex(String heatIndex) {
	this.heatIndex = heatIndex;
}
public String getHeatIndex() {
	return heatIndex;
}
public void setWindSpeed(String windSpeed) {
	this.windSpeed = windSpeed;
}
public String getWindSpeed() {
	return windSpeed;
}
public void setRelativeHumidity(String relativeHumidity) {
	this.relativeHumidity = relativeHumidity;
}
public String getRelativeHumidity() {
	return relativeHumidity;
}
public void setSkyImage(String skyImage) {
	this.skyImage = skyImage;
}
public String getSkyImage() {
	return skyImage;
}
public void setTemperature(String temperature) {
	this.temperature = temperature;
}
public String getTemperature() {
	return temperature;
}
public void setDewpoint(String dewpoint) {
	this.dewpoint = dewpoint;
}
public String getDewpoint() {
	return dewpoint;
}
public void setCity(String city) {
	this.city = city;
}
public String getCity() {
	return city;
}
public void setWindChill(String windChill) {
	this.windChill = windChill;
}
public String getWindChill() {
	return windChill;
}

@Override
public int describeContents() 
{
	
	return 0;
}

/**
 * The order of these writes is the whole format; flags are ignored because every value is a plain
 * string.
 */
@Override
public void writeToParcel(Parcel dest, int flags) 
{
	dest.writeString(getHeatIndex());
	dest.writeString(getWindSpeed());
	dest.writeString(getRelativeHumidity());
	dest.writeString(getSkyImage());
	dest.writeString(getTemperature());
	dest.writeString(getDewpoint());
	dest.writeString(getWindChill());
	dest.writeString(getCity());
}
}
