/*
 * Handles push registration and incoming push messages. A new registration ID is handed to a
 * background C2DMTask. Each message's URL-encoded JSON payload is parsed into a C2DMMessage, which
 * decides which screen a status-bar notification opens. The code segment ID first picks a starting
 * intent through ActivityPicker, then segments 1, 2 and 3 swap the activity class and add a feed
 * URL, and finally the segment and URL choose which of two notification IDs to post under.
 * getPushEmailID reads the push mail ID from the cached configuration feed.
 */
package com.talredex.Straxis.C2DM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.talredex.Straxis.ActivityPicker;
import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.BGService.Service.BGService;
import com.talredex.Straxis.C2DM.Model.C2DMMessage;
import com.talredex.Straxis.Calendar.Activity.CalendarDetails;
import com.talredex.Straxis.Common.Activity.NewsDetails;
import com.talredex.Straxis.Config.Parser.ConfigFeedParser;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Straxis;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;
import com.talredex.Straxis.XAthletics.Activity.ScheduleEvent;

import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {
	private static final String TAG = "C2DMReceiver";


	/**
	 * Notification IDs: posting again under an ID replaces the earlier notification, so deep-link
	 * and web notifications share 9999 and plain app-launch ones share 66666.
	 */
	public static final int C2DM_ID = 9999;
	public static final int C2DM_STRAXIS_ID = 66666;
	/**
	 * Static, so it keeps counting across messages for the life of the process, and each message
	 * gets the next request code.
	 */
	private static int requestCounter = 0;

	public C2DMReceiver() {
		super("straxis_push_receiver");
	}

	@Override
	public void onRegistered(Context context, String registrationId)
			throws IOException {
		Log.d(TAG, "registrationId received");
		// Server registration happens off this callback, in a queued background task that also
		// tries to attach a location.
		BGService.submitTask(context, new C2DMTask(registrationId));
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.e(TAG, "Error Occured");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d(TAG, "Message");

		intent.getExtras();
		Log.d(TAG, intent.getExtras().toString());

		C2DMMessage c2dmMessage = new C2DMMessage();
		// The whole payload arrives as one URL-encoded JSON string under the message extra.
		String message = intent.getExtras().getString("message");
		message = URLDecoder.decode(message);
		Log.d(TAG, message);
		try {
			JSONObject jsonObject = new JSONObject(message);
			c2dmMessage = new C2DMMessage();
			c2dmMessage.setTitle(jsonObject.getString("title"));
			c2dmMessage.setSubTitle(jsonObject.getString("subtitle"));
			c2dmMessage.setUrl(jsonObject.getString("url"));
			c2dmMessage.setCodeIdentifier(jsonObject
					.getString("codeidentifier"));
			c2dmMessage.setCodeSegmentID(jsonObject.getInt("codesegmentid"));
			c2dmMessage.setGuid(jsonObject.getString("itemguid"));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "Error Occured" + c2dmMessage.getUrl());
		}

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		CharSequence tickerText = c2dmMessage.getSubTitle();
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon,
				tickerText, when);

		CharSequence contentTitle = c2dmMessage.getTitle();
		CharSequence contentText = c2dmMessage.getSubTitle();
		Intent notificationIntent;
		// A nonzero segment means the message points at app content, so ActivityPicker builds the
		// starting intent. With segment zero, an empty url opens the main Straxis screen and any
		// other url opens in URLWebView.
		if (c2dmMessage.getCodeSegmentID() != 0) {
			notificationIntent = ActivityPicker.pickActivity(this,
					c2dmMessage.getCodeSegmentID(), C2DM_ID,
					c2dmMessage.getUrl(), c2dmMessage.getTitle(), null);
		} else {
			if (c2dmMessage.getUrl().length() == 0) {
				notificationIntent = new Intent(this, Straxis.class);
			} else {
				notificationIntent = new Intent(this, URLWebView.class);
				notificationIntent.putExtra("Url", c2dmMessage.getUrl());
				notificationIntent.putExtra("guid", "c2dm");
			}
		}

		// These branches replace the class chosen above and keep its extras. For example,
		// codesegmentid 3 goes through ActivityPicker first, then becomes CalendarDetails with the
		// calendar feed URL, and is posted under C2DM_ID.
		if (c2dmMessage.getCodeSegmentID() == 1) {
			notificationIntent.setClass(this, NewsDetails.class);
			String strFeedURL = Utils.buildFeedUrl(context,
					R.string.newsFeed);
			notificationIntent.putExtra("feedURL", strFeedURL);
			notificationIntent.putExtra("TitleBarName", c2dmMessage.getTitle());

		} else if (c2dmMessage.getCodeSegmentID() == 3) {
			notificationIntent.setClass(this, CalendarDetails.class);
			String strFeedURL = Utils.buildFeedUrl(context,
					R.string.calendarFeed);
			notificationIntent.putExtra("feedURL", strFeedURL);
			notificationIntent.putExtra("TitleBarName", c2dmMessage.getTitle());
		} else if (c2dmMessage.getCodeSegmentID() == 2) {
			// Segment 2 is split by codeidentifier, and any other identifier leaves the
			// ActivityPicker intent unchanged.
			if (c2dmMessage.getCodeIdentifier().equals("athletics_news")) {
				notificationIntent.setClass(this, NewsDetails.class);
				String strFeedURL = Utils.buildFeedUrl(context,
						R.string.athleticsEntryFeed);
				notificationIntent.putExtra("feedURL", strFeedURL);
				notificationIntent.putExtra("TitleBarName",
						c2dmMessage.getTitle());

			} else if (c2dmMessage.getCodeIdentifier().equals(
					"athletics_schedule")) {
				notificationIntent.setClass(this, ScheduleEvent.class);
				Utils.buildFeedUrl(context, R.string.athleticsEntryFeed);
				notificationIntent.putExtra("TitleBarName",
						c2dmMessage.getTitle());
			}
		}
		// SINGLE_TOP reuses the target activity when it is already on top, instead of stacking
		// another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("SystemTime", System.currentTimeMillis());
		// The guid goes on before the pending intent keeps its copy of the intent.
		if (c2dmMessage.getCodeSegmentID() != 0)
			notificationIntent.putExtra("guid", c2dmMessage.getGuid());
		// A distinct request code keeps earlier pending intents from being reused
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				requestCounter++, notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		

		// Only the plain app-launch case, segment 0 with an empty url, uses C2DM_STRAXIS_ID; both
		// other cases share C2DM_ID.
		if (c2dmMessage.getCodeSegmentID() != 0) {
			mNotificationManager.notify(C2DM_ID, notification);
		} else {
			if (c2dmMessage.getUrl().length() == 0) {
				
				mNotificationManager.notify(C2DM_STRAXIS_ID, notification);
			} else {
			

				mNotificationManager.notify(C2DM_ID, notification);
			}
		}
	}

	@Override
	public String getPushEmailID() {

		// The parser flag is true unless the useContact string resource is exactly "true". Its
		// model data is loaded from the copy in ApplicationController.cacheDir before the push
		// mail ID is read.
		ConfigFeedParser configFeedParser = new ConfigFeedParser(
				!getString(R.string.useContact).equals("true"));
		configFeedParser.setModelData(Utils
		.readFromCache(ApplicationController.cacheDir,
				configFeedParser.getCacheFileName(),
				configFeedParser.getClass()));
		return configFeedParser.getParsedData().getPushMailId();

	}

}
