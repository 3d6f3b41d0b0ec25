/*
 * Stand-in for the retired Google Maps v1 add-on (com.google.android.maps, maps.jar), which no
 * registry serves: moves and zooms the MapView it belongs to (at once: nothing is animated).
 */
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		this.mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mMapView.setMapCenter(point);
	}

	/**
	 * Returns the zoom level that was set (kept within the map's levels).
	 */
	public int setZoom(int zoomLevel) {
		return mMapView.setZoomLevel(zoomLevel);
	}

	public boolean zoomIn() {
		int before = mMapView.getZoomLevel();
		return mMapView.setZoomLevel(before + 1) != before;
	}

	public boolean zoomOut() {
		int before = mMapView.getZoomLevel();
		return mMapView.setZoomLevel(before - 1) != before;
	}

	/**
	 * Picks the closest zoom at which the given span, in microdegrees, fits in the view.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mMapView.setZoomLevel(mMapView.zoomForSpan(latSpanE6, lonSpanE6));
	}
}
