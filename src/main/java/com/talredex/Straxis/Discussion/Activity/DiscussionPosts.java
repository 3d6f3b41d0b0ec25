/*
 * Lists the replies posted to one topic. The forum details, topic and credentials all arrive in
 * the launching intent. On every onResume, retreiveFeed posts ClientId, email, password and the
 * topic id to the posts endpoint, using DownloadOrRetreiveTask with a fresh
 * DiscussionPostFeedParser. onFeedRetrevied then shows the no-data dialog, the no-network dialog
 * or the list. The reply button opens DiscussionReply with the same extras. When that screen
 * closes, the next onResume fetches the list again, so a new reply appears. DiscussionPostAdapter
 * draws each post's author image, text, shortened date and author.
 */
package com.talredex.Straxis.Discussion.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.Discussion.Model.Posts;
import com.talredex.Straxis.Discussion.Model.Topic;
import com.talredex.Straxis.Discussion.Parser.DiscussionPostFeedParser;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DeviceUuidFactory;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This activity displays the posts available on a particular discussion
 */
public class DiscussionPosts extends BaseRetrieveListActivity
{
	/**
	 * Replaced with a new instance at the start of every retreiveFeed, so setList and
	 * onFeedRetrevied read only the latest response.
	 */
	private DiscussionPostFeedParser parser = new DiscussionPostFeedParser();
	private Topic topic;
	private String forumName;
	private String forumID;
	private String forumImageURL;
	private ImageLoader imageLoader;
	private String deviceUUID;
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(this);
		deviceUUID = new DeviceUuidFactory(this).getDeviceUuid().toString();
		setText("Responses");
		forumName = getIntent().getStringExtra("forumName");
		forumID = getIntent().getStringExtra("forumID");
		forumImageURL = getIntent().getStringExtra("forumImageURL");
		// Must be present in the intent, because retreiveFeed and the reply button both use
		// topic.getId().
		topic = getIntent().getParcelableExtra("topic");
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		ImageButton replyButton = (ImageButton) findViewById(R.id.expandButton);
		replyButton.setVisibility(View.VISIBLE);
		replyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(DiscussionPosts.this, DiscussionReply.class);
				intent.putExtra("topic", topic);
				intent.putExtra("forumID", forumID);
				intent.putExtra("forumName", forumName);
				intent.putExtra("forumImageURL", forumImageURL);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				// No result is read back; the refresh comes from onResume running when this
				// activity returns to the foreground.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on first start and after every return from another screen, so the list is fetched
		// again each time.
		retreiveFeed();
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
	}

	@Override
	protected void retreiveFeed()
	{
		parser = new DiscussionPostFeedParser();
		progressBar.setVisibility(View.VISIBLE);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		BasicNameValuePair nameValuePair = new BasicNameValuePair("ClientId", deviceUUID);
		nameValuePairs.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("email", username);
		nameValuePairs.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("password", password);
		nameValuePairs.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("id", topic.getId());
		nameValuePairs.add(nameValuePair);
		String url = Utils.buildU360Url(this, R.string.u360DiscussionPosts);
		// The key is built per topic, for example topic id "42" gives "Discussions_Posts42". This
		// activity is passed as the callback target, which leads to onFeedRetrevied.
		downloadTask = new DownloadOrRetreiveTask(this, "Discussions" + "_" + "Posts" + topic.getId(), null, url, nameValuePairs, "POST", parser, true, this);
		downloadTask.setCacheMode(false);
		downloadTask.execute();
	}

	@Override
	protected void setList()
	{
		// Reached only from onFeedRetrevied after a 200 status with at least one parsed post.
		listView.setAdapter(new DiscussionPostAdapter(this, R.layout.discussion_discussionpost_row, parser.getData()));
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		setListPositon();
	}

	@Override
	public void onFeedRetrevied(int statusCode)
	{
		// Only status 200 counts as success; every other code, including other 2xx codes, shows
		// the no-network dialog.
		if (statusCode == HttpStatus.SC_OK)
		{
			if (parser.getData().isEmpty())
			{
				progressBar.setVisibility(View.GONE);
				showDialog(DIALOG_NO_DATA);
			}
			else
			{
				setList();
			}
		}
		else
		{
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_NET);
		}
	}

	/**
	 * Copies characters up to and including the fourth space and drops the rest. For example, "one
	 * two three four five" becomes "one two three four " with a trailing space. A string with
	 * fewer than four spaces comes back whole, and an empty string returns empty.
	 */
	public String getDateString(String posts)
	{
		int count = 0;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < posts.length(); i++)
		{
			char c = posts.charAt(i);
			sb.append(c);
			if (c == ' ')
			{
				count++;
			}
			if (count == 4)
			{
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Displays a list of posts in the discsussion
	 */
	public class DiscussionPostAdapter extends ArrayAdapter<Posts>
	{
		private int resourceViewID;

		public DiscussionPostAdapter(Context context, int resoruceViewID, List<Posts> objects)
		{
			super(context, resoruceViewID, objects);
			this.resourceViewID = resoruceViewID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resourceViewID, null);
			}
			// Rows are recycled, so the padding is set on every call: the last row gets 40 times
			// the density (80 px at density 2.0), and all other rows are reset to 0.
			if (position == getCount() - 1)
			{
				int bottomPadding = (int) (40 * ApplicationController.density);
				row.setPadding(0, 0, 0, bottomPadding);
			}
			else
			{
				row.setPadding(0, 0, 0, 0);
			}
			// The ImageView's tag holds the URL last requested for it. A load starts only when the
			// tag is empty or differs from this post's URL, so a recycled row showing the same
			// author does not reload.
			if (getItem(position).getUrlToAuthorImage() != null)
			{
				ImageView imgNews = (ImageView) row.findViewById(R.id.news_image);
				if (imgNews.getTag() == null)
				{
					imgNews.setTag(getItem(position).getUrlToAuthorImage());
					imageLoader.displayImage(getItem(position).getUrlToAuthorImage(), getContext(), imgNews, new ImageLoader.ImageConfig()
					{
						@Override
						public int getWidth()
						{
							// Converts 95 dp to pixels and truncates; at density 2.0 this gives
							// 190.
							return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95.0f, getResources().getDisplayMetrics());
						}

						@Override
						public int getHeight()
						{
							return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95.0f, getResources().getDisplayMetrics());
						}

						@Override
						public boolean isFixAspect()
						{
							return false;
						}
					});
					imgNews.setVisibility(View.VISIBLE);
				}
				else if (((String) imgNews.getTag()).equals(getItem(position).getUrlToAuthorImage()) == false)
				{
					imgNews.setTag(getItem(position).getUrlToAuthorImage());
					imageLoader.displayImage(getItem(position).getUrlToAuthorImage(), getContext(), imgNews, new ImageLoader.ImageConfig()
					{
						@Override
						public int getWidth()
						{
							return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95.0f, getResources().getDisplayMetrics());
						}

						@Override
						public int getHeight()
						{
							return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95.0f, getResources().getDisplayMetrics());
						}

						@Override
						public boolean isFixAspect()
						{
							return false;
						}
					});
					imgNews.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// Clearing both the tag and the drawable keeps a recycled row from showing the
				// previous author's picture, and makes the next post with a URL load it fresh.
				ImageView imgNews = (ImageView) row.findViewById(R.id.news_image);
				imgNews.setTag(null);
				imgNews.setImageDrawable(null);
			}
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setVisibility(View.VISIBLE);
			String text = getItem(position).getDescription();
			label.setText(text);
			TextView tvDate = (TextView) row.findViewById(R.id.day);
			// The publication date is shortened by getDateString before display.
			tvDate.setText(getDateString(getItem(position).getPubDate()));
			TextView tvAuthor = (TextView) row.findViewById(R.id.author);
			tvAuthor.setText(getItem(position).getAuthor());
			return row;
		}
	}
}
