/*
 * Stand-in for the retired Google Maps v1 add-on (com.google.android.maps, maps.jar), which no
 * registry serves: one marked point of an ItemizedOverlay, with a title and a snippet.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.mPoint = point;
		this.mTitle = title;
		this.mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/**
	 * The item's own marker (bounds relative to its point), or null to use the overlay's.
	 */
	public Drawable getMarker(int stateBitset) {
		// Ignores stateBitset, unlike the real one, which first sets the marker's drawable state
		// from it.
		return mMarker;
	}

	public void setMarker(Drawable marker) {
		this.mMarker = marker;
	}
}
