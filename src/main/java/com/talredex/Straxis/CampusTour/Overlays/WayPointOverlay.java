/*
 * Draws a tour's route as a single stroked line on the map. The constructor sets up one Paint, and
 * each non-shadow draw pass projects every waypoint to screen pixels and joins the points into a
 * Path.
 */
package com.talredex.Straxis.CampusTour.Overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.CampusTour.Model.Tour;

import java.util.ArrayList;

/**
 * Draws the tour's path as one line through its waypoints, in feed order. A tour without
 * WAYPOINTS gives a null list, which draws nothing.
 */
public class WayPointOverlay extends Overlay {

	private ArrayList<Tour.WayPoint> waypoints;
	private Paint paint;

	public WayPointOverlay(ArrayList<Tour.WayPoint> waypoints) {
		this.waypoints = waypoints;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(0xA00000FF);
		// 4 dp wide, e.g. 6 px at density 1.5.
		paint.setStrokeWidth(4 * ApplicationController.density);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Drawing is skipped on the shadow pass so the line is drawn once, and fewer than two
		// points cannot form a line.
		if (shadow || waypoints == null || waypoints.size() < 2) {
			return;
		}
		Projection projection = mapView.getProjection();
		Path path = new Path();
		// One Point is reused, because toPixels writes the projected coordinates into it.
		Point point = new Point();
		// The path is rebuilt on every draw, because the projection changes as the map pans and
		// zooms.
		for (int i = 0; i < waypoints.size(); i++) {
			Tour.WayPoint wayPoint = waypoints.get(i);
			projection.toPixels(new GeoPoint((int) (wayPoint.latitude * 1E6),
					(int) (wayPoint.longitude * 1E6)), point);
			// The first point uses moveTo so the path does not begin with a segment from the
			// origin.
			if (i == 0) {
				path.moveTo(point.x, point.y);
			} else {
				path.lineTo(point.x, point.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
