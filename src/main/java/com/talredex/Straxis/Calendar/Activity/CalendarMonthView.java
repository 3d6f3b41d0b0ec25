/*
 * Shows one month of a calendar feed as a grid, with the event list for a single day below it.
 * onCreate reads the intent extras, builds the views and sets currentActiveDate to now, then
 * retrieveFeed downloads the month feed. When onFeedRetrevied gets status 200 it fills the grid
 * from the parser's day counts and asks RetrieveEvent for the active day's events, which come back
 * through onDataRetreived, onError or onFeedEmpty. The month arrows and the grid cells change
 * currentActiveDate and restart that chain, staying disabled until one of those callbacks turns
 * them back on. The tab and category buttons start sibling activities with the same module, title,
 * parameter and category extras.
 */
package com.talredex.Straxis.Calendar.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.Calendar.Adapter.CalendarWidgetAdapter;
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
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CalendarMonthView extends BaseFrameActivity implements
		OnFeedRetreivedListener, CalendarFeedRetreivedListener, CalendarWidgetAdapter.OnCalendarCellClicked {
	private static final String TAG = "CalendarMonthView";
	/**
	 * These formatters use Locale.US, so the "ym" request value and the day keys compared in
	 * getEventCount are ASCII digits whatever the device locale. For example, "yyyyMM" turns a
	 * date in the sixth month into the four-digit year followed by "06".
	 */
	SimpleDateFormat retreiveFormatter = new SimpleDateFormat("yyyyMM", Locale.US);
	SimpleDateFormat retreiveDayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
	/**
	 * "MMM yyy" prints the short month name and the full year, because SimpleDateFormat prints
	 * every year pattern whose length is not two unabbreviated.
	 */
	SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM yyy", Locale.US);
	private int moduleID;
	private String title;
	private Date currentActiveDate;
	private RetrieveEvent eventRetreiveTask;
	private TextView txtDate;
	private ImageView imgEventSwitcherLeft;
	private ImageView imgEventSwitcherRight;
	private DownloadOrRetreiveTask downloadTask;
	private GridView monthGrid;
	private CalendarMonthParser parser;
	private ListView list;
	private EventAdapter adapter;
	/**
	 * Scroll position of the list, saved when an event is opened and restored on the next
	 * onDataRetreived, so the list comes back where the user left it.
	 */
	protected Parcelable listState;
	private String param;
	private ArrayList<Category> categories = new ArrayList<Category>();
	/**
	 * Category filter from the intent, passed to RetrieveEvent and the month request. While it is
	 * non-null the categories button is never shown.
	 */
	private String categoryId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.lazyevents_monthcalendarevents_main);
		// Extras must be read first, because initUIElements sets the title and builds
		// RetrieveEvent from moduleID and categoryId.
		getExtrasFromIntent();
		initUIElements();
		// retrieveFeed formats currentActiveDate, so it can only run after initUIElements has set
		// it.
		retrieveFeed();
	}

	private void initUIElements() {
		list = (ListView) findViewById(R.id.list);
		// The list stays hidden until onDataRetreived has given it an adapter.
		list.setVisibility(View.INVISIBLE);
		txtDate = (TextView) findViewById(R.id.calendar_date);

		setActivityTitle(title);
		imgEventSwitcherLeft = (ImageView) inflatedView
				.findViewById(R.id.leftsmallarrow);
		imgEventSwitcherLeft.setOnClickListener(eventsPreviousListener);
		imgEventSwitcherRight = (ImageView) inflatedView
				.findViewById(R.id.rightsmallarrow);
		imgEventSwitcherRight.setOnClickListener(eventsNextListner);
		// Marks the month tab as selected. The other two tabs start their own activity and finish
		// this one, so switching views replaces this screen instead of stacking on top of it.
		findViewById(R.id.monthEvents).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.calendar_tab_selected));
		findViewById(R.id.todayEvents).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(CalendarMonthView.this,
								CalendarTodayView.class);
						intent.putExtra("ModuleID", moduleID);
						intent.putExtra("Title", title);
						intent.putExtra("Param", param);
						intent.putExtra("categoryId", categoryId);
						startActivity(intent);
						finish();
					}
				});
		findViewById(R.id.listEvents).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CalendarMonthView.this,
						CalendarList.class);
				intent.putExtra("ModuleID", moduleID);
				intent.putExtra("Title", title);
				intent.putExtra("Param", param);
				intent.putExtra("categoryId", categoryId);
				startActivity(intent);
				finish();
			}
		});
		monthGrid = (GridView) findViewById(R.id.monthGrid);
		eventRetreiveTask = new RetrieveEvent(CalendarMonthView.this,
				Integer.toString(moduleID), categoryId);
		// The view opens on the current date and time of day. The arrows later keep the day of
		// month but zero the hour, minute and second.
		currentActiveDate = new Date();
		txtDate.setText(monthYearFormat.format(currentActiveDate));
	}

	private void getExtrasFromIntent() {
		// moduleID falls back to 3 when the extra is absent. categoryId stays null when absent,
		// and null means no filter.
		moduleID = getIntent().getIntExtra("ModuleID", 3);
		title = getIntent().getStringExtra("Title");
		param = getIntent().getStringExtra("Param");
		categoryId = getIntent().getStringExtra("categoryId");
		Log.d(TAG, "Module ID: " + moduleID);
	}

	private void retrieveFeed() {
		// The progress bar shown here is hidden by onFeedRetrevied on a non-200 status, or later
		// by a day-result callback.
		progressBar.setVisibility(View.VISIBLE);
		parser = new CalendarMonthParser();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mid", "" + moduleID));
		// "ym" carries only the year and month of currentActiveDate, so every day of the same
		// month yields the same request.
		nvps.add(new BasicNameValuePair("ym", retreiveFormatter
				.format(currentActiveDate)));
		if (categoryId != null) {
			nvps.add(new BasicNameValuePair("categoryId", categoryId));
		}
		// The task gets the fresh parser, whose getData() later supplies both the grid and
		// getEventCount. Both therefore always read the month of the latest request.
		downloadTask = new DownloadOrRetreiveTask(CalendarMonthView.this,
				"CALENDARMONTH_" + moduleID, null, Utils.buildFeedUrl(this,R.string.calendarMonthFeed, nvps),
				parser, true, CalendarMonthView.this);
		downloadTask.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(downloadTask != null){
			// This cancels only the month download that downloadTask references, which is the most
			// recent one.
			downloadTask.cancel(true);
		}
	}
	

	/**
	 * The grid is kept disabled until onDataRetreived, onError or onFeedEmpty, so cell clicks cannot start a second day
	 * request while one is running.
	 */
	private void setMonthAdapter() {
		txtDate.setText(monthYearFormat.format(currentActiveDate));
		monthGrid.setAdapter(new CalendarWidgetAdapter(CalendarMonthView.this,
				currentActiveDate, parser.getData(), this));
		monthGrid.setEnabled(false);
		// The day request passes that day's count from the month feed, or -1 when the feed does
		// not list the day.
		eventRetreiveTask.retreiveEventsAsync(currentActiveDate,
				CalendarMonthView.this, getEventCount(currentActiveDate));
	}

	@Override
	public void onFeedRetrevied(int statusCode) {
		// Any status other than 200 hides the progress bar and enables the arrows again, so
		// another month can be chosen.
		if (statusCode == HttpStatus.SC_OK){
			setMonthAdapter();
		} else {
			progressBar.setVisibility(View.GONE);
			imgEventSwitcherLeft.setEnabled(true);
			imgEventSwitcherRight.setEnabled(true);
		}
	}

	private View.OnClickListener eventsPreviousListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both arrows stay disabled until a callback re-enables them, so a second click cannot
			// change the month while a download is running.
			imgEventSwitcherLeft.setEnabled(false);
			imgEventSwitcherRight.setEnabled(false);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentActiveDate);
			// Calendar.add keeps the day of month when it fits and otherwise clamps it, so the
			// 31st stepped back into a 30-day month becomes the 30th. Milliseconds are not zeroed.
			calendar.add(Calendar.MONTH, -1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			currentActiveDate = calendar.getTime();
			retrieveFeed();
		}
	};
	
	private View.OnClickListener eventsNextListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			imgEventSwitcherLeft.setEnabled(false);
			imgEventSwitcherRight.setEnabled(false);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentActiveDate);
			// The same arithmetic as the previous arrow with a step of +1: stepping the 31st
			// forward into a 30-day month gives the 30th.
			calendar.add(Calendar.MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			currentActiveDate = calendar.getTime();
			retrieveFeed();
		}
	};

	@Override
	public void onDataRetreived(EventMetadata metadata, List<Event> events, ArrayList<Category> categories) {
		// The stored list may be null. It is what onForwardButtonPressed passes to
		// CalendarCategories.
		this.categories = categories;
		adapter = new EventAdapter(CalendarMonthView.this, events,
				currentActiveDate, metadata.isShowTime(),false);
		list.setAdapter(adapter);
		if (listState != null) {
			list.onRestoreInstanceState(listState);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				Event event = (Event) adapter.getItem(position);
				Intent intent = new Intent(CalendarMonthView.this,
						CalendarDetails.class);
				intent.putExtra("Des", event.getDescription());
				intent.putExtra("Title", event.getTitle());
				// Date and weekday are formatted with the device's default locale, unlike the
				// Locale.US formatters in the fields.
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
				// The position is saved after starting the details screen and restored in the next
				// onDataRetreived.
				listState = list.onSaveInstanceState();
			}
		});
		list.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		// Re-enables the grid and arrows that setMonthAdapter, onCalendarCellClicked and the arrow
		// listeners disabled.
		monthGrid.setEnabled(true);
		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);
		// The categories button appears only when the feed returned two or more categories and no
		// category filter is active. Otherwise it keeps whatever visibility it had.
		if(categories!=null && !categories.isEmpty() && categories.size() > 1 && categoryId == null){
			forwardButton.setVisibility(View.VISIBLE);
			forwardTextView.setText(R.string.categories);
			forwardTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onError(String errorMsg) {
		// On failure the list is hidden, but the grid keeps the month's day counts and becomes
		// clickable again.
		progressBar.setVisibility(View.GONE);
		list.setVisibility(View.INVISIBLE);
		monthGrid.setEnabled(true);
		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);

	}

	@Override
	public void onFeedEmpty() {
		progressBar.setVisibility(View.GONE);
		list.setVisibility(View.INVISIBLE);
		monthGrid.setEnabled(true);
		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);	
	}

	@Override
	public void onCalendarCellClicked(Date date) {
		// The clicked day becomes currentActiveDate, so a later arrow click steps months from this
		// day, and onDataRetreived hands it to EventAdapter.
		currentActiveDate = date;
		imgEventSwitcherLeft.setEnabled(false);
		imgEventSwitcherRight.setEnabled(false);
		monthGrid.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		// No month download happens here, because the count comes from the month feed that is
		// already parsed.
		eventRetreiveTask.retreiveEventsAsync(date, CalendarMonthView.this,
				getEventCount(date));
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

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {

		// This button is made visible only by onDataRetreived. The "incomingActivity" value is
		// "Month" here and "Today" in the day view.
		Intent intent = new Intent(this, CalendarCategories.class);
		intent.putExtra("ModuleID", moduleID);
		intent.putExtra("Title", title);
		intent.putExtra("Param", param);
		intent.putExtra("incomingActivity", "Month");
		intent.putParcelableArrayListExtra("categories", categories);
		startActivityForResult(intent, 0);
	}
}
