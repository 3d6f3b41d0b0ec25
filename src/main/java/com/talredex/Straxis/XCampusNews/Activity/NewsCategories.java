/*
 * Lists the news categories of the feed already loaded by Campusnews. onCreate swaps in
 * Campusnews.parser when it is set, so the retreiveFeed call that BaseNews makes on resume finds
 * items and skips the download. Otherwise a fresh parser is filled through a download built from
 * the intent's module id and URL. Tapping a category opens NewsCategoriesList with that category
 * name.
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

import com.talredex.Straxis.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Straxis.R;

import java.util.ArrayList;

public class NewsCategories extends BaseNews {

	class CustomAdapter extends ArrayAdapter<String> {

		Context context;
		int resourceID;

		CustomAdapter(Context context, ArrayList<String> categories,
				int resourceId) {
			super(context, resourceId, categories);
			this.context = context;
			this.resourceID = resourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resourceID, null);

			}
			// Every row shows the category name and makes both the arrow and the news image
			// visible.
			TextView textView = (TextView) row.findViewById(R.id.label);
			textView.setText(getItem(position));
			ImageView imgArrow = (ImageView) row.findViewById(R.id.arrow);
			ImageView imgNews = (ImageView) row.findViewById(R.id.news_image);
			imgArrow.setVisibility(View.VISIBLE);
			imgNews.setVisibility(View.VISIBLE);

			return row;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the title that BaseNews.onCreate set, which defaults to "News" when the intent
		// carries no Title extra.
		setText(getString(R.string.categories));

		if (Campusnews.parser != null) {
			feedParser = Campusnews.parser;
		} else
			feedParser = new NewsFeedParser();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, NewsCategoriesList.class);
		// The adapter shows getCategories() in order, so position indexes that list directly.
		intent.putExtra("category", feedParser.getCategories().get(position));
		startActivityForResult(intent, 0);
	}

	@Override
	protected void setList() {
		listView.setAdapter(new CustomAdapter(this, feedParser.getCategories(),
				R.layout.xcampusnews_newscategories_row));
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		setListPositon();
	}

	@Override
	protected void onForwardButtonPressed(View view) {

	}

}
