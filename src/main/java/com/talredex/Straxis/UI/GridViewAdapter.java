/*
 * Adapts a list of CurvedListItems to grid cells, in list order and with the position as each
 * cell's id. Every cell's title is drawn in the one color given to the constructor.
 */
package com.talredex.Straxis.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.CurvedList.CurvedListItem;

import java.util.List;

/**
 * Grid cells of an icon with its title under it, one cell per item in list order. The cell layout
 * must hold an ImageView "icon" and a TextView "title".
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private int layoutResource;
	private int textColor;
	/**
	 * Holds the caller's list itself, so later changes to it show once the grid is told its data
	 * changed.
	 */
	private List<CurvedListItem> items;

	public GridViewAdapter(Context context, int layoutResource, int textColor, List<CurvedListItem> items) {
		this.context = context;
		this.layoutResource = layoutResource;
		this.textColor = textColor;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the cell layout's own root layout params are not
			// applied.
			convertView = inflater.inflate(layoutResource, null);
		}
		CurvedListItem item = items.get(position);

		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		// An item with no icon clears the image of a recycled cell.
		icon.setImageDrawable(item.getIcon());

		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(item.getTitle());
		// Set on every bind because the cell may be recycled.
		title.setTextColor(textColor);
		return convertView;
	}
}
