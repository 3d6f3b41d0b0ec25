/*
 * Activity that signs in to the discussion service and lists the discussions it returns. On each
 * resume it either posts the device UUID and stored credentials to the login URL, or replays a
 * successful login reply through onDataReceived. A reply of "1" marks the session as logged in and
 * starts the discussions download, whose parsed list setList shows through DiscussionFeedAdapter.
 * Any other reply or a request error returns to DiscussionLogin with isLoginFailed set. The parser
 * lives as long as the activity, so a list already filled is shown again without a new download.
 */
package com.talredex.Straxis.Discussion.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.Discussion.Model.Discussion;
import com.talredex.Straxis.Discussion.Parser.DiscussionFeedParser;
import com.talredex.Straxis.FeedDownloader.AsyncRequestTask;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnDataReceivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DeviceUuidFactory;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DiscussionList extends BaseRetrieveListActivity implements
		OnDataReceivedListener {

	/**
	 * Shared by retreiveFeed, setList and onListItemClick; its list being non-empty is what skips
	 * a refetch.
	 */
	private DiscussionFeedParser parser = new DiscussionFeedParser();
	private String username;
	private String password;
	private String deviceUUID;
	private AsyncRequestTask asyncRequestTask;
	/**
	 * Starts from the intent extra and becomes true after a successful login, so later resumes
	 * skip the login request.
	 */
	private boolean isAlreadyLoggedIn = false;

	// Loads the row images.
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(this);
		// Sent as ClientId with both the login and the discussions request.
		deviceUUID = (new DeviceUuidFactory(this)).getDeviceUuid().toString();
		setText(R.string.discussion1);
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		isAlreadyLoggedIn = getIntent().getBooleanExtra("isAlreadyLoggedIn",
				false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isAlreadyLoggedIn) {
			submitData();
		} else {
			// Request code 1 and "1" match a successful login reply, so control takes the same
			// path as a real login.
			onDataReceived(1, "1");
		}
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();

	}

	@Override
	protected void onForwardButtonPressed(View v) {

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, DiscussionTopicList.class);
		// Position indexes the parser's list, the same list the adapter shows; the cast needs each
		// Discussion to be Parcelable.
		intent.putExtra("discussion", (Parcelable) parser.getData().get(position));
		intent.putExtra("username", username);
		intent.putExtra("password", password);
		startActivityForResult(intent, 0);
	}

	/**
	 * Posts form-encoded ClientId, email and password with request code 1; the reply comes back to
	 * onDataReceived or onDataReceiveError.
	 */
	protected void submitData() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		NameValuePair nameValuePair = new BasicNameValuePair("ClientId",
				deviceUUID);
		nameValuePairs.add(nameValuePair);

		nameValuePair = new BasicNameValuePair("email", username);
		nameValuePairs.add(nameValuePair);

		nameValuePair = new BasicNameValuePair("password", password);
		nameValuePairs.add(nameValuePair);

		String postBody = Utils.encodePostBody(nameValuePairs);
		String url = Utils.buildU360Url(this, R.string.u360PrivateLogin);
		asyncRequestTask = new AsyncRequestTask(this, 1, url,
				postBody.getBytes(), this);
		asyncRequestTask.execute();
	}

	@Override
	protected void retreiveFeed() {
		// Downloads only when nothing has been parsed yet; otherwise the current list stays as it
		// is.
		if (parser.getData() == null || parser.getData().isEmpty()) {
			progressBar.setVisibility(View.VISIBLE);
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			NameValuePair nameValuePair = new BasicNameValuePair("ClientId",
					deviceUUID);
			nameValuePairs.add(nameValuePair);

			nameValuePair = new BasicNameValuePair("email", username);
			nameValuePairs.add(nameValuePair);

			nameValuePair = new BasicNameValuePair("password", password);
			nameValuePairs.add(nameValuePair);

			String url = Utils.buildU360Url(this, R.string.u360Discussions);
			// The task is given the parser to fill and this activity as its listener; downloadTask
			// and progressBar are inherited fields.
			downloadTask = new DownloadOrRetreiveTask(this, "Discussions", null,
					url, nameValuePairs, "POST", parser, false, this);
			downloadTask.execute();
		}
	}

	@Override
	protected void setList() {
		// A new adapter is built over the parser's list on each call, then the list is shown in
		// place of the progress bar.
		listView.setAdapter(new DiscussionFeedAdapter(this,
				R.layout.discussion_discussionlist_row, parser.getData()));
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		setListPositon();
	}

	public class DiscussionFeedAdapter extends ArrayAdapter<Discussion> {

		/**
		 * Layout inflated for each new row.
		 */
		private int resourceID;

		public DiscussionFeedAdapter(Context context, int resource,
				List<Discussion> discussions) {
			super(context, resource, discussions);
			this.resourceID = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resourceID, null);
			}

			// Extra bottom padding for the last item.
			if (position == getCount() - 1) {
				// 40 dp turned into pixels, e.g. density 2.0 gives 80 px; the else branch resets
				// padding because rows are recycled.
				int padding = (int) (40.0f * ApplicationController.density);
				row.setPadding(0, 0, 0, padding);

			} else {
				row.setPadding(0, 0, 0, 0);
			}

			// Rows without an image URL clear the ImageView and its tag, so a recycled row does not
			// show an earlier row's image.
			if (getItem(position).getUrlToImage() != null) {
				ImageView img_news = (ImageView) row.findViewById(R.id.imgNews);

				// If no image url is set in the tag of img_news yet.
				if (img_news.getTag() == null) {
					img_news.setTag(getItem(position).getUrlToImage());
					imageLoader.displayImage(getItem(position).getUrlToImage(),
							getContext(), img_news,
							new ImageLoader.ImageConfig() {
								// specifying fix height & width of image view
								public int getHeight() {
									// Fixed 44 dp high by 60 dp wide; at density 1.5 that is 66 by
									// 90 px.
									return (int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 44,
											getResources().getDisplayMetrics());
								}

								public int getWidth() {
									return (int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 60,
											getResources().getDisplayMetrics());
								}

								// specifying the image needs to fix i.e.
								// fit_centre or not
								public boolean isFixAspect() {
									return false;
								}
							});
					img_news.setVisibility(View.VISIBLE);
				} else {
					// A recycled row tagged with URL A now showing an item with URL B is retagged
					// to B and reloaded; the same URL keeps the image already shown.
					if (!((String) img_news.getTag())
							.equals(getItem(position).getUrlToImage())) {
						img_news.setTag(getItem(position).getUrlToImage());
						imageLoader.displayImage(
								getItem(position).getUrlToImage(),
								getContext(), img_news,
								new ImageLoader.ImageConfig() {
									// specifying fix height & width of image
									// view
									public int getHeight() {
										return (int) TypedValue.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP, 44,
												getResources()
														.getDisplayMetrics());
									}

									public int getWidth() {
										return (int) TypedValue.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP, 60,
												getResources()
														.getDisplayMetrics());
									}

									// specifying the image needs to fix i.e.
									// fit_centre or not
									public boolean isFixAspect() {
										return false;
									}
								});
						img_news.setVisibility(View.VISIBLE);
					}
				}
			} else {
				ImageView img_news = (ImageView) row.findViewById(R.id.imgNews);
				// Clearing the tag makes the next item with a URL on this row load its image.
				img_news.setTag(null);
				img_news.setImageDrawable(null);
			}

			TextView txt_title = (TextView) row.findViewById(R.id.label);
			txt_title.setVisibility(View.VISIBLE);
			String title = getItem(position).getName();
			txt_title.setText(title);

			ImageView arrown = (ImageView) row.findViewById(R.id.arrow);
			arrown.setVisibility(View.VISIBLE);
			return row;
		}
	}

	/**
	 * Code 200 with data calls setList; the other outcomes hide the progress bar and show a dialog
	 * instead.
	 */
	@Override
	public void onFeedRetrevied(int responseCode) {
		// If status code is OK
		if (responseCode == HttpStatus.SC_OK) {
			// Code 200 with an empty list shows DIALOG_NO_DATA; any other code shows DIALOG_NO_NET.
			if (parser.getData().isEmpty()) {
				progressBar.setVisibility(View.GONE);
				showDialog(DIALOG_NO_DATA);
			} else {
				setList();
			}
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_NET);
		}
	}

	@Override
	public void onDataReceiveError(int requestCode, int errorCode,
			String errorMsg) {
		// Any request error is treated as a failed login: toast, reopen the login screen with
		// isLoginFailed, and close this activity.
		progressBar.setVisibility(View.GONE);
		Toast.makeText(this, "Unable to login, Please try again!",
				Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, DiscussionLogin.class);
		intent.putExtra("isLoginFailed", true);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDataReceived(int requestCode, String data) {
		// Only the exact text "1" counts as a successful login.
		if (data.equals("1")) {
			isAlreadyLoggedIn = true;
			// A list kept from an earlier load is shown again through the same path as a fresh 200
			// reply.
			if (parser.getData().isEmpty()) {
				retreiveFeed();
			} else {
				onFeedRetrevied(HttpStatus.SC_OK);
			}
		} else {
			progressBar.setVisibility(View.GONE);
			Toast.makeText(this, "Unable to login, Please try again!",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, DiscussionLogin.class);
			intent.putExtra("isLoginFailed", true);
			startActivity(intent);
			finish();
		}

	}
}
