/*
 * Holds what one popup row shows and its tap listener, read by QuickActionBar.addActionItem when
 * the row is built.
 */
package com.talredex.Straxis.UI.QuickAction;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickActionBar: an icon, a title and what a tap on it does.
 */
public class ActionItem {
	private String title;
	private Drawable icon;
	private View.OnClickListener onClickListener;

	public ActionItem() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
