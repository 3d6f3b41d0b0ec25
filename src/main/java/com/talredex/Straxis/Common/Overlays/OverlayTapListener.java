/*
 * Callback that receives the index of an item in its overlay, and whether that item was opened
 * automatically.
 */
package com.talredex.Straxis.Common.Overlays;

/**
 * Told when the balloon of a map item is tapped. isAuto is false for a user's tap; a screen that
 * opens an item by itself (e.g. the nearest tour stop) passes true.
 */
public interface OverlayTapListener {
	public void onTap(int index, boolean isAuto);
}
