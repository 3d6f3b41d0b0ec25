/*
 * Lets the user write a reply for a group's discussion and send it to the server. onCreate reads
 * the credentials and group from the intent, gets the device UUID, and calls setData to show the
 * group's name and thumbnail. The submit button checks the length of the text and then calls
 * submitData. submitData form-encodes the fields and starts an AsyncRequestTask with task id 1.
 * The outcome arrives through the OnDataReceivedListener callbacks, which show a toast and close
 * the screen only on success.
 */
package com.talredex.Straxis.Groups.Activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.AsyncRequestTask;
import com.talredex.Straxis.FeedDownloader.OnDataReceivedListener;
import com.talredex.Straxis.Groups.Model.Group;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DeviceUuidFactory;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupReply extends BaseFrameActivity implements OnDataReceivedListener
{
	private EditText editReplyText = null;
	private String strReplyText = null;
	/**
	 * The device's UUID as a string, sent as ClientId with each reply.
	 */
	private String deviceUUID;
	private String password = null;
	private String username = null;
	private Group group;
	private ImageLoader imageLoader;
	/**
	 * Kept in a field so onDestroy can cancel a request that is still running.
	 */
	private AsyncRequestTask asyncRequestTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentPane(R.layout.groups_groupreply_main);

		setActivityTitle(R.string.GroupReply);

		imageLoader = new ImageLoader(this);

		deviceUUID = (new DeviceUuidFactory(this)).getDeviceUuid().toString();

		username = this.getIntent().getStringExtra("username");
		password = this.getIntent().getStringExtra("password");
		group = (Group) this.getIntent().getParcelableExtra("group");
		ImageView submitButton = (ImageView) findViewById(R.id.submit_1);

		editReplyText = (EditText) findViewById(R.id.ReplyText);
		editReplyText.setCursorVisible(true);
		editReplyText.setFocusable(true);

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				strReplyText = editReplyText.getText().toString();
				// Raw length must be at least 4. "abcd" is sent and "abc" is refused. Spaces count
				// toward the length.
				if (strReplyText.length() > 3)
				{
					submitData();
				}
				else
				{
					Toast.makeText(GroupReply.this, "Please enter more than 3 characters", Toast.LENGTH_SHORT).show();
				}
			}
		});

		setData();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(asyncRequestTask != null)
		{
			asyncRequestTask.cancel(true);
		}
	}

	private void setData()
	{
		TextView tvLabel = (TextView) findViewById(R.id.label);
		tvLabel.setText(group.getName());
		TextView tvTopicName = (TextView) findViewById(R.id.TopicName);
		// This screen shows only the group name, so the topic line is hidden.
		tvTopicName.setVisibility(View.GONE);

		ImageView imgThumbnail = (ImageView) findViewById(R.id.news_image);
		imgThumbnail.setTag(group.getUrlToImage());
		imageLoader.displayImage(group.getUrlToImage(), this, imgThumbnail, new ImageLoader.ImageConfig()
		{
			@Override
			public boolean isFixAspect()
			{
				return false;
			}

			@Override
			public int getWidth()
			{
				// The thumbnail is a 40 dp square. At density 2.0 that is 80 by 80 pixels.
				return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
			}

			@Override
			public int getHeight()
			{
				return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
			}
		});
		imgThumbnail.setVisibility(View.VISIBLE);
	}

	private void submitData()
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
		// The reply goes to the discussion and group identified by the Group passed in from
		// GroupMember.
		NameValuePair discussionId = new BasicNameValuePair("discussionId", group.getDiscussionID());
		nvps.add(discussionId);
		NameValuePair groupId = new BasicNameValuePair("groupId", group.getGroupID());
		nvps.add(groupId);
		NameValuePair messagetxt = new BasicNameValuePair("txtMessage", strReplyText);
		nvps.add(messagetxt);
		// The fields are form-encoded by Utils.encodePostBody. The no-argument getBytes() uses the
		// platform default charset.
		PostData = (Utils.encodePostBody(nvps).getBytes());

		url = Utils.buildU360Url(GroupReply.this, R.string.u360GroupReply);

		// Task id 1 is passed to the callbacks below, but they do not check it.
		asyncRequestTask = new AsyncRequestTask(this, 1, url, PostData, this);
		asyncRequestTask.execute();
	}

	@Override
	public void onDataReceiveError(int taskId, int statusCode, String errorMessage)
	{
		Toast.makeText(GroupReply.this, "There was an error in submitting the post, Please try again!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDataReceived(int taskId, String xml)
	{
		// Only a body exactly equal to "1" counts as success. Any other body, including "1" with
		// trailing whitespace, shows the error toast and keeps the screen open so the user can try
		// again.
		if (xml.equals("1"))
		{
			Toast.makeText(GroupReply.this, "Post submitted succesfully", Toast.LENGTH_SHORT).show();
			// Closes the reply screen and returns to the screen that opened it.
			finish();
		}
		else
		{
			Toast.makeText(GroupReply.this, "There was an error in submitting the post, Please try again!", Toast.LENGTH_SHORT).show();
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

}
