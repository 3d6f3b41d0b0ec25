/*
 * Main news list screen. setList first stores the downloaded parser in the static parser field so
 * the category screens can reuse it. It then either jumps straight to the detail screen for an
 * item whose iServGUID matches the intent guid, or shows all items through CustomAdapter. When the
 * feed has more than one category, the forward button opens NewsCategories. Tapping a row sends
 * that item's fields to NewsDetails as intent extras.
 */
package com.talredex.Straxis.XCampusNews.Activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.NewsDetails;
import com.talredex.Straxis.NewsFeedParser.Model.NewsItem;
import com.talredex.Straxis.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.List;

public class Campusnews extends BaseNews {

	/**
	 * Read by NewsCategories and NewsCategoriesList in their onCreate. It stays null until setList
	 * has run once in this process.
	 */
	public static NewsFeedParser parser;

	/**
	 * custom adapter for rendering data in newslist These are the items which
	 * will be populated on listView.
	 */
	class CustomAdapter extends ArrayAdapter<NewsItem> {

		private Context context;
		int resourceID;

		public CustomAdapter(Context context, int resourceId,
				List<NewsItem> objects) {
			super(context, resourceId, objects);
			this.resourceID = resourceId;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Rows are recycled, so every view below is set on each call, not only when the row is
			// first inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resourceID, null);

			}

			// The last row gets bottom padding of 40 times the screen density, e.g. 80 pixels at
			// density 2.0. Every other row is reset to zero because a recycled row may have been
			// the last one before.
			if (position == getCount() - 1) {
				int bottomMarginDp = (int) (40 * ApplicationController.density);
				row.setPadding(0, 0, 0, bottomMarginDp);
			} else
				row.setPadding(0, 0, 0, 0);

			// The image view is shown only when both conditions hold. Otherwise it is hidden,
			// so a recycled row does not keep an earlier visible image.
			if (getItem(position).isShowImage()
					&& getItem(position).getImageURL() != null) {
				ImageView imgNews = (ImageView) row.findViewById(R.id.imgNews);
				imgNews.setTag(getItem(position).getImageURL());
				// The config asks for a width and height of 60 dp, each converted to pixels with
				// the display metrics, and returns false from isFixAspect.
				imageLoader.displayImage(getItem(position)
						.getImageURL(), getContext(), imgNews,
						new ImageLoader.ImageConfig() {

							@Override
							public int getWidth() {
								return (int) TypedValue
										.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												60, getResources()
														.getDisplayMetrics());

							}

							@Override
							public int getHeight() {
								return (int) TypedValue
										.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												60, getResources()
														.getDisplayMetrics());
							}

							@Override
							public boolean isFixAspect() {
								return false;
							}
						}, true, -1);
				imgNews.setVisibility(View.VISIBLE);
			} else
				row.findViewById(R.id.imgNews).setVisibility(View.GONE);
			
			TextView lbl = (TextView) row.findViewById(R.id.label);
			lbl.setVisibility(View.VISIBLE);

			String temp = getItem(position).getTitle();

			// A missing or blank title is replaced by the description with its tags stripped and
			// cut to 50 characters plus "...", so a 70-character description shows as 53
			// characters.
			if (null == temp || temp.trim().equals("")) {

				temp = getDesString(getItem(position)
						.getDescription());

				if (temp.length() > 50) {

					temp = temp.substring(0, 50).concat("...");
				}

			}
			lbl.setText(temp);

			TextView dateTV = (TextView) row.findViewById(R.id.date);
			dateTV.setVisibility(View.VISIBLE);
			String str = getItem(position).getPubDate();
			// Keeps the pub date only up to and including its fourth space, as getDateString does.
			String date = getDateString(str);
			dateTV.setText(date);

			ImageView arrow = (ImageView) row.findViewById(R.id.arrow);
			arrow.setVisibility(View.VISIBLE);

			return row;
		}

	}

	/**
	 * OnClick ListItem call intend to next activity and perform action ;
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(getClass().getSimpleName(), " onListItemClick position:"
				+ position);

		// The adapter is built on this same parser.getNews() list, so the clicked position indexes
		// it directly.
		NewsItem data = parser.getNews().get(position);
		String Description = data.getDescription();
		String Title = data.getTitle();
		String PubDate = data.getPubDate();
		String Link = data.getLink();
		String Content = data.getContent();
		Intent intent = new Intent();
		intent.setClass(this, NewsDetails.class);
		intent.putExtra("Des", Description);
		intent.putExtra("Title", Title);
		intent.putExtra("PubDate", PubDate);
		intent.putExtra("Link", Link);
		intent.putExtra("Content", Content);
		intent.putExtra("TitleBarName", "News");
		intent.putExtra("Callingfrom", "Campusnews");
		startActivityForResult(intent, 0);
	}

	/**
	 * This will Check Whether guid is there than it check for NewsItem,if find
	 * that NewsItem than its directly redirect to detail view . if not found or
	 * not exist than its show News list. If Categories found than forward
	 * Button is visible to view further detail of Categories.
	 */
	@Override
	protected void setList() {

		parser = feedParser;
		// Only a guid longer than three characters is matched, and the comparison ignores case.
		if (guid != null && guid.length() > 3) {
			for (NewsItem newsitem : parser.getNews()) {

				if (guid.equalsIgnoreCase(newsitem.getiServGUID())) {

					String Description = newsitem.getDescription();
					String Title = newsitem.getTitle();
					String PubDate = newsitem.getPubDate();
					String Link = newsitem.getLink();
					String Content = newsitem.getContent();
					Intent intent = new Intent();
					intent.setClass(this, NewsDetails.class);
					intent.putExtra("Des", Description);
					intent.putExtra("Title", Title);
					intent.putExtra("PubDate", PubDate);
					intent.putExtra("Link", Link);
					intent.putExtra("Content", Content);
					intent.putExtra("TitleBarName", "News");
					intent.putExtra("Callingfrom", "Campusnews");
					startActivity(intent);
					// Finishing removes the list screen from the back stack, and the return skips
					// building the list.
					finish();
					return;
				}

			}

		}
		// The forward button is shown only when there are two or more categories.
		if (parser.getCategories().size() > 1) {
			forwardButton.setVisibility(View.VISIBLE);
			forwardTextView.setText(getString(R.string.categories));
			forwardTextView.setVisibility(View.VISIBLE);
		}
		CustomAdapter adapter = new CustomAdapter(Campusnews.this,
				R.layout.xcampusnews_common_row, parser.getNews());
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		Utils.enableFocusToList(this, listView);

		progressBar.setVisibility(View.GONE);
		setListPositon();

	}

	@Override
	protected void onForwardButtonPressed(View view) {

		Intent intent = new Intent(this, NewsCategories.class);
		startActivityForResult(intent, 0);

	}
}
