/*
 * Shows a form for posting a reply to one topic of a forum. The forum id, name and image URL, the
 * topic and the credentials all come from the launching intent. setData fills the header with the
 * forum name, the quoted topic name and a 40 dp forum image. The submit button checks the length,
 * then submitData posts six fields through AsyncRequestTask with this activity as the listener. A
 * "1" reply closes the screen, and DiscussionPosts reloads its list when it resumes. onDestroy
 * cancels any request still running.
 */
package com.talredex.Straxis.Discussion.Activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.Discussion.Model.Topic;
import com.talredex.Straxis.FeedDownloader.AsyncRequestTask;
import com.talredex.Straxis.FeedDownloader.OnDataReceivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DeviceUuidFactory;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Replies to a post on a discussion
 */
public class DiscussionReply extends BaseFrameActivity implements OnDataReceivedListener
{

	private EditText editReplyText = null;
	/**
	 * Captured in the click handler just before submitData reads it; it is not trimmed.
	 */
	private String strReplyText = null;
	private String password = null;
	private String username = null;
	private ImageLoader imageLoader;
	private String forumName;
	private String forumID;
	private String forumImageURL;
	private Topic topic;
	private String deviceUUID;
	private AsyncRequestTask asyncRequestTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.discussion_discussionreply_main);
		setActivityTitle(R.string.DiscussionReply);
		imageLoader = new ImageLoader(this);
		deviceUUID = new DeviceUuidFactory(this).getDeviceUuid().toString();
		forumID = getIntent().getStringExtra("forumID");
		forumName = getIntent().getStringExtra("forumName");
		forumImageURL = getIntent().getStringExtra("forumImageURL");
		topic = getIntent().getParcelableExtra("topic");
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		ImageView submit = (ImageView) findViewById(R.id.submit_1);
		editReplyText = (EditText) findViewById(R.id.ReplyText);
		editReplyText.setCursorVisible(true);
		editReplyText.clearFocus();
		editReplyText.setFocusableInTouchMode(true);
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				strReplyText = editReplyText.getText().toString();
				// More than 3 means at least four characters: "abc" is rejected and "abcd" is
				// sent. Spaces count toward the length.
				if (strReplyText.length() > 3)
				{
					submitData();
				}
				else
				{
					Toast.makeText(DiscussionReply.this, "Please enter more than 3 characters", Toast.LENGTH_SHORT).show();
				}
			}
		});
		setData();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The task exists only after the first submit, hence the null check; cancel(true) stops a
		// request still running when the screen goes away.
		if (asyncRequestTask != null)
		{
			asyncRequestTask.cancel(true);
		}
	}

	private void setData()
	{
		TextView tvLabel = (TextView) findViewById(R.id.label);
		tvLabel.setText(forumName);
		TextView tvTopic = (TextView) findViewById(R.id.TopicName);
		// The topic name is wrapped in literal double quotes, for example "Intro" is shown as
		// "\"Intro\"".
		tvTopic.setText("\"" + topic.getName() + "\"");
		ImageView imgThumbnail = (ImageView) findViewById(R.id.news_image);
		// The tag records the requested URL, the same convention the post list adapter uses for
		// its image views.
		imgThumbnail.setTag(forumImageURL);
		imageLoader.displayImage(forumImageURL, DiscussionReply.this, imgThumbnail, new ImageLoader.ImageConfig()
		{
			@Override
			public int getWidth()
			{
				// 40 dp converted to pixels and truncated; at density 2.0 this gives 80.
				return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getResources().getDisplayMetrics());
			}

			@Override
			public int getHeight()
			{
				return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getResources().getDisplayMetrics());
			}

			@Override
			public boolean isFixAspect()
			{
				return false;
			}
		});
		imgThumbnail.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends ClientId, email, password, forumId, topicId and replyText in that order, using the
	 * strReplyText value captured at click time.
	 */
	private void submitData()
	{
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		BasicNameValuePair nameValuePair = new BasicNameValuePair("ClientId", deviceUUID);
		nameValuePairs.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("email", username);
		nameValuePairs.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("password", password);
		nameValuePairs.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("forumId", forumID);
		nameValuePairs.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("topicId", topic.getId());
		nameValuePairs.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("replyText", strReplyText);
		nameValuePairs.add(nameValuePair);
		byte[] postData = Utils.encodePostBody(nameValuePairs).getBytes();
		String url = Utils.buildU360Url(this, R.string.u360DiscussionReply);
		// Request code 1 is not checked by the callbacks.
		asyncRequestTask = new AsyncRequestTask(this, 1, url, postData, this);
		asyncRequestTask.execute();
	}

	@Override
	public void onDataReceiveError(int requestCode, int errorCode, String strError)
	{
		Toast.makeText(this, "There was an error in submitting the post, Please try again!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDataReceived(int requestCode, String response)
	{
		// Only a body of exactly "1" counts as success. Anything else shows the same error toast
		// as a transport failure and keeps the text, so the user can resend it.
		if (response.equals("1"))
		{
			Toast.makeText(this, "Post submitted succesfully", Toast.LENGTH_SHORT).show();
			// Closing returns to DiscussionPosts, whose onResume fetches the posts again.
			finish();
		}
		else
		{
			Toast.makeText(this, "There was an error in submitting the post, Please try again!", Toast.LENGTH_SHORT).show();
		}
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

}
