/*
 * Shows bulletin news items in a list, either fetched as JSON or reused from an earlier load, and
 * optionally limited to one category. onResume reads the "filterBy" extra and calls retreiveFeed,
 * which either replays the loaded data or starts a DownloadOrRetreiveTask that reports back
 * through onGsonReceived. A 200 response with items leads to setList, which builds the adapter.
 * Tapping a row records its guid in the static read set, greys its dot and opens the detail
 * screen, while the forward button opens the category list, which relaunches this activity with a
 * filter.
 */
package com.talredex.Straxis.Bulletins.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Bulletins.Model.BulletinsData;
import com.talredex.Straxis.Bulletins.Parser.BulletinFeedParser;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Straxis.NewsFeedParser.Model.NewsItem;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Bulletins extends BaseRetrieveListActivity implements
		OnGsonRetreivedListener {

	/**
	 * Static, so read-marks outlive this activity. They are stored by the item's guid, so filtered
	 * and unfiltered lists mark the same items.
	 */
	private static ArrayList<String> selectedItems = new ArrayList<String>();
	/**
	 * An empty string means no filter; the value is read from the intent extra on every resume.
	 */
	private String strFilterBy = "";
	/**
	 * Holds only the filtered subset and is assigned only when a filter is set.
	 */
	private ArrayList<NewsItem> newsItems;

	private BulletinFeedParser parser;
	
	/** Data instance is BulletinsData */
	private BulletinsData data;

	/**
	 * Requires Intent with String "filterBy" Gets a intent with the category to
	 * filter on and only displays news items with the matching category
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setText(R.string.bulletinsheading);	

		// The parser is created once and passed to each download task.
		parser = new BulletinFeedParser(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// if arguments are passed, get them
		if (getIntent().hasExtra("filterBy")) {
			strFilterBy = getIntent().getStringExtra("filterBy");
		}
		retreiveFeed();
	}

	/**
	 * onBack button pressed
	 */

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The dot is greyed right away, because the adapter only reads selectedItems on the next
		// redraw. The item is the row's own, filtered or not.
		NewsItem item = (NewsItem) l.getItemAtPosition(position);
		// A guid is appended without a duplicate check, so tapping the same row twice adds two
		// entries; the contains() check in the adapter behaves the same either way.
		selectedItems.add(item.getiServGUID());
		ImageView dot = (ImageView) v.findViewById(R.id.dot);
		dot.setImageResource(R.drawable.graydot);

		Intent intent = new Intent();
		
		intent.setClass(Bulletins.this, BulletinsDetails.class);
		intent.putExtra("details", (Parcelable) item);
		startActivityForResult(intent, 0);
	}

	/**
	 * Removes every span from '<' through the next '>' and keeps the rest, so "a<b>c" gives "ac".
	 * An unclosed '<' drops only that character, so "a<b" gives "ab".
	 */
	public String getDesString(String text) {

		StringBuffer unwanted = new StringBuffer();
		StringBuffer wanted = new StringBuffer();

		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);

			if (ch == '<') {

				unwanted.append(ch);
				for (int j = i + 1; j < text.length(); j++) {
					ch = text.charAt(j);
					unwanted.append(ch);
					if (ch == '>') {
						i = j;
						break;
					}
				}

				continue;
			}

			wanted.append(ch);

		}

		return wanted.toString();
	}

	/**
	 * Copies characters up to and including the fourth space and drops the rest, so "A B C D E F"
	 * gives "A B C D ". Text with fewer than four spaces is returned whole.
	 */
	public String getDateString(String text) {
		int counter = 0;

		StringBuffer wanted = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);

			wanted.append(ch);

			if (ch == ' ') {
				counter++;
				if (counter == 4) {
					break;
				}
			}

		}

		return wanted.toString();

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onForwardButtonPressed(View v) {
		Intent intent = new Intent(this, BulletinsCategories.class);
		// The categories come from the loaded data, so data must already be set; setList shows
		// this button once data has loaded.
		intent.putStringArrayListExtra("categories", (ArrayList<String>) data
				.getItem().getCategories());
		startActivityForResult(intent, 0);
	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		
		// The loaded data stays in the field across resumes, so coming back from the detail screen
		// replays it through onGsonReceived instead of downloading again.
		if (data != null && !data.getItem().getNewsItems().isEmpty()) {
			// data already exists
			onGsonReceived(data, HttpStatus.SC_OK);
		}
		else {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Asks the feed for JSON, which the task maps into BulletinsData.
			nvps.add(new BasicNameValuePair("format", "json"));

			String strFeedURL = Utils.buildFeedUrl(this, R.string.bulletinsFeed,
					nvps);
			downloadTask = new DownloadOrRetreiveTask(this, "bulletins", null,
					"bulletins", strFeedURL, data, BulletinsData.class,
					parser, false, this);
			downloadTask.execute();
		}
	}

	@Override
	protected void setList() {

		if (strFilterBy.length() > 0) {
			// if filterby category is set.

			newsItems = new ArrayList<NewsItem>();
			for (NewsItem item : data.getItem().getNewsItems()) {
				// The category match ignores case, so a filter of "News" matches "news".
				if (item.getCategory().equalsIgnoreCase(strFilterBy)) {
					newsItems.add(item);
				}
			}
			listView.setAdapter(new CustomAdapter(this, newsItems,
					R.layout.bulletins_bulletins_row));
			listView.setVisibility(View.VISIBLE);
			listView.requestFocus();
		} else {
			// category is not set so display all news items
			listView.setAdapter(new CustomAdapter(this, data.getItem()
					.getNewsItems(), R.layout.bulletins_bulletins_row));
			listView.setVisibility(View.VISIBLE);

			listView.requestFocus();
			
			// The categories button appears only in the unfiltered list, and only when there are
			// at least two categories to choose from.
			if (data.getItem().getCategories().size() > 1) {
				forwardButton.setVisibility(View.VISIBLE);
				forwardTextView.setText(getString(R.string.categories));
				forwardTextView.setVisibility(View.VISIBLE);
			}
		}
		progressBar.setVisibility(View.GONE);
		// set the listview's position
		setListPositon();
	}

	class CustomAdapter extends ArrayAdapter<NewsItem> {
		private int resourceID;

		CustomAdapter(Context context, List<NewsItem> items, int resource) {

			super(context, resource, items);
			resourceID = resource;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resourceID, null);
			}

			else {
				row = convertView;
			}
			row.setSelected(true);

			if (position == (getCount() - 1)) {
				// this is the last row of the list
				int bottomPadding = (int) (40 * ApplicationController.density);
				row.setPadding(0, 0, 0, bottomPadding);
			} else {
				// reset the padding for the rest
				row.setPadding(0, 0, 0, 0);
			}

			TextView label = (TextView) row.findViewById(R.id.label);

			label.setText(getItem(position).getTitle());

			TextView des = (TextView) row.findViewById(R.id.des);

			// Square brackets are turned into angle brackets so that Html.fromHtml treats them as
			// tags. The plain text is then cut to 100 characters, so 250 characters become 100 and
			// 40 stay 40.
			String description = getItem(position).getDescription().replace("[",
					"<").replace("]", ">");

			description = description.trim();
			description = Html.fromHtml(description).toString();
			description = description.substring(0,
					Math.min(100, description.length()));

			des.setText(description);

			TextView Date = (TextView) row.findViewById(R.id.date);

			// Shows the pubDate up to and including its fourth space, via getDateString.
			String NewsDate = getDateString(getItem(position).getPubDate());
			Date.setText(NewsDate);

			ImageView dot = (ImageView) row.findViewById(R.id.dot);

			// The dot is grey for guids in the static read set and red otherwise, and it is set on
			// every bind because rows are recycled.
			if (selectedItems.contains(getItem(position).getiServGUID())) {
				dot.setImageResource(R.drawable.graydot);
			} else {
				dot.setImageResource(R.drawable.reddot);
			}

			return row;
		}
	}

	@Override
	public void onGsonReceived(Object modelData, int statusCode) {
		if (statusCode == HttpStatus.SC_OK) {
			
			data = (BulletinsData) modelData;
			
			// A 200 response with no items shows DIALOG_NO_DATA; any other status shows DIALOG_NO_NET.
			if (data != null && !data.getItem().getNewsItems().isEmpty()) {
				setList();
			} else {
				showDialog(DIALOG_NO_DATA);
			}
			
		} else {

			showDialog(DIALOG_NO_NET);
		}
		
	}
	
	@Override
	public void onFeedRetrevied(int statusCode) {
		
	}

}
