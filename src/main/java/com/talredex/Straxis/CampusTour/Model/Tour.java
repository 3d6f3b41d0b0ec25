/*
 * Holds one tour's title, subtitle, map centre, zoom level and image name, plus lists of places
 * and route waypoints, all set and read through plain accessors with no checks. The list setters
 * keep the caller's list object itself, so a caller can hand over a list and keep adding to it, as
 * the feed parser does, and the tour sees the additions. toString walks the place list, so
 * setPlaceList must have been called first.
 */
package com.talredex.Straxis.CampusTour.Model;

import java.util.ArrayList;
import java.util.Iterator;

public class Tour {
	private String title;
	private String subtitle;
	private double centreLatitude;
	private double centreLongitude;
	private String guid;
	private int zoomLevel;
	private String imageName;

	/**
	 * Null until setPlaceList is called; toString iterates it without a null check.
	 */
	private ArrayList<Place> placeList;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setCentreLatitude(double centreLatitude) {
		this.centreLatitude = centreLatitude;
	}

	public double getCentreLatitude() {
		return centreLatitude;
	}

	public void setCentreLongitude(double centreLongitude) {
		this.centreLongitude = centreLongitude;
	}

	public double getCentreLongitude() {
		return centreLongitude;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageName() {
		return imageName;
	}

	public void setPlaceList(ArrayList<Place> placeList) {
		this.placeList = placeList;
	}

	public ArrayList<Place> getPlaceList() {
		return placeList;
	}
	
	private ArrayList<WayPoint> waypoints;
	public void setWaypoints(ArrayList<WayPoint> waypoints){
		this.waypoints = waypoints;
	}
	public ArrayList<WayPoint> getWaypoints(){
		return waypoints;
	}
	/**
	 * Plain coordinate pair with public fields; the parser writes latitude and longitude into it
	 * directly as each child element closes.
	 */
	static public class WayPoint{
		public double latitude;
		public double longitude;
	}

	/**
	 * Appends the title and centre coordinates, then each place's own text in list order with no
	 * separator added here. Example: title Main with centre 1.5, 2.5 gives "Tour:Main Latitude
	 * :1.5Longitude :2.5" and a newline, because the longitude label has no leading space.
	 */
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("Tour:" + title);
		sb.append(" Latitude :" + centreLatitude);
		sb.append("Longitude :" + centreLongitude + "\n");
		Iterator<Place> it = placeList.iterator();
		Place place;
		while (it.hasNext()) {
			place = it.next();
			sb.append(place.toString());
		}

		return sb.toString();
	}
}
