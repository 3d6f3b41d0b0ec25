/*
 * Only public fields and an empty constructor: whoever inflates the row assigns the views and
 * later reads them back.
 */
package com.talredex.Straxis.XMultimedia.Model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one video row, kept in the row's tag so a recycled row needs no lookups.
 */
public class ViewHolder {
	public TextView name;
	public TextView time;
	public TextView views;
	public ImageView icon;
	public ImageView star1;

	public ViewHolder() {
	}
}
