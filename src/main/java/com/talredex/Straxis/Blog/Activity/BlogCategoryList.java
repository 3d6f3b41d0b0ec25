/*
 * Lists the category names handed over by Blog's forward button. Tapping one starts Blog again
 * with that category and the full item list, and Blog then filters the items itself. Nothing is
 * downloaded: the category list is bound on every resume, and retreiveFeed is empty. The inner
 * adapter fills each row with a label plus two icons that are always shown.
 */
package com.talredex.Straxis.Blog.Activity;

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

import com.talredex.Straxis.Blog.Model.BlogItem;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class BlogCategoryList extends BaseRetrieveListActivity
{
	private ArrayList<BlogItem> items;
	private ArrayList<String> categories;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setText(R.string.categories);

		// Both extras come from Blog; items are kept here only to be passed back unchanged.
		items = getIntent().getParcelableArrayListExtra("data");
		categories = getIntent().getStringArrayListExtra("categories");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setList();
	}

	@Override
	protected void onBackButtonPressed(View v)
	{
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v)
	{
		// Do nothing
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id)
	{
		// The adapter is built on categories, so the row position is also the index into that
		// list.
		Intent intent = new Intent(this, Blog.class);
		intent.putExtra("category", categories.get(position));
		intent.putParcelableArrayListExtra("data", items);
		startActivityForResult(intent, 0);
	}

	/**
	 * The data arrives in the intent, so there is nothing to fetch.
	 */
	@Override
	protected void retreiveFeed()
	{
		// Do nothing
	}

	@Override
	protected void setList()
	{
		// The adapter is rebuilt on each resume from the same categories list.
		listView.setAdapter(new CustomAdapter(this, categories, R.layout.xcampusnews_newscategories_row));
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		setListPositon();
	}

	@Override
	public void onFeedRetrevied(int statusCode)
	{
		if (statusCode == HttpURLConnection.HTTP_OK)
		{
			setList();
		}
		else
		{
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_DATA);
		}
	}

	class CustomAdapter extends ArrayAdapter<String>
	{
		Context context;
		int resourceID;

		CustomAdapter(Context context,ArrayList<String> items, int resourceID)
		{
			super(context, resourceID, items);
			this.context = context;
			this.resourceID = resourceID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row;
			// A row view is inflated only when no convertView is given for reuse.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resourceID, null);
			}
			else
			{
				row = convertView;
			}

			TextView label = (TextView)row.findViewById(R.id.label);
			label.setText(getItem(position));

			ImageView arrow = (ImageView)row.findViewById(R.id.arrow);
			ImageView newsimage = (ImageView)row.findViewById(R.id.news_image);
			// Both icons are set visible on every bind, so a reused row always shows them.
			arrow.setVisibility(View.VISIBLE);
			newsimage.setVisibility(View.VISIBLE);

			return(row);
		}
	}
}
