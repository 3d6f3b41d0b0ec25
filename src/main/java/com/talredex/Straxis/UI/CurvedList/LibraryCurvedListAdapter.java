/*
 * Builds rows the same way as the curved list adapter, but gives the last row of a multi-row list
 * 40 dp of extra bottom padding. Padding is reset to zero on every row first, so a recycled view
 * that once held the last row loses that padding. A one-row list takes the single-row branch and
 * gets no extra padding.
 */
package com.talredex.Straxis.UI.CurvedList;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Straxis.R;

import java.util.List;

public class LibraryCurvedListAdapter extends CurvedListAdapter {
	 @SuppressWarnings("unused")
   private static final String TAG = LibraryCurvedListAdapter.class.getSimpleName();
	
	public LibraryCurvedListAdapter(Context context, List<CurvedListItem> items, int[] colors) {
		super(context, items, colors);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(rowLayout, null);
		}
		
		RelativeLayout backgroundContainer = (RelativeLayout) convertView.findViewById(R.id.background_container);
		// Cleared on every call because the padding set below would otherwise stay on a reused
		// view.
		convertView.setPadding(0, 0, 0, 0);
		// The order matches the parent class: a one-item list gets singleRow, position 0 gets
		// topRow, and the last position gets bottomRow plus padding.
		if (getCount() == 1)
			backgroundContainer.setBackgroundDrawable(singleRow);
		else if (position == 0)
			backgroundContainer.setBackgroundDrawable(topRow);
		else if (position == getCount() - 1) {
			backgroundContainer.setBackgroundDrawable(bottomRow);
			
			// Max scroll is the extra padding at the bottom in dp. This will
			// be converted to pixels below.
			int maxScroll = 40;
			// The dp value is scaled by the display density; at a density of 2.0, 40 dp becomes 80
			// px.
			int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxScroll,
					                       this.context.getResources().getDisplayMetrics());
			
            convertView.setPadding(0, 0, 0, bottom);
		}
		else
			backgroundContainer.setBackgroundDrawable(middleRow);
		
		ImageView icon =  (ImageView) convertView.findViewById(R.id.icon);
		// Made visible again, since a reused view may have been hidden for an earlier item.
		icon.setVisibility(View.VISIBLE);
		if (items.get(position).getImageURL() != null) {
			icon.setTag(items.get(position).getImageURL());
			imageLoader.displayImage(items.get(position).getImageURL(), context, icon, getImageSize());
		}
		else if (items.get(position).getIcon() != null)
			icon.setImageDrawable(items.get(position).getIcon());
		else
			icon.setVisibility(View.INVISIBLE);
		
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(items.get(position).getTitle());
		title.setTextColor(titleColor);
		
		TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
		// The subtitle view is optional in the row layout, which is why it is null-checked; this
		// line only shows it and never hides it.
		if (subTitle != null && items.get(position).getSubTitle() != null)
			subTitle.setVisibility(View.VISIBLE);
		if (subTitle != null) {
			subTitle.setText(items.get(position).getSubTitle());
			subTitle.setTextColor(subtitleColor);
		}
	
		return convertView;
	}
}
