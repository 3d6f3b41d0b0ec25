/*
 * Stand-in for the retired Google Maps v1 add-on (com.google.android.maps, maps.jar), which no
 * registry serves: the base of a screen that shows a MapView. Here it is a plain Activity.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	public MapActivity() {
	}

	/**
	 * Whether the screen shows a route (the terms of the real service asked for it); unused here.
	 */
	protected abstract boolean isRouteDisplayed();
}
