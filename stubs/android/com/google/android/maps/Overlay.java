/*
 * Stand-in for the retired Google Maps v1 add-on (com.google.android.maps, maps.jar), which no
 * registry serves: a layer drawn over a MapView that may answer taps.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class Overlay {

	public Overlay() {
	}

	/**
	 * Called twice per frame: first with shadow true, then false.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * A tap on the map at p; true when this overlay handled it, so lower overlays don't see it.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/**
	 * Draws the drawable (bounds relative to the point) with its point at (x, y).
	 */
	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		// A shadow pass draws nothing here, while the real drawAt draws the drawable's shadow.
		if (shadow) {
			return;
		}
		canvas.save();
		canvas.translate(x, y);
		drawable.draw(canvas);
		canvas.restore();
	}
}
