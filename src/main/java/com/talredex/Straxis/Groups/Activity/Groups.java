/*
 * Logs the user in, then downloads and lists their groups. Tapping a group opens GroupDiscussions.
 * Each onResume either posts the credentials to the login URL through submitData, or, when the
 * activity already knows the user is logged in, calls onDataReceived(1, "1") directly. When
 * onDataReceived gets "1", it either fetches the group feed with retreiveFeed or reuses what the
 * parser already holds. onFeedRetrevied then chooses between showing the list, the no-data dialog
 * and the no-network dialog. Any login failure sends the user to GroupLogin with isLoginFailed set
 * and closes this screen.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.FeedDownloader.AsyncRequestTask;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnDataReceivedListener;
import com.talredex.Straxis.Groups.Model.Group;
import com.talredex.Straxis.Groups.Parser.GroupFeedParser;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DeviceUuidFactory;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Groups extends BaseRetrieveListActivity implements OnDataReceivedListener
{
	private String password;
	private String username;
	/**
	 * The parser is created once per activity, and the groups it parsed survive later onResume
	 * calls. This lets retreiveFeed and onDataReceived skip downloading again.
	 */
	private GroupFeedParser parser = new GroupFeedParser();
	private ImageLoader imageLoader;
	private AsyncRequestTask asyncRequestTask;

	private String deviceUUID;
	/**
	 * Starts from the intent extra and is set to true after a successful login, so later onResume
	 * calls do not post the login again.
	 */
	private boolean isAlreadyLoggedIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		imageLoader = new ImageLoader(this);

		DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);

		deviceUUID = deviceUuidFactory.getDeviceUuid().toString();
		setText(R.string.Group);

		this.username = getIntent().getStringExtra("username");
		this.password = getIntent().getStringExtra("password");
		this.isAlreadyLoggedIn = getIntent().getBooleanExtra("isAlreadyLoggedIn", false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// This runs on every return to the screen. For example, after coming back from
		// GroupDiscussions the flag is true, the parser already has data, and the path is
		// onDataReceived, then onFeedRetrevied(SC_OK), then setList.
		if (isAlreadyLoggedIn == false)
		{
			submitData();
		}
		else
		{
			// Acts as if the server had answered the login with "1", skipping the network call.
			onDataReceived(1, "1");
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

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{

		Intent intent = new Intent(this, GroupDiscussions.class);
		intent.putExtra("username", this.username);
		intent.putExtra("password", this.password);
		// position indexes parser.getData() directly. This matches the adapter because setList
		// builds it from the same list. The cast picks the Parcelable overload of putExtra, which
		// GroupMember later reads with getParcelableExtra.
		intent.putExtra("group", (Parcelable) parser.getData().get(position));
		startActivityForResult(intent, 0);
	}

	/**
	 * Posts ClientId, email and password to the login URL with task id 1. The reply comes back to
	 * onDataReceived or onDataReceiveError.
	 */
	protected void submitData()
	{
		String url = null;
		byte[] PostData = null;

		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		NameValuePair clientUUID = new BasicNameValuePair("ClientId", deviceUUID);
		nvps.add(clientUUID);
		NameValuePair emailId = new BasicNameValuePair("email", username);
		nvps.add(emailId);
		NameValuePair password_value = new BasicNameValuePair("password", password);
		nvps.add(password_value);
		PostData = (Utils.encodePostBody(nvps).getBytes());

		url = Utils.buildU360Url(Groups.this, R.string.u360PrivateLogin);

		asyncRequestTask = new AsyncRequestTask(this, 1, url, PostData, this);
		asyncRequestTask.execute();
	}

	@Override
	protected void retreiveFeed()
	{
		// Downloads only when the parser's data is null or empty. Otherwise nothing happens and
		// the current list stays on screen.
		if (!((parser.getData() != null) && (!parser.getData().isEmpty())))
		{
			progressBar.setVisibility(View.VISIBLE);
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			NameValuePair clientUUID = new BasicNameValuePair("ClientId", deviceUUID);
			nvps.add(clientUUID);
			NameValuePair emailId = new BasicNameValuePair("email", username);
			nvps.add(emailId);
			NameValuePair password_value = new BasicNameValuePair("password", password);
			nvps.add(password_value);
			String url = Utils.buildU360Url(this, R.string.u360Groups);
			// The feed is requested by POST with the same three credential fields as the login,
			// and parser fills its data from the response.
			downloadTask = new DownloadOrRetreiveTask(this, "Groups", null, url, nvps, "POST", parser, false, this);
			downloadTask.execute();
		}
	}

	@Override
	protected void setList()
	{
		listView.setAdapter(new GroupFeedAdapter(this, R.layout.groups_groups_row, parser.getData()));
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// setListPositon comes from the superclass.
		setListPositon();
	}

	@Override
	public void onFeedRetrevied(int statusCode)
	{
		// A 200 response with an empty list shows DIALOG_NO_DATA. Any other status shows DIALOG_NO_NET.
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

	@Override
	public void onDataReceiveError(int taskId, int statusCode, String errorMessage)
	{
		progressBar.setVisibility(View.GONE);
		// A request error is handled the same way as a login answer other than "1".
		Toast.makeText(this, "Unable to login, Please try again!", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, GroupLogin.class);
		intent.putExtra("isLoginFailed", true);
		startActivity(intent);
		// This screen is finished after GroupLogin starts, so pressing Back from the login screen
		// does not return to a group list that failed to load.
		finish();
	}

	@Override
	public void onDataReceived(int taskId, String xml)
	{
		if (xml.equals("1"))
		{
			isAlreadyLoggedIn = true;
			// If this activity already has groups from an earlier download, they are shown again
			// without a new request.
			if (parser.getData().isEmpty())
			{
				retreiveFeed();
			}
			else
			{
				onFeedRetrevied(HttpStatus.SC_OK);
			}
		}
		else
		{
			progressBar.setVisibility(View.GONE);
			Toast.makeText(this, "Unable to login, Please try again!", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, GroupLogin.class);
			intent.putExtra("isLoginFailed", true);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Same row binding as the member adapter, with a different image size and a visible arrow. It
	 * also skips reloading an image the view already shows.
	 */
	public class GroupFeedAdapter extends ArrayAdapter<Group>
	{
		private int resourceID;

		public GroupFeedAdapter(Context context, int resource, List<Group> objects)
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
			if (position == (getCount() - 1))
			{
				int padding = (int) (40 * ApplicationController.density);
				row.setPadding(0,0,0,padding);
			}
			else
			{
				row.setPadding(0,0,0,0);
			}

			if (getItem(position).getUrlToImage() != null)
			{
				ImageView imgNews = (ImageView) row.findViewById(R.id.news_image);
				// The tag holds the URL this view last loaded. The image is loaded when the tag is
				// null, or when a recycled row held another group's URL. For example, a view
				// tagged with URL A that is bound again to an item with URL A is left as it is.
				if (imgNews.getTag() == null)
				{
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
							// The image is 60 dp wide and 44 dp high, so not square. At density
							// 2.0 that is 120 by 88 pixels.
							return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
						}

						@Override
						public int getHeight()
						{
							return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
						}
					});
					imgNews.setVisibility(View.VISIBLE);
				}
				else if (!((String) imgNews.getTag()).equals(getItem(position).getUrlToImage()))
				{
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
							return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
						}

						@Override
						public int getHeight()
						{
							return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
						}
					});
					imgNews.setVisibility(View.VISIBLE);
				}

			}
			else
			{
				ImageView imgNews = (ImageView) row.findViewById(R.id.news_image);
				// The tag is cleared here so that, if this view is later reused for a group that
				// has an image, the null-tag branch above loads that image.
				imgNews.setTag(null);
				imgNews.setImageDrawable(null);
				imgNews.setVisibility(View.GONE);
			}
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setVisibility(View.VISIBLE);
			String text = getItem(position).getName();
			label.setText(text);
			ImageView arrow = (ImageView) row.findViewById(R.id.arrow);
			// The arrow marks that tapping the row opens the group's discussions.
			arrow.setVisibility(View.VISIBLE);
			return row;
		}

	}
}
