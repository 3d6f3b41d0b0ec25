/*
 * Binds a list of BlogItem objects to three row layouts: a larger lead entry for the first row,
 * and later rows with or without a thumbnail. getItemViewType picks the layout for each position.
 * getView inflates a new layout only when the recycled view's Integer tag names a different type,
 * then fills in title, author and relative time and hands image URLs to the shared ImageLoader.
 * The last row gets extra bottom padding and every other row has it reset, because recycled rows
 * keep the padding they had before.
 */
package com.talredex.Straxis.Blog.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Blog.Model.BlogItem;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;

import java.util.List;

public class BlogAdapter extends ArrayAdapter<BlogItem> {
	/**
	 * These row-type ids double as the Integer tag on each row view, so they must stay distinct
	 * and lie within 0 to getViewTypeCount() - 1.
	 */
	private static final int ROW_ZERO = 0;
	private static final int ROW_IMAGE = 1;
	private static final int ROW_NO_IMAGE = 2;

	private ImageLoader imgLoader;
	/**
	 * The 80x80 config is used only for the first row's image, and its aspect is not fixed.
	 */
	private ImageLoader.ImageConfig regularSize = new ImageLoader.ImageConfig() {
		@Override
		public boolean isFixAspect() {
			return false;
		}

		@Override
		public int getWidth() {
			return 80;
		}

		@Override
		public int getHeight() {
			return 80;
		}

	};

	/**
	 * The 60x60 config is used for the thumbnails in the image rows after the first.
	 */
	private ImageLoader.ImageConfig smallSize = new ImageLoader.ImageConfig() {
		@Override
		public boolean isFixAspect() {
			return false;
		}

		@Override
		public int getWidth() {
			return 60;
		}

		@Override
		public int getHeight() {
			return 60;
		}

	};

	// how many types of row views
	@Override
	public int getViewTypeCount() {
		// This must match the three row-type ids, because the list recycles views separately for
		// each type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the lead row, even when it has no image. A later item gets the
		// image layout only when isShowImage() is true and its URL is non-empty, so a true show
		// flag with an empty URL still gives ROW_NO_IMAGE.
		return position == 0 ? ROW_ZERO : getItem(position).isShowImage() && getItem(position).getImageURL().length() != 0 ? ROW_IMAGE
				: ROW_NO_IMAGE;
	}

	public BlogAdapter(Context context, int textViewResourceId,
			List<BlogItem> objects) {
		super(context, textViewResourceId, objects);
		imgLoader = new ImageLoader(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This is 10dp converted to pixels, so a density of 2.0 gives 20 px.
		int DIP_10 = (int) (10 * ApplicationController.density);
		switch (getItemViewType(position)) {

		case ROW_ZERO:
			// A recycled view of another type is discarded and a fresh layout is inflated. The tag
			// cast relies on every row view having been tagged by this method.
			if (convertView == null
					|| ((Integer) convertView.getTag()).intValue() != ROW_ZERO) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.blog_blog_zerorow, null);
			}

			convertView.setTag(ROW_ZERO);
			TextView tvBlogTitle = (TextView) convertView
					.findViewById(R.id.blogTitle);
			tvBlogTitle.setText(getItem(position).getTitle());
			TextView tvAuthor = (TextView) convertView
					.findViewById(R.id.blogAuthor);
			tvAuthor.setText(getItem(position).getAuthor());
			TextView tvBlogTime = (TextView) convertView
					.findViewById(R.id.blogTime);
			tvBlogTime.setText(getItem(position).getDiffTime());

			ImageView imgBlog = (ImageView) convertView
					.findViewById(R.id.blogImage);
			// A URL of three characters or fewer is treated as no image, and the bar padding is
			// adjusted instead.
			if (getItem(position).getImageURL().length() > 3) {

				// The ImageView is tagged with the URL before the load starts, so it carries the
				// URL it was last bound to.
				imgBlog.setTag(getItem(position).getImageURL());
				imgLoader.displayImage(getItem(position).getImageURL(),
						getContext(), imgBlog, regularSize);
			} else {

				// hide the image
				imgBlog.setVisibility(View.GONE);

				// reset the padding for the textview to
				// compensate for the removal of the image.
				tvBlogTitle.setPadding(DIP_10, 0, 0, 0);
				// bar padding
				LinearLayout mainblogBar = (LinearLayout) convertView
						.findViewById(R.id.mainblogBar);
				mainblogBar.setPadding(DIP_10, 0, DIP_10, 0);
			}

			break;

		case ROW_IMAGE:
			if (convertView == null
					|| ((Integer) convertView.getTag()).intValue() != ROW_IMAGE) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.blog_blog_normalrow,
						null);

			}

			convertView.setTag(ROW_IMAGE);
			tvBlogTitle = (TextView) convertView.findViewById(R.id.blogTitle);
			tvBlogTitle.setText(getItem(position).getTitle());
			tvAuthor = (TextView) convertView.findViewById(R.id.blogAuthor);
			tvAuthor.setText(getItem(position).getAuthor());
			tvBlogTime = (TextView) convertView.findViewById(R.id.blogTime);
			tvBlogTime.setText(getItem(position).getDiffTime());
			imgBlog = (ImageView) convertView.findViewById(R.id.blogImage);

			// Image rows always pass the URL to the loader, because getItemViewType only picks
			// this type when the URL is non-empty.
			imgBlog.setTag(getItem(position).getImageURL());
			imgLoader.displayImage(getItem(position).getImageURL(),
					getContext(), imgBlog, smallSize, true, -1);

			break;

		case ROW_NO_IMAGE:
			if (convertView == null
					|| ((Integer) convertView.getTag()).intValue() != ROW_NO_IMAGE) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.blog_blog_noimagerow,
						null);

			}

			convertView.setTag(ROW_NO_IMAGE);
			tvBlogTitle = (TextView) convertView.findViewById(R.id.blogTitle);
			tvBlogTitle.setText(getItem(position).getTitle());
			tvBlogTime = (TextView) convertView.findViewById(R.id.blogTime);
			tvBlogTime.setText(getItem(position).getDiffTime());
			tvAuthor = (TextView) convertView.findViewById(R.id.blogAuthor);
			tvAuthor.setText(getItem(position).getAuthor());

			break;
		}
		// The padding is set on every bind because a recycled row may still carry the bottom
		// padding of the former last row; at a density of 1.5 the 40dp comes to 60 px.
		if (position == getCount() - 1) {
			// this is the last row of the list
			int bottomPadding = (int) (40 * ApplicationController.density);
			convertView.setPadding(0, 0, 0, bottomPadding);
		} else {
			// reset the padding for the rest
			convertView.setPadding(0, 0, 0, 0);
		}
		return convertView;
	}

}
