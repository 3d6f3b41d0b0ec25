/*
 * Shows the module's events from today on, with a search box and, for module 3 outside search,
 * tabs that swap to the today and month views. RetrieveEvent loads pages asynchronously and
 * reports back through onDataRetreived, onError or onFeedEmpty. The normal listing is wrapped in
 * an endless adapter that fetches further pages as the user scrolls, while search results are
 * shown as one plain list. The isSearchMode flag is set by a search and cleared when the box
 * empties, and it stops onResume from replacing search results with the normal listing.
 */
package com.talredex.Straxis.Calendar.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.adapter.EndlessAdapter;
import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Calendar.Adapter.EventAdapter;
import com.talredex.Straxis.Calendar.CalendarFeedRetreivedListener;
import com.talredex.Straxis.Calendar.Model.Category;
import com.talredex.Straxis.Calendar.Model.Event;
import com.talredex.Straxis.Calendar.Model.EventMetadata;
import com.talredex.Straxis.Calendar.Tasks.RetrieveEvent;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarList extends BaseFrameActivity implements CalendarFeedRetreivedListener {

	private static final String TAG = "CalendarList";

	/**
	 * This is the request code used when the forward button starts CalendarCategories.
	 */
	private static final int CATEGORY_REQUEST = 999;

	private int moduleID;
	private ListView list;
	private ImageView imgCancelButton;
	private EditText searchText;
	private boolean isSearchMode;

	private EventAdapter eventAdapter;

	/**
	 * The scroll state is saved when an event is opened and restored after the next load, so
	 * returning from the details screen keeps the position.
	 */
	protected Parcelable listState;

	// Page to fetch; used for pagination
	private int currentPageCount = 1;

	RetrieveEvent eventRetreiveTask;

	private String title;
	private String param;
	private String categoryId;
	private boolean isSearchEvents = false;
	/**
	 * Each load replaces this list, and the forward button hands it to CalendarCategories.
	 */
	private ArrayList<Category> categories = new ArrayList<Category>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.lazyevents_calendarevent_main);

        // ModuleID defaults to 3, the module whose screen gets the tab bar below.
        moduleID=getIntent().getIntExtra("ModuleID", 3);

        title=getIntent().getStringExtra("Title");

        param=getIntent().getStringExtra("Param");
        categoryId=getIntent().getStringExtra("categoryId");
        isSearchEvents = getIntent().getBooleanExtra("SearchEvents", false);

		Log.d(TAG, "Module ID: " + moduleID);
		setActivityTitle(title);
		list = (ListView) findViewById(R.id.list);
		list.setVisibility(View.INVISIBLE);

		// One task is built here and shared by the initial load, search and the endless adapter's
		// page fetches. categoryId is null unless a category was chosen on the categories screen.
		eventRetreiveTask = new RetrieveEvent(this,
				Integer.toString(moduleID), categoryId);

		// Each tab opens its view with the same extras and then finishes this one, so switching
		// tabs does not stack screens.
		if (moduleID == 3 && !isSearchEvents) {
			findViewById(R.id.listEvents).setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_tab_selected));
			findViewById(R.id.todayEvents).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CalendarList.this, CalendarTodayView.class);
					intent.putExtra("ModuleID", moduleID);
					intent.putExtra("Title", title);
					intent.putExtra("Param", param);
					intent.putExtra("categoryId", categoryId);
					startActivity(intent);
					finish();
				}
			});
			
			
			findViewById(R.id.monthEvents).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CalendarList.this, CalendarMonthView.class);
					intent.putExtra("ModuleID", moduleID);
					intent.putExtra("Title", title);
					intent.putExtra("Param", param);
					intent.putExtra("categoryId", categoryId);
					startActivity(intent);
					finish();
				}
			});
			
		} else {
			findViewById(R.id.tabs).setVisibility(View.GONE);
			RelativeLayout tab_layout = (RelativeLayout) inflatedView.findViewById(R.id.tab_layout);
			ViewGroup.LayoutParams tab_params = tab_layout.getLayoutParams();
			// Without the tabs, the tab area is set to 40 density-independent units, which is 60
			// pixels at a density of 1.5.
			tab_params.height = (int) (40 * ApplicationController.density);
		}

		imgCancelButton = (ImageView) inflatedView.findViewById(R.id.delete);
		imgCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires SearchTextWatcher with an empty box. This handler then
				// resets isSearchMode itself and calls onResume to reload the normal listing.
				searchText.setText("");
				isSearchMode = false;

				InputMethodManager mgr = (InputMethodManager) CalendarList.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

				progressBar.setVisibility(View.VISIBLE);
				onResume();
			}
		});

		searchText = (EditText) inflatedView.findViewById(R.id.searchText);
		searchText.setInputType(InputType.TYPE_CLASS_TEXT);
		searchText.setCursorVisible(true);
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					handled = true;
				}
				return handled;
			}
		});
		searchText.addTextChangedListener(new SearchTextWatcher());				
		// This keeps the keyboard hidden when the screen opens, even though the search box can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		ImageView imgSearch = (ImageView) findViewById(R.id.searchicon);

		imgSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				performSearch();
			}
		});
	}

	protected void performSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

		// The flag is set before searching so that onResume, including the one after returning
		// from details, does not overwrite the results with the normal listing.
		isSearchMode = true;
		progressBar.setVisibility(View.VISIBLE);
		eventRetreiveTask.searchEvents(searchText.getText().toString(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every return to the screen, so the page at currentPageCount from today's
		// date is fetched again each time, while search results are left as they are.
		if (!isSearchMode) {
			progressBar.setVisibility(View.VISIBLE);
			eventRetreiveTask.retreiveEventsAsync(new Date(), currentPageCount, this);
		}
	}

	private class SearchTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// An emptied box hides the cancel button and returns to the normal listing. Non-empty
			// text only shows the button, and a search waits for the search action or icon.
			if (s.length() == 0) {
				imgCancelButton.setVisibility(View.GONE);				
				isSearchMode = false;
				onResume();
			} else {
				imgCancelButton.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	}

	@Override
	public void onDataRetreived(EventMetadata metadata, List<Event> events, ArrayList<Category> categories) {
		progressBar.setVisibility(View.INVISIBLE);

		this.categories = categories;

		// eventAdapter is kept in a field because item clicks and appended pages both go through
		// it, even when it is wrapped.
		eventAdapter = new EventAdapter(this, events, new Date(), metadata.isShowTime(), true);

		// Search results get no paging, while the normal listing gets the endless wrapper that
		// appends pages on scroll.
		if (isSearchMode) {
			list.setAdapter(eventAdapter);
		} else {
			EndlessCalendarListAdapter adapter = new EndlessCalendarListAdapter(eventAdapter);
			list.setAdapter(adapter);
		}

		if (listState != null) {
			list.onRestoreInstanceState(listState);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The position is looked up in the unwrapped EventAdapter, and the endless
				// wrapper's pending row comes only after the events.
				Event event = (Event) eventAdapter.getItem(position);
				Intent intent = new Intent(CalendarList.this, CalendarDetails.class);
				intent.putExtra("Des", event.getDescription());
				intent.putExtra("Title", event.getTitle());
				// The date and day are sent preformatted, as "MMM dd yyyy" and the full weekday
				// name. CalendarDetails parses the date back with the same pattern.
				SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");
				intent.putExtra("EventDate", sdf.format(event.getDate()));
				SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE");
				intent.putExtra("EventDay", sdf1.format(event.getDate()));
				intent.putExtra("EventLocation", event.getLocation());
				intent.putExtra("Link", event.getUrl());
				intent.putExtra("EventTime", event.getEventTime());
				startActivityForResult(intent, 0);
				// This is saved on each tap, so that the restore in the next onDataRetreived
				// returns to this spot.
				listState = list.onSaveInstanceState();
			}
		});

		list.setVisibility(View.VISIBLE);
		Utils.enableFocusToList(this, list);

		// The categories button appears only for an unfiltered, non-search listing with at least
		// two categories. No later load hides it again.
		if (categories != null && !categories.isEmpty() && categoryId == null && !isSearchEvents && categories.size() > 1) {
            forwardButton.setVisibility(View.VISIBLE);
            forwardTextView.setText(R.string.categories);
            forwardTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onError(String errorMsg) {
		progressBar.setVisibility(View.INVISIBLE);
		showDialog(DIALOG_NO_DATA);
	}

	@Override
	public void onFeedEmpty() {
		progressBar.setVisibility(View.GONE);
		Toast.makeText(this, "No Events to Display", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		// This retries through onResume, which reloads only when not in search mode.
		onResume();
	}

	private class EndlessCalendarListAdapter extends EndlessAdapter {
		private View pendingView;
		private List<Event> fetchedEvents;

		public EndlessCalendarListAdapter(ListAdapter wrapped) {
			super(wrapped);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			// The pending row is inflated once and reused, and its progress bar is made visible on
			// every request.
			if (pendingView == null) {
				pendingView = getLayoutInflater().inflate(R.layout.lazyevents_common_pendingrow, null);
			}

			ProgressBar progessBar = (ProgressBar) pendingView.findViewById(R.id.progressBar1);
			progessBar.setVisibility(View.VISIBLE);
			return (pendingView);
		}

		@Override
		protected boolean onException(View pendingView, Exception e) {
			return false;
		}

		@Override
		protected boolean cacheInBackground() {
			// A new list is made for each fetch and holds only the next page, which
			// appendCachedData then adds. The page requested is one past the task's own count, so
			// page 3 is asked for when the task is at page 2.
			fetchedEvents = new ArrayList<Event>();
			boolean flag = eventRetreiveTask.retreiveEvents(new Date(), eventRetreiveTask.getCurrentPageCount() + 1, fetchedEvents);

			Log.d(TAG, "Progressive Caching " + flag + " " + fetchedEvents.size());
			// EndlessAdapter keeps offering the pending row while this returns true, so a false
			// result from retreiveEvents ends the paging.
			return (flag);
		}

		@Override
		protected void appendCachedData() {
			// This runs on the UI thread after cacheInBackground, so the wrapped adapter is
			// changed only there.
			EventAdapter adapter = (EventAdapter) getWrappedAdapter();
			adapter.add(fetchedEvents);
		}

	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
        // "List" makes CalendarCategories reopen this screen with the chosen categoryId. ModuleID,
        // Title and Param carry over so that the same module loads.
        Intent intent = new Intent(this, CalendarCategories.class);
        intent.putExtra("ModuleID", moduleID);
        intent.putExtra("Title", title);
        intent.putExtra("Param", param);
        intent.putExtra("incomingActivity", "List");
        intent.putParcelableArrayListExtra("categories", categories);
        startActivityForResult(intent, CATEGORY_REQUEST);		
	}

}
