/*
 * Shows one calendar event's details and lets the user share it. The data arrives one of two ways:
 * from extras read in onCreate, or, when onResume finds a guid longer than three characters, from
 * a fresh download of the feed URL with that guid appended. On that download path the first parsed
 * event overwrites the fields. Both paths end in setDataToViews, which fills the labels from the
 * same string fields that getData reads to build the share content. onResume also cancels the
 * notification with id C2DM_ID.
 */
package com.talredex.Straxis.Calendar.Activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Calendar.Model.Event;
import com.talredex.Straxis.Calendar.Parser.CalendarFeedParser;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.Common.Listeners.BackButtonListener;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.GlobalShare.Model.ShareData;
import com.talredex.Straxis.GlobalShare.ShareDataProvider;
import com.talredex.Straxis.GlobalShare.ShareDialog;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpStatus;

public class CalendarDetails extends BaseFrameActivity implements
		ShareDataProvider, OnFeedRetreivedListener {

	//Notification's id for the C2DM notification
	private static final int C2DM_ID = 9999;

	private DownloadOrRetreiveTask downloadTask;

	private boolean isGUIDSet;

	private String strGUID;

	private String strFeedURL;

	private String description;

	private String title;

	private String eventTime;

	private String eventDate;

	private String eventDay;

	private String eventLocation;

	private String link;

	private ShareDialog shareArticleDialog;

	private CalendarFeedParser parser;

	/**
	 * This is the length passed to getShortenedName when the Twitter message is built.
	 */
	private static final int MAX_NAME_LENGTH = 40;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.lazyevents_calendareventsdetails_main);
		Bundle extras = getIntent().getExtras();
		description = extras.getString("Des");
		title = extras.getString("Title");
		eventDate = extras.getString("EventDate");
		eventDay = extras.getString("EventDay");
		eventLocation = extras.getString("EventLocation");
		link = extras.getString("Link");
		eventTime = extras.getString("EventTime");

		setActivityTitle(R.string.eventsheading);
		
		// ShareDialog takes this activity as its data provider, so getData and the is*Enabled
		// flags below decide what the dialog offers.
		shareArticleDialog = new ShareDialog(this, this);
		ImageView shareButton = (ImageView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareArticleDialog.showDialog();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Dismiss the C2DM notification if it visible
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(C2DM_ID);

		// These are read in onResume rather than onCreate so that an intent delivered through
		// onNewIntent, which replaces the stored intent, is seen on the next resume.
		strGUID = getIntent().getExtras().getString("guid");
		strFeedURL = getIntent().getExtras().getString("feedURL");

		// A guid of three characters or fewer counts as absent. For example, "abc" shows the
		// extras, while "abcd" triggers a download.
		if (strGUID == null || strGUID.length() <= 3) {
			isGUIDSet = false;
		} else {
			isGUIDSet = true;
		}

		if (isGUIDSet) {
			retrieveFeed();
		} else {
			setDataToViews();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the first intent, and onResume would
		// reuse its guid and feed URL.
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setDataToViews() {
		// With no description, the description label keeps its layout visibility, while the other
		// labels are always made visible.
		if (description != null) {
			TextView tvLabel = (TextView) findViewById(R.id.EventDetailsDescription);
			tvLabel.setVisibility(View.VISIBLE);
			tvLabel.setText(getDesString(description));
		}

		TextView eventDetailsTextView = (TextView) findViewById(R.id.EventDetailsTitle);
		eventDetailsTextView.setText(title);
		eventDetailsTextView.setVisibility(View.VISIBLE);

		TextView eventDateTextView = (TextView) findViewById(R.id.EventDetailsDate);
		// The pattern matches the one the list screen and parseData use to format EventDate, so
		// the string parses back. On a ParseException the trace is printed and date stays null.
		Date date = null;
		SimpleDateFormat sdf;
		try {
			sdf = new SimpleDateFormat("MMM dd yyyy");
			date = sdf.parse(eventDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (eventTime == null) {
			eventDateTextView.setText(eventDate);
		} else {
			// A midnight time is an all-day event, as the list shows it.
			eventDateTextView.setText(eventDate +", "+ (eventTime.contains("00:00:00") ? getString(R.string.all_day) : Utils.getFormattedTime(date, eventTime)));
		}

		eventDateTextView.setVisibility(View.VISIBLE);
		eventDateTextView.setTextColor(Color.GRAY);

		TextView eventDetailsDayTextView = (TextView) findViewById(R.id.EventDetailsDay);
		eventDetailsDayTextView.setText(eventDay);
		eventDetailsDayTextView.setTextColor(Color.GRAY);
		eventDetailsDayTextView.setVisibility(View.VISIBLE);

		TextView eventLocationTextView = (TextView) findViewById(R.id.EventDetailsLocation);
		eventLocationTextView.setText(eventLocation);
		eventLocationTextView.setTextColor(Color.DKGRAY);
		eventLocationTextView.setVisibility(View.VISIBLE);
	}

	private void retrieveFeed() {
		this.progressBar.setVisibility(View.VISIBLE);
		parser = new CalendarFeedParser();

		// The guid is appended with '&', which assumes strFeedURL already carries a query string.
		strFeedURL = strFeedURL + "&guid=" + strGUID;

		// Passing this activity as the listener routes the result to onFeedRetrevied.
		downloadTask = new DownloadOrRetreiveTask(this, "C2DM_Event", null, strFeedURL, 
				parser, false, this);
		downloadTask.setCacheMode(false);
		downloadTask.execute();
	}

	public ShareData getData() {

		// The message is left empty, so the Twitter message becomes a space, the shortened name
		// and a space. The email subject is empty and the email body begins with a space.
		ShareData shareData = new ShareData();
		shareData.setMessage("");
		shareData.setName(title);
		if (description != null) {			
			shareData.setDescription(description);
		} else {
			shareData.setDescription(title);
		}
		
		shareData.setUrlImgThumbnail(getString(R.string.share_thumbnail));
		// A null or empty link leaves the resource URL unset.
		if (link != null && !link.equalsIgnoreCase("")) {
			shareData.setUrlResource(link);
		}
		
		// The caption is the weekday, the "MMM dd yyyy" date and, when present, the location,
		// joined by spaces and trimmed.
		StringBuffer caption = new StringBuffer(eventDay);
		caption.append(" ").append(eventDate);
		if (eventLocation != null) {
			caption.append(" ").append(eventLocation);
		}
		
		shareData.setCaption(caption.toString().trim());
		shareData.setTwitterMessage(shareData.getMessage() + " "
				+ shareData.getShortenedName(MAX_NAME_LENGTH) + " ");
		shareData.setEmailBody(shareData.getMessage() + " "
				+ shareData.getName() + " " + shareData.getDescription()
				+ " " + shareData.getCaption());
		shareData.setEmailSubject(shareData.getMessage());
		return shareData;
	}

	/**
	 * Email, Facebook and Twitter sharing are offered, and SMS is not.
	 */
	public boolean isEmailEnabled() {
		return true;
	}

	public boolean isFacebookEnabled() {
		return true;

	}

	public boolean isSMSEnabled() {
		return false;
	}

	public boolean isTwitterEnabled() {
		return true;
	}

	public String getDialogTitle() {
		return getString(R.string.shareArticleTitle);
	}

	@Override
	public void onFeedRetrevied(int statusCode) {
		if (statusCode == HttpStatus.SC_OK) {
			// A 200 with no parsed data shows DIALOG_NO_DATA, whose OK retries the fetch; other status
			// codes show DIALOG_NO_NET.
			if (parser.getData() == null) {
				this.progressBar.setVisibility(View.GONE);
				showDialog(DIALOG_NO_DATA);
			} else {
				parseData();
				setDataToViews();
				this.progressBar.setVisibility(View.GONE);
			}
		} else {
			this.progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_NET);
		}
	}

	private void parseData() {
		// Only the first parsed event is used. onFeedRetrevied calls this method only when getData
		// is non-null.
		Event event = parser.getData().get(0);
		description = event.getDescription();
		title = event.getTitle();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");
		// These are the same formats the list screen puts in its extras: "MMM dd yyyy" for the
		// date and "EEEE", the full weekday name, for the day. setDataToViews therefore parses the
		// date the same way on either path.
		eventDate = sdf.format(event.getDate());
		String formatString = "EEEE";
		SimpleDateFormat sdf1 = new SimpleDateFormat(formatString);
		eventDay = sdf1.format(event.getDate());
		eventLocation = event.getLocation();
		link = event.getUrl();
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		// The fetch is retried with the current strFeedURL, because onFeedRetrevied shows
		// DIALOG_NO_DATA when a successful response parses to nothing.
		retrieveFeed();
	}

	// Strips markup tags from the description
	private String getDesString(String str) {
		StringBuffer unwanted = new StringBuffer();
		StringBuffer wanted = new StringBuffer();

		// Every character from a '<' through the next '>' is skipped, so "<b>Hi</b> all" gives "Hi
		// all". A '<' with no later '>' is dropped on its own, and the text after it is kept,
		// because iLen is then not moved past it.
		for (int iLen = 0; iLen < str.length(); iLen++) {
			char iTemp = str.charAt(iLen);

			if (iTemp == '<') {
				unwanted.append(iTemp);
				for (int iLen1 = iLen + 1; iLen1 < str.length(); iLen1++) {
					char ret1 = str.charAt(iLen1);
					unwanted.append(ret1);
					if (ret1 == '>') {
						iLen = iLen1;
						break;
					}
				}
			} else {
				wanted.append(iTemp);
			}
		}
		return wanted.toString();
	}

	@Override
	protected void onBackButtonPressed(View v) {
		new BackButtonListener().finish((ApplicationController) getApplication(), this, strGUID);		
	}

	@Override
	protected void onForwardButtonPressed(View v) {
	}
}
