/*
 * Keeps its items in a list, and addOverlay calls populate so the map can read them through size
 * and createItem. A pin tap reaches onTap, which calls setTap. setTap records the index, focuses
 * the item, shows the shared balloon at the item's point and pans the map there. The balloon view
 * is inflated once and reused. It is moved by replacing its MapView layout params. Clicks on the
 * balloon, its inner layout or its button all report the recorded index to the listener.
 */
package com.talredex.Straxis.Common.Overlays;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.talredex.Straxis.R;

import java.util.ArrayList;

/**
 * Pins with a balloon: the focused item shows a balloon (layout common_overlays_balloonoverlayview)
 * with its title above its pin. Tapping a pin focuses it and opens its balloon; tapping the
 * balloon or its button tells the OverlayTapListener with isAuto false.
 */
public class BubbleBalloonItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private MapView mapView;
	private OverlayTapListener listener;
	private int balloonBottomOffset;
	/**
	 * Stays -1 until a pin is tapped or setTap is called, and clicks on the balloon are ignored
	 * while it is -1.
	 */
	private int currentActiveIndex = -1;
	private View balloonView;
	private TextView balloonTitle;
	private View balloonButton;
	private boolean isButtonRemoved;

	private View.OnClickListener balloonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (listener != null && currentActiveIndex >= 0) {
				listener.onTap(currentActiveIndex, false);
			}
		}
	};

	public BubbleBalloonItemizedOverlay(Drawable defaultMarker, MapView mapView,
			OverlayTapListener listener) {
		// boundCenterBottom places each pin's bottom centre on its item's point.
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
		this.listener = listener;
	}

	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		// populate must follow every add so ItemizedOverlay reads the new size; without it the new
		// pin is not drawn or tappable.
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

	/**
	 * Pixels between the item's point and the bottom of its balloon, so the balloon sits above the
	 * pin.
	 */
	public void setBalloonBottomOffset(int pixels) {
		this.balloonBottomOffset = pixels;
	}

	public int getCurrentActiveIndex() {
		return currentActiveIndex;
	}

	/**
	 * Position of the item in this overlay, or -1 for null or an item it doesn't hold.
	 */
	public int getIndex(OverlayItem item) {
		if (item == null) {
			return -1;
		}
		return overlays.indexOf(item);
	}

	/**
	 * Focuses the item at index, opens its balloon and moves the map to it. Works before the
	 * overlay is added to the map as well.
	 */
	public void setTap(int index) {
		// An index outside the list is ignored, e.g. setTap(3) does nothing when there are three
		// items.
		if (index < 0 || index >= overlays.size()) {
			return;
		}
		currentActiveIndex = index;
		OverlayItem item = getItem(index);
		setFocus(item);
		showBalloon(item);
		mapView.getController().animateTo(item.getPoint());
	}

	/**
	 * Hides the balloon's button, now and for later balloons.
	 */
	public void removeButton() {
		isButtonRemoved = true;
		if (balloonButton != null) {
			balloonButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean onTap(int index) {
		setTap(index);
		// Returning true consumes the tap, so overlays below this one do not receive it.
		return true;
	}

	private void showBalloon(OverlayItem item) {
		// Inflated the first time a balloon is shown; after that the same view is retitled and
		// moved for each item.
		if (balloonView == null) {
			balloonView = LayoutInflater.from(mapView.getContext()).inflate(
					R.layout.common_overlays_balloonoverlayview, null);
			balloonTitle = (TextView) balloonView.findViewById(R.id.balloon_item_title);
			balloonButton = balloonView.findViewById(R.id.close_img_button);
			balloonView.setOnClickListener(balloonClickListener);
			View inner = balloonView.findViewById(R.id.balloon_inner_layout);
			if (inner != null) {
				inner.setOnClickListener(balloonClickListener);
			}
			if (balloonButton != null) {
				balloonButton.setOnClickListener(balloonClickListener);
			}
		}
		if (balloonButton != null) {
			// Visibility is set again on every show so that removeButton still applies to balloons
			// shown after it was called.
			balloonButton.setVisibility(isButtonRemoved ? View.GONE : View.VISIBLE);
		}
		if (balloonTitle != null) {
			balloonTitle.setText(item.getTitle());
		}
		// Anchored at BOTTOM_CENTER with a y offset of minus the bottom offset, so an offset of 40
		// puts the balloon's bottom 40 px above the point.
		MapView.LayoutParams params = new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				item.getPoint(), 0, -balloonBottomOffset, MapView.LayoutParams.BOTTOM_CENTER);
		// The view is added to the map only once; later shows just update its layout params.
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			balloonView.setLayoutParams(params);
		}
		balloonView.setVisibility(View.VISIBLE);
	}
}
