/*
 * Stand-in for the retired Google Maps v1 add-on (com.google.android.maps, maps.jar), which no
 * registry serves and whose tile service is shut down. A plain ViewGroup that keeps its centre,
 * zoom, map/satellite mode and overlays, draws a plain background with the overlays on it (Web
 * Mercator projection, 256-pixel world at zoom 0), places child views (balloons) at their points,
 * pans on drag and hands taps to the overlays from the top one down.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final int TILE_SIZE = 256;
	private static final double MAX_LATITUDE = 85.05112878;
	private static final int MAP_COLOR = 0xFFE9E5DC;
	private static final int SATELLITE_COLOR = 0xFF3C4A32;

	private final List<Overlay> mOverlays = Collections.synchronizedList(new ArrayList<Overlay>());
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new MercatorProjection();
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoomLevel = MIN_ZOOM;
	private boolean mSatellite;
	private boolean mTraffic;
	private boolean mBuiltInZoomControls;

	private float mLastX;
	private float mLastY;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Accepts any Context, while the real MapView throws unless it is created inside a
	 * MapActivity.
	 */
	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setClickable(true);
	}

	public MapController getController() {
		return mController;
	}

	/**
	 * The live list: overlays added to or removed from it show or leave the map at the next draw.
	 */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	/**
	 * Always 21 here, while the real getMaxZoomLevel gives the highest level available at the
	 * current centre.
	 */
	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return mSatellite;
	}

	public void setTraffic(boolean on) {
		// Only the flag changes: onDraw never reads it, where the real MapView draws a traffic
		// layer.
		mTraffic = on;
		invalidate();
	}

	public boolean isTraffic() {
		return mTraffic;
	}

	public void setBuiltInZoomControls(boolean on) {
		// Only stores the flag, where the real MapView shows or hides its zoom buttons.
		mBuiltInZoomControls = on;
	}

	void setMapCenter(GeoPoint point) {
		if (point == null) {
			return;
		}
		mCenter = point;
		requestLayout();
		invalidate();
	}

	int setZoomLevel(int zoomLevel) {
		mZoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		requestLayout();
		invalidate();
		return mZoomLevel;
	}

	/**
	 * The highest zoom at which a span (microdegrees) around the centre fits in the view.
	 */
	int zoomForSpan(int latSpanE6, int lonSpanE6) {
		int width = viewWidth();
		int height = viewHeight();
		double centerLat = mCenter.getLatitudeE6() / 1E6;
		double halfLat = Math.abs(latSpanE6) / 2E6;
		for (int zoom = MAX_ZOOM; zoom > MIN_ZOOM; zoom--) {
			double worldSize = worldSize(zoom);
			double spanX = Math.abs(lonSpanE6) / 1E6 / 360.0 * worldSize;
			double spanY = Math.abs(mercatorY(centerLat - halfLat, worldSize)
					- mercatorY(centerLat + halfLat, worldSize));
			if (spanX <= width && spanY <= height) {
				return zoom;
			}
		}
		return MIN_ZOOM;
	}

	private int viewWidth() {
		if (getWidth() > 0) {
			return getWidth();
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	private int viewHeight() {
		if (getHeight() > 0) {
			return getHeight();
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	private static double worldSize(int zoom) {
		return (double) TILE_SIZE * (1L << zoom);
	}

	private static double mercatorX(double longitude, double worldSize) {
		return (longitude + 180.0) / 360.0 * worldSize;
	}

	private static double mercatorY(double latitude, double worldSize) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	private class MercatorProjection implements Projection {

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double worldSize = worldSize(mZoomLevel);
			double x = mercatorX(in.getLongitudeE6() / 1E6, worldSize)
					- mercatorX(mCenter.getLongitudeE6() / 1E6, worldSize) + viewWidth() / 2.0;
			double y = mercatorY(in.getLatitudeE6() / 1E6, worldSize)
					- mercatorY(mCenter.getLatitudeE6() / 1E6, worldSize) + viewHeight() / 2.0;
			out.set((int) Math.round(x), (int) Math.round(y));
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double worldSize = worldSize(mZoomLevel);
			double worldX = mercatorX(mCenter.getLongitudeE6() / 1E6, worldSize) + x - viewWidth() / 2.0;
			double worldY = mercatorY(mCenter.getLatitudeE6() / 1E6, worldSize) + y - viewHeight() / 2.0;
			double longitude = worldX / worldSize * 360.0 - 180.0;
			double latitude = 90.0 - Math.toDegrees(2 * Math.atan(Math.exp((worldY / worldSize - 0.5) * 2 * Math.PI)));
			return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(mSatellite ? SATELLITE_COLOR : MAP_COLOR);
		Overlay[] overlays;
		synchronized (mOverlays) {
			overlays = mOverlays.toArray(new Overlay[mOverlays.size()]);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!mDragging && (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop)) {
				mDragging = true;
			}
			if (mDragging) {
				// The map follows the finger: the centre moves against the drag.
				int dx = (int) (event.getX() - mLastX);
				int dy = (int) (event.getY() - mLastY);
				setMapCenter(mProjection.fromPixels(viewWidth() / 2 - dx, viewHeight() / 2 - dy));
				mLastX = event.getX();
				mLastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				GeoPoint point = mProjection.fromPixels((int) event.getX(), (int) event.getY());
				Overlay[] overlays;
				synchronized (mOverlays) {
					overlays = mOverlays.toArray(new Overlay[mOverlays.size()]);
				}
				// The overlay drawn last is on top, so it is asked first.
				for (int i = overlays.length - 1; i >= 0; i--) {
					if (overlays[i].onTap(point, this)) {
						break;
					}
				}
				performClick();
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point point = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int x;
			int y;
			if (lp.mode == LayoutParams.MODE_MAP && lp.point != null) {
				mProjection.toPixels(lp.point, point);
				x = point.x + lp.x;
				y = point.y + lp.y;
			} else {
				x = lp.x;
				y = lp.y;
			}
			int horizontal = lp.alignment & 0x07;
			int vertical = lp.alignment & 0x70;
			if (horizontal == LayoutParams.CENTER_HORIZONTAL) {
				x -= width / 2;
			} else if (horizontal == LayoutParams.RIGHT) {
				x -= width;
			}
			if (vertical == LayoutParams.CENTER_VERTICAL) {
				y -= height / 2;
			} else if (vertical == LayoutParams.BOTTOM) {
				y -= height;
			}
			child.layout(x, y, x + width, y + height);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				0, 0, LayoutParams.TOP_LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(new ViewGroup.LayoutParams(getContext(), attrs));
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	/**
	 * Places a child at a point of the map (MODE_MAP) or at a pixel of the view (MODE_VIEW), offset
	 * by x and y and aligned to that spot by alignment.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;
		public static final int LEFT = 0x03;
		public static final int RIGHT = 0x05;
		public static final int CENTER_HORIZONTAL = 0x01;
		public static final int TOP = 0x30;
		public static final int BOTTOM = 0x50;
		public static final int CENTER_VERTICAL = 0x10;
		public static final int CENTER = CENTER_HORIZONTAL | CENTER_VERTICAL;
		public static final int TOP_LEFT = TOP | LEFT;
		public static final int BOTTOM_CENTER = BOTTOM | CENTER_HORIZONTAL;

		public int mode;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			this(width, height, point, 0, 0, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.mode = MODE_MAP;
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.mode = MODE_VIEW;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			if (source instanceof LayoutParams) {
				LayoutParams other = (LayoutParams) source;
				this.mode = other.mode;
				this.point = other.point;
				this.x = other.x;
				this.y = other.y;
				this.alignment = other.alignment;
			} else {
				this.mode = MODE_VIEW;
				this.alignment = TOP_LEFT;
			}
		}
	}
}
