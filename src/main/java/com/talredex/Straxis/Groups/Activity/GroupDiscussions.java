/*
 * Shows the Discussions tab of a group. On each resume it posts the device id, credentials and
 * group id to the group-discussions URL through a DownloadOrRetreiveTask. That task fills a
 * DiscussionPostFeedParser and reports back through onFeedRetrevied. A 200 status with posts binds
 * them to the list through DiscussionPostAdapter, while an empty result or any other status hides
 * the progress bar and shows a dialog; confirming the no-data dialog retries. The tab and reply
 * buttons pass username, password and group on to the sibling screens, as the other tabs do.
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
import com.talredex.Straxis.Discussion.Model.Posts;
import com.talredex.Straxis.Discussion.Parser.DiscussionPostFeedParser;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.Groups.Model.Group;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DeviceUuidFactory;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupDiscussions extends BaseFrameActivity implements
		OnFeedRetreivedListener {
	private DownloadOrRetreiveTask downloadTask;
	private DiscussionPostFeedParser parser;
	private ListView listView;
	private String deviceUUID;
	/**
	 * Scroll state captured when a row is clicked and reapplied in setList after the list is
	 * rebuilt, so a reload on resume returns to the same position.
	 */
	protected Parcelable listState;
	private String username;
	private String password;
	private Group group;
	private ImageLoader imageLoader;

	/**
	 * retreiveFeed replaces this parser before every request, so each fetch parses into a fresh
	 * parser.
	 */
	public GroupDiscussions() {
		super();
		parser = new DiscussionPostFeedParser();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentPane(R.layout.groups_profile_main);
		this.setActivityTitle(R.string.GroupProfile);

		ImageButton replyButton = (ImageButton) findViewById(R.id.expandButton);
		replyButton.setVisibility(View.VISIBLE);
		replyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupDiscussions.this,
						GroupReply.class);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				intent.putExtra("group", group);
				startActivityForResult(intent, 0);
			}
		});

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The state is saved before the click is dispatched so that a later reload, for
				// example on returning to this screen, can restore the scroll position.
				listState = listView.onSaveInstanceState();
				onListItemClick(listView, view, position, id);
			}
		});
		Utils.enableFocusToList(this, listView);

		// The left tab gets straxis_blue to mark Discussions as current.
		findViewById(R.id.left_layout).setBackgroundResource(
				R.color.straxis_blue);
		findViewById(R.id.middle_layout).setBackgroundResource(
				R.color.hilite_blue);
		findViewById(R.id.right_layout).setBackgroundResource(
				R.color.hilite_blue);
		findViewById(R.id.left_layout).setOnClickListener(leftTabClicked);
		findViewById(R.id.middle_layout).setOnClickListener(middleTabClicked);
		findViewById(R.id.right_layout).setOnClickListener(rightTabClicked);

		// The device UUID is sent as ClientId with every feed request.
		deviceUUID = new DeviceUuidFactory(this).getDeviceUuid().toString();
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		group = (Group) getIntent().getParcelableExtra("group");
		imageLoader = new ImageLoader(this);
	}

	// Already on the discussions tab, nothing to do
	private View.OnClickListener leftTabClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Switching tabs starts the sibling screen and finishes this one, so tabs replace each other
	 * instead of stacking.
	 */
	private View.OnClickListener middleTabClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GroupDiscussions.this, GroupMember.class);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			intent.putExtra("group", group);
			GroupDiscussions.this.startActivity(intent);
			GroupDiscussions.this.finish();
		}
	};

	private View.OnClickListener rightTabClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GroupDiscussions.this, GroupAbout.class);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			intent.putExtra("group", group);
			GroupDiscussions.this.startActivity(intent);
			GroupDiscussions.this.finish();
		}
	};

	/**
	 * Row-click hook; it is empty here, so clicking a post only records the list state.
	 */
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches on every resume, so returning from GroupReply reloads the discussion.
		retreiveFeed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any download still running when the screen goes away; downloadTask stays null if
		// no fetch was ever started.
		if (downloadTask != null)
			downloadTask.cancel(true);
	}

	private void retreiveFeed() {
		// A new parser per request means posts from an earlier fetch cannot carry over into this
		// result.
		parser = new DiscussionPostFeedParser();
		progressBar.setVisibility(View.VISIBLE);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair nameValuePair = new BasicNameValuePair("ClientId",
				deviceUUID);
		nameValuePairs.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("email", username);
		nameValuePairs.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("password", password);
		nameValuePairs.add(nameValuePair);
		// The request body holds four pairs in this order: ClientId, email, password and the
		// group's id.
		nameValuePair = new BasicNameValuePair("id", group.getGroupID());
		nameValuePairs.add(nameValuePair);
		String url = Utils.buildU360Url(this, R.string.u360GroupDiscussions);
		// The name passed in is built from the group id, e.g. id 42 gives GroupDiscussionPosts42,
		// so each group's request uses its own name; results come back to this activity through
		// onFeedRetrevied.
		downloadTask = new DownloadOrRetreiveTask(this,
				"GroupDiscussionPosts" + group.getGroupID(), null, url,
				nameValuePairs, "POST", parser, true, this);
		// Cache mode is set to false before execute is called.
		downloadTask.setCacheMode(false);
		downloadTask.execute();
	}

	/**
	 * Builds a new adapter over the parser's list on every successful fetch, then restores the
	 * saved scroll position if a row was clicked earlier.
	 */
	private void setList() {
		listView.setAdapter(new DiscussionPostAdapter(this,
				R.layout.groups_groupdiscussions_row, parser.getData()));
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if (listState != null)
			listView.onRestoreInstanceState(listState);
	}

	@Override
	public void onFeedRetrevied(int statusCode) {
		// Three outcomes: 200 with posts binds the list, 200 with no posts shows the no-data
		// dialog, and any other status shows the no-network dialog; the progress bar is hidden in
		// all three.
		if (statusCode == HttpStatus.SC_OK) {
			if (parser.getData().isEmpty()) {
				progressBar.setVisibility(View.GONE);
				showDialog(DIALOG_NO_DATA);
			} else
				setList();
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_NET);
		}
	}

	/**
	 * Pressing OK on the no-data dialog starts the same fetch again.
	 */
	@Override
	protected void onNoDataDialogOKClicked() {
		retreiveFeed();
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
	}

	/**
	 * Rows are recycled, so each branch below sets or resets every field it touches; otherwise a
	 * reused row would keep another post's padding, image or text.
	 */
	public class DiscussionPostAdapter extends ArrayAdapter<Posts> {
		private int resourceViewID;

		public DiscussionPostAdapter(Context context, int resoruceViewID,
				List<Posts> objects) {
			super(context, resoruceViewID, objects);
			this.resourceViewID = resoruceViewID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(this.resourceViewID, null);
			}
			// Extra bottom padding on the last row
			if (position == this.getCount() - 1) {
				// Density 2.0, for example, gives 80px of bottom padding; other rows are reset to
				// 0 because a recycled row that used to be last would otherwise keep its padding.
				int padding_in_px = (int) (40 * ApplicationController.density);
				row.setPadding(0, 0, 0, padding_in_px);
			} else
				row.setPadding(0, 0, 0, 0);

			// The ImageView tag holds the URL last requested for it, and a null tag means nothing
			// has been requested yet for this view.
			if (getItem(position).getUrlToAuthorImage() != null) {
				ImageView imgNews = (ImageView) row
						.findViewById(R.id.news_image);
				if (imgNews.getTag() == null) {
					imgNews.setTag(getItem(position).getUrlToAuthorImage());
					imageLoader.displayImage(getItem(position)
							.getUrlToAuthorImage(), this.getContext(), imgNews,
							new ImageLoader.ImageConfig() {

								@Override
								public int getWidth() {
									// 90dp is converted to pixels and truncated, e.g. 90 at
									// density 1.5 gives 135px for both width and height.
									return (int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 90,
											GroupDiscussions.this
													.getResources()
													.getDisplayMetrics());
								}

								@Override
								public int getHeight() {
									return (int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 90,
											GroupDiscussions.this
													.getResources()
													.getDisplayMetrics());
								}

								@Override
								public boolean isFixAspect() {
									return false;
								}
							});
					imgNews.setVisibility(View.VISIBLE);
				} else {
					// Recycled row: reload only when the image URL changed
					if (!((String) imgNews.getTag()).equals(getItem(position)
							.getUrlToAuthorImage())) {
						imgNews.setTag(getItem(position).getUrlToAuthorImage());
						imageLoader.displayImage(getItem(position)
								.getUrlToAuthorImage(), this.getContext(),
								imgNews, new ImageLoader.ImageConfig() {

									@Override
									public int getWidth() {
										return (int) TypedValue.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												90, GroupDiscussions.this
														.getResources()
														.getDisplayMetrics());
									}

									@Override
									public int getHeight() {
										return (int) TypedValue.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												90, GroupDiscussions.this
														.getResources()
														.getDisplayMetrics());
									}

									@Override
									public boolean isFixAspect() {
										return false;
									}
								});
						imgNews.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A post with no author image clears both the tag and the drawable, so a recycled
				// row shows no leftover picture and the next URL counts as new.
				ImageView imgNews = (ImageView) row
						.findViewById(R.id.news_image);
				imgNews.setTag(null);
				imgNews.setImageDrawable(null);
			}

			TextView label = (TextView) row.findViewById(R.id.GroupDes);
			label.setVisibility(View.VISIBLE);
			// Description and author are set on every call, since a recycled row would otherwise
			// show the previous post's text.
			String text = getItem(position).getDescription();
			label.setText(text);

			TextView tvAuthor = (TextView) row.findViewById(R.id.GroupAuthor);
			tvAuthor.setText(getItem(position).getAuthor());
			return row;
		}
	}
}
