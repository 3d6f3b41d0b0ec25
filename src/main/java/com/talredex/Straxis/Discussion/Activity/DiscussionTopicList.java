/*
 * Lists the topics already carried inside the Discussion object passed in the intent, without
 * making any network request. retreiveFeed and onFeedRetrevied are left empty, and setList builds
 * the adapter from discussion.getTopics() on every resume. Tapping a row opens DiscussionPosts. It
 * passes the forum id, name and image, the chosen topic, and the username and password taken from
 * this activity's own intent.
 */
package com.talredex.Straxis.Discussion.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.Discussion.Model.Discussion;
import com.talredex.Straxis.Discussion.Model.Topic;
import com.talredex.Straxis.R;

import java.util.List;

/**
 * Displays a list of topics in the selected discussion
 */
public class DiscussionTopicList extends BaseRetrieveListActivity
{

	/**
	 * Read from the intent in onCreate; it must be present, because setList and onListItemClick
	 * both use it.
	 */
	private Discussion discussion;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		discussion = getIntent().getParcelableExtra("discussion");
		setText(R.string.TopicList);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The topics come from the parcel, so resuming only rebuilds the adapter and hides the
		// progress bar.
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
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id)
	{
		Intent intent = new Intent(this, DiscussionPosts.class);
		intent.putExtra("forumID", discussion.getId());
		intent.putExtra("forumName", discussion.getName());
		intent.putExtra("forumImageURL", discussion.getUrlToImage());
		// The position indexes the same list given to the adapter, so it matches the tapped row.
		// The cast picks the Parcelable overload of putExtra.
		intent.putExtra("topic", (Parcelable) discussion.getTopics().get(position));
		// The credentials are passed through unchanged from this activity's own launching intent.
		intent.putExtra("username", getIntent().getStringExtra("username"));
		intent.putExtra("password", getIntent().getStringExtra("password"));
		startActivityForResult(intent, 0);
	}

	@Override
	protected void retreiveFeed()
	{
	}

	@Override
	protected void setList()
	{
		listView.setAdapter(new DiscussionTopicListAdapter(this, R.layout.common_normal_row, discussion.getTopics()));
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		setListPositon();
	}

	@Override
	public void onFeedRetrevied(int statusCode)
	{
	}

	public class DiscussionTopicListAdapter extends ArrayAdapter<Topic>
	{
		private int resourceID;

		public DiscussionTopicListAdapter(Context context, int resourceID, List<Topic> objects)
		{
			super(context, resourceID, objects);
			this.resourceID = resourceID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resourceID, null);
			}
			// The last row gets 40 times the density as bottom padding, and the others are reset
			// to 0 because rows are reused.
			if (position == getCount() - 1)
			{
				int bottomPadding = (int) (40 * ApplicationController.density);
				row.setPadding(0, 0, 0, bottomPadding);
			}
			else
			{
				row.setPadding(0, 0, 0, 0);
			}
			TextView tvEntry = (TextView) row.findViewById(R.id.Entry);
			tvEntry.setText(getItem(position).getName());
			return row;
		}
	}
}
