/*
 * Shows the members of a group in a list. The header button opens GroupReply, and the left and
 * right tabs switch to GroupDiscussions or GroupAbout. The username, password and group come from
 * the launching intent and are passed on unchanged to every screen this one opens. On each
 * onResume, setList builds a new adapter from group.getMembers(). If the user clicked an item
 * before leaving, setList also restores the scroll position saved at that click. The inner adapter
 * fills each row with the member's name and, when there is one, a picture.
 */
package com.talredex.Straxis.Groups.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.Groups.Model.Group;
import com.talredex.Straxis.Groups.Model.Member;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.List;

public class GroupMember extends BaseFrameActivity
{
	private ListView listView;
	/**
	 * Holds the ListView state saved on an item click. It stays null until the first click, and
	 * while it is null setList does not restore anything.
	 */
	protected Parcelable listState;
	private Group group;
	private ImageLoader imageLoader;
	private String password, username;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentPane(R.layout.groups_profile_main);
		setActivityTitle(R.string.GroupProfile);

		ImageButton expandButton = (ImageButton) findViewById(R.id.expandButton);
		// Show reply button
		expandButton.setVisibility(View.VISIBLE);
		expandButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the same three extras that the tab listeners pass, with request code 0.
				Intent intent = new Intent(GroupMember.this, GroupReply.class);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				intent.putExtra("group", group);
				startActivityForResult(intent, 0);
			}
		});
		
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Saves the scroll state before the click is handled, so the setList call in the
				// next onResume can put the list back where it was.
				listState = listView.onSaveInstanceState();
				onListItemClick(listView, view, position, id);
			}
		});
		// The three layouts act as tabs. The middle one, this screen, has the darker colour so it
		// reads as the selected tab.
		Utils.enableFocusToList(this, listView);
		findViewById(R.id.left_layout).setBackgroundResource(R.color.hilite_blue);
		findViewById(R.id.middle_layout).setBackgroundResource(R.color.straxis_blue);
		findViewById(R.id.right_layout).setBackgroundResource(R.color.hilite_blue);
		findViewById(R.id.left_layout).setOnClickListener(leftTabClicked);
		findViewById(R.id.middle_layout).setOnClickListener(middleTabClicked);
		findViewById(R.id.right_layout).setOnClickListener(rightTabClicked);
		
		
		// These extras are read after the listeners are attached. That still works because the
		// listeners run only on later clicks, and onResume, which reads group, runs after
		// onCreate.
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		group = (Group) getIntent().getParcelableExtra("group");
		imageLoader = new ImageLoader(this);
		
	}
	
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		setList();
	}

	private void setList()
	{
		// A new adapter is built on every resume, so any change to group's member list shows up
		// when the user returns to this screen.
		listView.setAdapter(new GroupMemberAdapter(this, R.layout.groups_groups_row, group.getMembers()));
		// progressBar is not declared here, so it comes from the superclass. It is hidden once the
		// list has data to show.
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if (listState != null)
		{
			listView.onRestoreInstanceState(listState);
		}
	}

	@Override
	protected void onBackButtonPressed(View view)
	{
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View view)
	{
		
	}

	/**
	 * Binds Member objects to rows of the given layout. It reuses recycled views, so every field
	 * it touches is set again on each call.
	 */
	public class GroupMemberAdapter extends ArrayAdapter<Member>
	{
		private int resourceID;

		public GroupMemberAdapter(Context context, int resource, List<Member> objects)
		{
			super(context, resource, objects);
			this.resourceID = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = null;
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resourceID, null);
			}
			else
			{
				row = convertView;
			}
			// Only the last row gets extra bottom padding, 40 times ApplicationController.density
			// pixels, so at density 2.0 that is 80. All other rows are reset to 0, because a
			// recycled view may still carry the padding from when it was the last row.
			if (position == (getCount() - 1))
			{
				int padding = (int) (40 * ApplicationController.density);
				row.setPadding(0,0,0,padding);
			}
			else
			{
				row.setPadding(0,0,0,0);
			}

			// Rows for members without an image URL clear the image, so a recycled view does not
			// show another member's picture.
			if (getItem(position).getUrlToImage() != null)
			{
				ImageView imgNews = (ImageView) row.findViewById(R.id.news_image);
				// The tag records which URL this view was asked to show.
				imgNews.setTag(getItem(position).getUrlToImage());
				imageLoader.displayImage(getItem(position).getUrlToImage(), getContext(), imgNews, new ImageLoader.ImageConfig()
				{
					@Override
					public boolean isFixAspect()
					{
						return false;
					}

					@Override
					public int getWidth()
					{
						// Converts 63 dp to pixels. At density 1.5 that is 94.5, and the int cast
						// truncates it to 94.
						return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, getResources().getDisplayMetrics());
					}

					@Override
					public int getHeight()
					{
						return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, getResources().getDisplayMetrics());
					}
				});
				imgNews.setVisibility(View.VISIBLE);
			}
			else
			{
				ImageView imgNews = (ImageView) row.findViewById(R.id.news_image);
				imgNews.setTag(null);
				imgNews.setImageDrawable(null);
				imgNews.setVisibility(View.GONE);
			}
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setVisibility(View.VISIBLE);
			String text = getItem(position).getName();
			label.setText(text);
			ImageView arrow = (ImageView) row.findViewById(R.id.arrow);
			// Member rows hide the arrow because onListItemClick opens nothing, while the Groups
			// list shows the arrow.
			arrow.setVisibility(View.GONE);
			return row;
		}
	}
	
	private View.OnClickListener leftTabClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(GroupMember.this, GroupDiscussions.class);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			intent.putExtra("group", group);
			startActivity(intent);
			// The tab screen is started and this one finished, so switching tabs replaces the
			// screen instead of building up a back stack.
			finish();
		}
	};

	private View.OnClickListener middleTabClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		}
	};

	private View.OnClickListener rightTabClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(GroupMember.this, GroupAbout.class);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			intent.putExtra("group", group);
			startActivity(intent);
			finish();
		}
	};
	
	

}
