/*
 * Lists the calendar categories handed over by the screen that opened it and, on a tap, opens the
 * calendar view named by the "incomingActivity" extra, filtered to the chosen category's id.
 * Nothing is downloaded here. The feed hooks are empty, and onResume builds the list straight from
 * the parcelable "categories" extra. ModuleID, Title and Param are passed on so that the next
 * screen loads the same module.
 */
package com.talredex.Straxis.Calendar.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Calendar.Model.Category;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.R;

import java.util.ArrayList;
import java.util.List;

public class CalendarCategories extends BaseRetrieveListActivity  {

	private ArrayList<Category> categories;
	private String incomingActivity;
	private int moduleID;
	private String title;
	private String param;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setText(R.string.categories);
	
	categories = getIntent().getParcelableArrayListExtra("categories");
        // ModuleID falls back to 3 when the extra is absent, the same default the calendar screens
        // use.
        moduleID=getIntent().getIntExtra("ModuleID", 3);
        title=getIntent().getStringExtra("Title");
        param=getIntent().getStringExtra("Param");

		incomingActivity = getIntent().getStringExtra("incomingActivity");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setList();
	}
	
	@Override
	protected void onBackButtonPressed(View v) {
		finish();		
	}

	@Override
	protected void onForwardButtonPressed(View v) {
	}

	/**
	 * A null or unrecognised incomingActivity opens CalendarList, as "List" does, and "Today" and
	 * "Month" pick the matching view. The position indexes categories directly, which holds
	 * because setList builds the adapter from that same list.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = null;
		if(incomingActivity == null) {
			intent = new Intent(this, CalendarList.class);
		} else if(incomingActivity.equals("List")) {
			intent = new Intent(this, CalendarList.class);
		} else if(incomingActivity.equals("Today")) {
			intent = new Intent(this, CalendarTodayView.class);
		} else if(incomingActivity.equals("Month")) {
			intent = new Intent(this, CalendarMonthView.class);
		} else {
			intent = new Intent(this, CalendarList.class);
		}
		intent.putExtra("ModuleID", moduleID);
		intent.putExtra("Title", title);
		intent.putExtra("Param", param);
		intent.putExtra("categoryId", categories.get(position).getId());
		startActivityForResult(intent, 0);
	}
	
	public class CalendarCategoryAdapter extends ArrayAdapter<Category> {

		private int resourceID;
		
		/**
		 * textViewResourceId is the whole row layout to inflate, not a TextView id. getView looks
		 * up R.id.Entry inside it.
		 */
		public CalendarCategoryAdapter(Context context, int textViewResourceId, List<Category> objects) {
			super(context, textViewResourceId, objects);			
			resourceID = textViewResourceId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resourceID, null);
			}
			// Extra bottom padding on the last row
			if (position == getCount() - 1) {
				// The 40 is in density-independent units, so at a density of 2.0 the gap is 80
				// pixels.
				int bottom = (int) (40 * ApplicationController.density);
				row.setPadding(0, 0, 0, bottom);
			} else {
				// Rows are recycled, so every row that is not last resets its padding to zero, and
				// a view that once held the last row does not keep the gap.
				row.setPadding(0, 0, 0, 0);
			}
			TextView tvEntry = (TextView) row.findViewById(R.id.Entry);
			tvEntry.setText(getItem(position).getName());
			
			return row;
		}
		
	}

	@Override
	public void onFeedRetrevied(int statusCode) {}

	@Override
	protected void retreiveFeed() {}

	@Override
	protected void setList() {
		// This runs on every onResume, so a new adapter is built each time, and setListPositon is
		// called only after it is attached.
		listView.setAdapter (new CalendarCategoryAdapter(this, R.layout.common_normal_row, categories));
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		setListPositon();
	}

}
