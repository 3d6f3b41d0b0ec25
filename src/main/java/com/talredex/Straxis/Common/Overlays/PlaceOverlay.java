/*
 * Holds its items in a list that the map reads through size and createItem. It does not override
 * onTap, so taps go to ItemizedOverlay's default handling.
 */
package com.talredex.Straxis.Common.Overlays;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * A plain layer of pins, one per item, each drawn with the marker given here (its bottom centre
 * on the item's point). Taps on the pins are left to the layers below.
 */
public class PlaceOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	/** Every caller passes null. */
	private Context context;

	public PlaceOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom sets the marker's bounds so its bottom centre sits on each point.
		super(boundCenterBottom(defaultMarker));
		this.context = context;
	}

	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		// populate is called after each add so the new item is counted and drawn.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}
}
