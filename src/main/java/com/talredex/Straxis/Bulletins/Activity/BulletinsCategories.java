/*
 * Lists the category names passed in the "categories" extra and opens a filtered Bulletins screen
 * for the one tapped. Nothing is downloaded here: retreiveFeed is empty, and onResume goes
 * straight to setList, which wraps the list in an adapter. Each row shows the name, with its arrow
 * and image made visible.
 */
package com.talredex.Straxis.Bulletins.Activity;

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

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.R;

import java.util.ArrayList;

public class BulletinsCategories extends BaseRetrieveListActivity {

	private ArrayList<String> categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setText(getString(R.string.categories));
		
		// The same list object backs both the adapter and the click lookup, so a row position maps
		// directly to its name.
		categories = getIntent().getStringArrayListExtra("categories");

	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		setList();
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position,
			long id) {
		Intent bulletins = new Intent(this, Bulletins.class);
		// The tapped name becomes the filter, and the new Bulletins screen shows only items whose
		// category matches it regardless of case.
		bulletins.putExtra("filterBy", categories.get(position));
		startActivityForResult(bulletins, 0);
	}

	@Override
	protected void retreiveFeed() {

	}

	@Override
	protected void setList() {
		// setList runs on every resume, so a fresh adapter is built each time this screen returns
		// to the front.
		listView.setAdapter(new CustomAdapter(this, categories,
				R.layout.xcampusnews_newscategories_row));
		listView.setVisibility(View.VISIBLE);
		
		progressBar.setVisibility(View.GONE);

		// set the listview's position
		setListPositon();
	}

	class CustomAdapter extends ArrayAdapter<String> {
		int resourceID;
		Context context;

		CustomAdapter(Context context, ArrayList<String> categories,
				int resourceID) {

			super(context, resourceID, categories);
			this.context = context;
			this.resourceID = resourceID;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resourceID, null);
			}

			else {
				row = convertView;
			}

			// The padding is set on every bind because a recycled row may still carry the 40dp
			// bottom padding of the former last row.
			if (position == (getCount() - 1)) {
				// this is the last row of the list
				int bottomPadding = (int) (40 * ApplicationController.density);
				row.setPadding(0, 0, 0, bottomPadding);
			} else {
				// reset the padding for the rest
				row.setPadding(0, 0, 0, 0);
			}

			TextView label = (TextView) row.findViewById(R.id.label);

			label.setText(getItem(position));

			ImageView arrow = (ImageView) row.findViewById(R.id.arrow);
			ImageView newsimage = (ImageView) row.findViewById(R.id.news_image);

			// Both images are made visible each time a row is bound, whatever state the recycled
			// row was in.
			arrow.setVisibility(View.VISIBLE);
			newsimage.setVisibility(View.VISIBLE);

			return row;
		}

	}
	
	@Override
	public void onFeedRetrevied(int statusCode) {
		
	}

}
