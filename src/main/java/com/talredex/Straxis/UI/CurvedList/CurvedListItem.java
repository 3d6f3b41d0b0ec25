/*
 * Holds what one list or grid row shows. Only title, subtitle and icon can be set.
 */
package com.talredex.Straxis.UI.CurvedList;

import android.graphics.drawable.Drawable;

/**
 * One row of a curved list or of a grid: a title, an optional subtitle and an icon. Screens use
 * the item object itself as a map key, so equality stays the identity of the object.
 */
public class CurvedListItem {
	private String title;
	private String subTitle;
	private Drawable icon;
	// No screen gives an image URL, so rows show their icon drawable.
	private String imageURL;
	/**
	 * Has no setter, so isEnabled always returns true.
	 */
	private boolean enabled = true;

	public CurvedListItem() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getImageURL() {
		return imageURL;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
