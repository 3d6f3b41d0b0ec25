/*
 * Stand-in for the retired Google Maps v1 add-on (com.google.android.maps, maps.jar), which no
 * registry serves: an overlay of markers, one per OverlayItem, with one focused item.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	/**
	 * Told when the focused item changes (newFocus null when focus is cleared).
	 */
	public static interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private Item mFocus;
	private int mLastFocusedIndex = -1;
	private OnFocusChangeListener mOnFocusChangeListener;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.mDefaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads every item through createItem; subclasses call it after their items change.
	 */
	protected final void populate() {
		mItems.clear();
		int count = size();
		for (int i = 0; i < count; i++) {
			mItems.add(createItem(i));
		}
		if (mFocus != null && !mItems.contains(mFocus)) {
			mFocus = null;
			mLastFocusedIndex = -1;
		}
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	public Item getFocus() {
		return mFocus;
	}

	/**
	 * Focuses the item (null clears the focus) and tells the listener when the focus changed.
	 */
	public void setFocus(Item item) {
		if (item == mFocus) {
			return;
		}
		mFocus = item;
		if (item != null) {
			mLastFocusedIndex = mItems.indexOf(item);
		}
		if (mOnFocusChangeListener != null) {
			mOnFocusChangeListener.onFocusChanged(this, item);
		}
	}

	public int getLastFocusedIndex() {
		return mLastFocusedIndex;
	}

	protected void setLastFocusedIndex(int lastFocusedIndex) {
		this.mLastFocusedIndex = lastFocusedIndex;
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		this.mOnFocusChangeListener = listener;
	}

	/**
	 * Sets bounds that put the drawable's bottom centre on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	/**
	 * Sets bounds that put the drawable's centre on the point.
	 */
	protected static Drawable boundCenter(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return balloon;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : mDefaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Point point = new Point();
		// Draws in list order, so a later item covers an earlier one, and onTap scans backwards to
		// match. The Maps add-on orders drawing through getIndexToDraw, by latitude by default.
		for (int i = 0; i < mItems.size(); i++) {
			Item item = mItems.get(i);
			Drawable marker = markerOf(item);
			if (marker == null || item.getPoint() == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), point);
			drawAt(canvas, marker, point.x, point.y, shadow);
		}
	}

	/**
	 * True when (hitX, hitY), relative to the item's point, lies on its marker.
	 */
	protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
		Rect bounds = marker.getBounds();
		return bounds.contains(hitX, hitY);
	}

	/**
	 * Finds the topmost item under the tap and hands its index to onTap(int).
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point point = new Point();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Item item = mItems.get(i);
			Drawable marker = markerOf(item);
			if (marker == null || item.getPoint() == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), point);
			if (hitTest(item, marker, tap.x - point.x, tap.y - point.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	/**
	 * A tap on the item at index; false unless a subclass handles it.
	 */
	protected boolean onTap(int index) {
		return false;
	}
}
