/*
 * Shows the events of one day, stepping a day at a time, using the same month feed as the month
 * view. onCreate reads the extras and the accessibility flag and builds the views. Every onResume
 * then calls retreiveFeed, which downloads the month feed only when currentDate lies outside the
 * month in strMonthDate, and otherwise calls onFeedRetrevied directly. With status 200,
 * onFeedRetrevied asks RetrieveEvent for currentDate's events with that day's count and records
 * the month. Results arrive through onDataRetreived, onError or onFeedEmpty, which re-enable the
 * arrows and redraw the day and date headers.
 */
package com.talredex.Straxis.Calendar.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Calendar.Adapter.EventAdapter;
import com.talredex.Straxis.Calendar.CalendarFeedRetreivedListener;
import com.talredex.Straxis.Calendar.Model.Category;
import com.talredex.Straxis.Calendar.Model.DayEventCount;
import com.talredex.Straxis.Calendar.Model.Event;
import com.talredex.Straxis.Calendar.Model.EventMetadata;
import com.talredex.Straxis.Calendar.Parser.CalendarMonthParser;
import com.talredex.Straxis.Calendar.Tasks.RetrieveEvent;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CalendarTodayView extends BaseFrameActivity implements CalendarFeedRetreivedListener, OnFeedRetreivedListener{
	private static final String TAG = "CalendarTodayView";
	private ListView list;
	private Date currentDate;
	private TextView txtDate;
	private TextView txtDay;
	private int moduleID;
	private String title;
	private RetrieveEvent eventRetreiveTask;
	private EventAdapter adapter;
	private DownloadOrRetreiveTask downloadTask;
	private CalendarMonthParser parser;
	private ImageView imgEventSwitcherLeft;
	private ImageView imgEventSwitcherRight;
	protected Parcelable listState;
	private String param;
	private EventMetadata metadata;
	/**
	 * Read in onCreate before initUIElements, which hides the tab row when it is true.
	 */
	private boolean isAccessibilityEnabled = false;
	private String categoryId;
	/**
	 * Categories from the last result, passed on by the forward button.
	 */
	private ArrayList<Category> categories = new ArrayList<Category>();
	SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM yyy", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.lazyevents_todaycalendarevents_main);
		// Must run before initUIElements, which reads the flag.
		isAccessibilityEnabled =  ((ApplicationController) getApplicationContext()).isAccessibilityEnabled();
		getExtrasFromIntent();
		// No download starts here. onResume, which follows onCreate, starts it.
		initUIElements();

	}

	private void getExtrasFromIntent() {
		moduleID = getIntent().getIntExtra("ModuleID", 3);
		title = getIntent().getStringExtra("Title");
		param = getIntent().getStringExtra("Param");
		categoryId = getIntent().getStringExtra("categoryId");
	}

	private void initUIElements() {
		list = (ListView)findViewById(R.id.list);
		list.setVisibility(View.INVISIBLE);
		txtDay = (TextView) inflatedView.findViewById(R.id.calendar_day);
		txtDate = (TextView) inflatedView.findViewById(R.id.calendar_date);
		imgEventSwitcherLeft = (ImageView) inflatedView.findViewById(R.id.leftsmallarrow);
		imgEventSwitcherLeft.setOnClickListener(eventsPreviousListener);
		imgEventSwitcherRight = (ImageView) inflatedView.findViewById(R.id.rightsmallarrow);
		imgEventSwitcherRight.setOnClickListener(eventsNextListner);
		// The screen opens on the current date with its time of day, and the arrows keep that time
		// while changing the day.
		currentDate = new Date();
		txtDay.setText(getDayOfWeek(currentDate));
		txtDate.setText(getDateFormatted(currentDate));
		eventRetreiveTask = new RetrieveEvent(CalendarTodayView.this, Integer.toString(moduleID), categoryId);

		setActivityTitle(title);
		findViewById(R.id.listEvents).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CalendarTodayView.this, CalendarList.class);
				intent.putExtra("ModuleID", moduleID);
				intent.putExtra("Title", title);
				intent.putExtra("Param", param);
				intent.putExtra("categoryId", categoryId);
				startActivity(intent);
				// Each tab starts the other view with the same extras and finishes this one, so
				// tabs replace each other rather than stacking.
				finish();
			}
		});
		findViewById(R.id.monthEvents).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CalendarTodayView.this, CalendarMonthView.class);
				intent.putExtra("ModuleID", moduleID);
				intent.putExtra("Title", title);
				intent.putExtra("Param", param);
				intent.putExtra("categoryId", categoryId);
				startActivity(intent);
				finish();

			}
		});
		findViewById(R.id.todayEvents).setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_tab_selected));
		if(isAccessibilityEnabled){
			// With accessibility on, the tab row is removed from the layout, so neither the list
			// view nor the month view can be opened from here.
			findViewById(R.id.tabs).setVisibility(View.GONE);
		}
		setTitle(R.string.events);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including returns from CalendarDetails and
		// CalendarCategories, so the day list is requested again. The month download is skipped
		// when the month has not changed.
		progressBar.setVisibility(View.VISIBLE);
		retreiveFeed();

	}

	SimpleDateFormat retreiveFormatter = new SimpleDateFormat("yyyyMM", Locale.US);
	SimpleDateFormat retreiveDayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
	/**
	 * yyyyMM of the month whose feed the parser holds. It is null until the first status-200
	 * result, and only onFeedRetrevied sets it.
	 */
	private String strMonthDate;
	// The month feed already downloaded is reused while the date stays in the same month
	private void retreiveFeed(){
		// For example, stepping from the 14th to the 15th keeps the same yyyyMM, so the call goes
		// straight to onFeedRetrevied and reuses the parsed feed without a download.
		if(strMonthDate !=null && strMonthDate.equals(retreiveFormatter.format(currentDate))) {
			onFeedRetrevied(HttpStatus.SC_OK);
		} else {
			// A new month gets a fresh parser, which replaces the previous one.
			parser = new CalendarMonthParser();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("mid", "" + moduleID));
			nvps.add(new BasicNameValuePair("ym", retreiveFormatter.format(currentDate)));
			if (categoryId != null) {
				nvps.add(new BasicNameValuePair("categoryId", categoryId));
			}
			downloadTask = new DownloadOrRetreiveTask(CalendarTodayView.this,
					"CALENDARMONTH_" + moduleID, null, Utils.buildFeedUrl(this, R.string.calendarMonthFeed, nvps),
					parser, true, CalendarTodayView.this);
			downloadTask.execute();
		}
	}
	@SuppressLint("SimpleDateFormat")
	private String getDayOfWeek (Date date) {
		final String strDateFormat = "EEEE";
		// Default-locale formatting, where "EEEE" gives the full weekday name.
		SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
		return sdf.format(date);
	}
	@SuppressLint("SimpleDateFormat")
	private String getDateFormatted (Date date) {
		final String strDateFormat = "MMM dd yyyy";
		// "MMM dd yyyy" gives the short month name, a two-digit day and the full year.
		SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
		return sdf.format(date);
	}

	@Override
	public void onDataRetreived(EventMetadata metadata, List<Event> events, ArrayList<Category> categories) {
		this.metadata=metadata;
		this.categories = categories;
		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);
		adapter = new EventAdapter(CalendarTodayView.this, events, new Date(), metadata.isShowTime(),false);
		list.setAdapter(adapter);
		if (listState != null) {
			// Restores the scroll position saved when an event was opened, because onResume
			// reloads the list after returning.
			list.onRestoreInstanceState(listState);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				Event event = (Event) adapter.getItem(position);
				Intent intent = new Intent(CalendarTodayView.this,
						CalendarDetails.class);
				intent.putExtra("Des", event.getDescription());
				intent.putExtra("Title", event.getTitle());
				SimpleDateFormat sdf = new SimpleDateFormat(
						"MMM dd yyyy");

				intent.putExtra("EventDate",

				sdf.format(event.getDate()));

				SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE");

				intent.putExtra("EventDay", sdf1.format(event.getDate()));
				intent.putExtra("EventLocation", event.getLocation());
				intent.putExtra("Link", event.getUrl());
				intent.putExtra("EventTime", event.getEventTime());
				startActivityForResult(intent, 0);
				listState = list.onSaveInstanceState();
			}
		});
		list.setVisibility(View.VISIBLE);
		Utils.enableFocusToList(CalendarTodayView.this, list);
		progressBar.setVisibility(View.GONE);
		// The headers change only when a result arrives, so during a download they still show the
		// previous day.
		txtDay.setText(getDayOfWeek(currentDate));
		txtDate.setText(getDateFormatted(currentDate));
		// The button is shown only with two or more categories and no category filter, the same
		// rule as in the month view.
		if(categories!=null && !categories.isEmpty() && categories.size() > 1 && categoryId == null){
			forwardButton.setVisibility(View.VISIBLE);
			forwardTextView.setText(R.string.categories);
			forwardTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onError(String errorMsg) {
		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);
		// A failure still moves the headers to currentDate, so they match the day the arrows now
		// point at.
		txtDay.setText(getDayOfWeek(currentDate));
		txtDate.setText(getDateFormatted(currentDate));
		list.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onFeedEmpty() {
		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);
		txtDay.setText(getDayOfWeek(currentDate));
		txtDate.setText(getDateFormatted(currentDate));
		list.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.GONE);
		Toast.makeText(this, "No Events to Display", Toast.LENGTH_SHORT).show();
	}

	private View.OnClickListener eventsPreviousListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			imgEventSwitcherLeft.setEnabled(false);
			imgEventSwitcherRight.setEnabled(false);
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(currentDate);
			// Calendar.add carries across month and year ends. Stepping back from the 1st gives
			// the last day of the previous month, whose new yyyyMM makes retreiveFeed download
			// that month.
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			currentDate = calendar.getTime();
			// Each arrow stays disabled and the progress bar stays visible until onDataRetreived,
			// onError or onFeedEmpty.
			progressBar.setVisibility(View.VISIBLE);
			retreiveFeed();
		}
	};

	private View.OnClickListener eventsNextListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			imgEventSwitcherLeft.setEnabled(false);
			imgEventSwitcherRight.setEnabled(false);
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(currentDate);
			// One day after the last day of a month is the 1st of the next month, so the next call
			// to retreiveFeed downloads.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			currentDate = calendar.getTime();
			progressBar.setVisibility(View.VISIBLE);
			retreiveFeed();
		}
	};

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
		Intent intent = new Intent(this, CalendarCategories.class);
		intent.putExtra("ModuleID", moduleID);
		intent.putExtra("Title", title);
		intent.putExtra("Param", param);
		// The "incomingActivity" value is "Today" here and "Month" in the month view.
		intent.putExtra("incomingActivity", "Today");
		intent.putParcelableArrayListExtra("categories", categories);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onFeedRetrevied(int statusCode) {
		if (statusCode == HttpStatus.SC_OK){
			eventRetreiveTask.retreiveEventsAsync(currentDate, CalendarTodayView.this,
					getEventCount(currentDate));
			// The month is recorded only after a success, so after a failed download the next call
			// for that month downloads again instead of reusing the parser.
			strMonthDate = retreiveFormatter.format(currentDate);
		}
		else {
			// Non-200 statuses reuse onError, which re-enables the arrows, hides the list and
			// redraws the headers.
			onError(Integer.toString(statusCode));
		}
	}
	
	// Event count for the given day from the month feed, or -1 if the day is not listed
	private int getEventCount(Date requiredDate){
		List<DayEventCount> dayEventCounts = parser.getData();
		for(DayEventCount dayEventCount : dayEventCounts){
			// The feed's date is midnight and requiredDate holds a time of day: the days are
			// compared.
			if(retreiveDayFormat.format(dayEventCount.getDate()).equals(retreiveDayFormat.format(requiredDate))){
				// The first matching entry wins, so a day listed twice returns its first count.
				return dayEventCount.getCount();
			}
		}
		return -1;
	}
}
