/*
 * Supplies rows for a list whose backgrounds form one rounded group: the first row gets the top
 * drawable, the last gets the bottom one, rows in between get the middle one, and a list of one
 * row gets the single-row drawable. The constructor resolves these drawables and the two text
 * colors from a resource-ID array, falling back to bundled defaults. getView reuses or inflates a
 * row, picks its background from its position, then fills the icon, title and subtitle from the
 * matching CurvedListItem.
 */
package com.talredex.Straxis.UI.CurvedList;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;

import java.util.List;

public class CurvedListAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = CurvedListAdapter.class.getSimpleName();
	protected Context context;
	protected List<CurvedListItem> items;
	protected Drawable topRow;
	protected Drawable middleRow;
	protected Drawable bottomRow;
	protected Drawable singleRow;
	protected int rowLayout;
	protected int subtitleColor;
	protected int titleColor;
	/**
	 * Created in the constructor and shared by every row this adapter builds.
	 */
	protected ImageLoader imageLoader = null;
	/**
	 * Left null unless setImageConfig is called; getImageSize then falls back to the default
	 * below.
	 */
	protected ImageLoader.ImageConfig imageConfig;
	/**
	 * Default request size for remote icons: 40 by 40, aspect not fixed.
	 */
	private ImageLoader.ImageConfig imageConfigDefault = new ImageLoader.ImageConfig() {
		@Override
		public int getHeight() {
			return 40;
		}

		@Override
		public int getWidth() {
			return 40;
		}

                @Override
                public boolean isFixAspect() {
                    return false;
                }
	};
	
	// Resources array passed in will have the following order.
	// {0 topRow, 1 middleRow, 2 bottomRow, 3 titleColor, 4 subtitleColor,
	// 5 singleRow}
	public CurvedListAdapter(Context context, List<CurvedListItem> items,
			int[] colors) {
		this.items = items;
		this.context = context;
		// Each entry is a resource ID, and a value of 0 or below picks the bundled default for
		// that slot. The array needs at least five entries or the indexing throws.
		topRow = context.getResources().getDrawable(
				colors[0] > 0 ? colors[0] : R.drawable.toprow);
		middleRow = context.getResources().getDrawable(
				colors[1] > 0 ? colors[1] : R.drawable.middlerow);
		bottomRow = context.getResources().getDrawable(
				colors[2] > 0 ? colors[2] : R.drawable.bottomrow);
		titleColor = context.getResources().getColor(
				colors[3] > 0 ? colors[3] : R.color.curvedlist_row_title_color);
		subtitleColor = context.getResources().getColor(
				colors[4] > 0 ? colors[4] : R.color.black);
		// The sixth entry is optional. Without it the single-row background uses the same choice
		// as entry 0. For example, a five-entry array with colors[0] = 0 gives R.drawable.toprow
		// for both.
		if (colors.length > 5)
			singleRow = context.getResources().getDrawable(
					colors[5] > 0 ? colors[5] : R.drawable.toprow);
		else
			singleRow = context.getResources().getDrawable(
					colors[0] > 0 ? colors[0] : R.drawable.toprow);

		// Any layout passed to setRowLayout must contain background_container (a RelativeLayout),
		// icon (an ImageView) and title (a TextView), because getView looks these up and casts
		// them.
		rowLayout = R.layout.ui_curvedlist_row;
		imageLoader = new ImageLoader(context);
	}

	/**
	 * Setters replace a background after construction; rows already on screen keep the old one
	 * until getView runs for them again.
	 */
	public void setTopRow(int r) {
		topRow = context.getResources().getDrawable(r);
	}

	public void setTopRow(Drawable t) {

		topRow = t;
	}

	public void setMiddleRow(int r) {
		middleRow = context.getResources().getDrawable(r);
	}

	public void setMiddleRow(Drawable m) {

		middleRow = m;
	}

	public void setBottomRow(int r) {
		bottomRow = context.getResources().getDrawable(r);
	}

	public void setBottomRow(Drawable b) {

		bottomRow = b;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public boolean isEnabled(int position) {
	    // Delegating to the item lets individual rows be made unclickable.
	    return items.get(position).isEnabled();
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public long getItemId(int position) {
		// The ID is just the position, so it follows the row's place in the list, not the item.
		return position;
	}

	public void setRowLayout(int resourceID) {
		rowLayout = resourceID;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(rowLayout, null);
		}

		RelativeLayout backgroundContainer = (RelativeLayout) convertView
				.findViewById(R.id.background_container);
		// The count is tested before the position, so a one-item list gets singleRow rather than
		// topRow. With three items, positions 0, 1 and 2 get top, middle and bottom.
		if (getCount() == 1)
			backgroundContainer.setBackgroundDrawable(singleRow);
		else if (position == 0)
			backgroundContainer.setBackgroundDrawable(topRow);
		else if (position == getCount() - 1)
			backgroundContainer.setBackgroundDrawable(bottomRow);
		else
			backgroundContainer.setBackgroundDrawable(middleRow);

		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		// Reset first because a recycled view may have been hidden for an earlier item.
		icon.setVisibility(View.VISIBLE);
		// A URL takes precedence over a drawable icon; with neither, the icon keeps its space but
		// is not shown.
		if (items.get(position).getImageURL() != null) {
			icon.setTag(items.get(position).getImageURL());
			imageLoader.displayImage(items.get(position).getImageURL(),
					context, icon, getImageSize());
		} else if (items.get(position).getIcon() != null)
			icon.setImageDrawable(items.get(position).getIcon());
		else
			icon.setVisibility(View.INVISIBLE);

		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(items.get(position).getTitle());
		title.setTextColor(titleColor);

		TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
		// Visibility is only raised here. The layout may omit subTitle, which both null checks
		// allow.
		if (subTitle != null && items.get(position).getSubTitle() != null)
			subTitle.setVisibility(View.VISIBLE);
		if (subTitle != null) {
			subTitle.setText(items.get(position).getSubTitle());
			subTitle.setTextColor(subtitleColor);
		}
		return convertView;
	}

	public ImageLoader.ImageConfig getImageSize() {
		// Returns the caller's config if one was set, otherwise the 40 by 40 default.
		return imageConfig == null ? imageConfigDefault : imageConfig;
	}

	public void setImageConfig(ImageLoader.ImageConfig imageConfig) {
		this.imageConfig = imageConfig;
	}

}
