/*
 * Stand-in for the retired Google Maps v1 add-on (com.google.android.maps, maps.jar), which no
 * registry serves: converts between points on the earth and pixels of a MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	/**
	 * The pixel of the MapView at which the point lies; fills out if given, else a new Point.
	 */
	Point toPixels(GeoPoint in, Point out);

	/**
	 * The point on the earth under the pixel (x, y) of the MapView.
	 */
	GeoPoint fromPixels(int x, int y);
}
