/*
 * Shows the news items of one category. onCreate takes the shared Campusnews.parser when it is set
 * and reads the category name from the intent. setList copies the items whose category matches,
 * ignoring case, into newsItems and binds them to CustomAdapter. A tap opens NewsDetails for the
 * item at that position in the filtered list.
 */
package com.talredex.Straxis.XCampusNews.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.NewsDetails;
import com.talredex.Straxis.NewsFeedParser.Model.NewsItem;
import com.talredex.Straxis.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Straxis.R;

import java.util.ArrayList;

public class NewsCategoriesList extends BaseNews {

	/**
	 * custom adapter for rendering data in newslist
	 * These are the items which will be populated on listView.
	 */
	class CustomAdapter extends ArrayAdapter<NewsItem> {

		Context context;
		int resourceID;

		 CustomAdapter(Context context,
				ArrayList<NewsItem> newsItems, int resourceId) {
			super(context, resourceId, newsItems);
			this.context = context;
			this.resourceID = resourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Rows are recycled, so the label and date are set on every call.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resourceID, null);
			}

			TextView lbl = (TextView) row.findViewById(R.id.label);

			String temp = getItem(position).getTitle();

			// Uses the same fallback as the main list: a blank title becomes the tag-stripped
			// description, cut to 50 characters plus "...".
			if (null == temp || temp.trim().equals("")) {
				temp = getDesString(getItem(position)
						.getDescription());

				if (temp.length() > 50) {

					temp = temp.substring(0, 50).concat("...");
				}

			}
			lbl.setText(temp);

			TextView dateTV = (TextView) row.findViewById(R.id.date);
			String str = getItem(position).getPubDate();

			// Keeps the pub date up to and including its fourth space, via getDateString.
			String date = getDateString(str);
			dateTV.setText(date);

			ImageView arrow = (ImageView) row.findViewById(R.id.arrow);
			arrow.setVisibility(View.VISIBLE);

			return row;
		}

	}

	private ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
	private String category = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Campusnews.parser != null) {
			feedParser = Campusnews.parser;
		} else
			feedParser = new NewsFeedParser();

		category = getIntent().getStringExtra("category");
		setText(category);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Indexes the filtered list that backs the adapter, not the full parser list, so positions
		// match the visible rows.
		NewsItem selectedFeedData = newsItems.get(position);
		Intent intent = new Intent(this, NewsDetails.class);
		intent.putExtra("Link", selectedFeedData.getLink());
		intent.putExtra("Des", selectedFeedData.getDescription());
		intent.putExtra("PubDate", selectedFeedData.getPubDate());
		intent.putExtra("Title", selectedFeedData.getTitle());
		intent.putExtra("Content", selectedFeedData.getContent());
		// The category name becomes the title bar text of the detail screen.
		intent.putExtra("TitleBarName", category);
		intent.putExtra("Callingfrom", "Catagories");
		startActivityForResult(intent, 0);
	}

	@Override
	protected void setList() {
		// Cleared first because setList runs again on each resume through onFeedRetrevied; without
		// this the matching items would be added a second time.
		newsItems.clear();
		for (NewsItem item : feedParser.getNews()) {
			if (item.getCategory().equalsIgnoreCase(category))
				newsItems.add(item);

		}

		CustomAdapter adapter = new CustomAdapter(this, newsItems,
				R.layout.xcampusnews_common_row);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		setListPositon();

	}

}
