/*
 * Runs counselor searches and lists their results: by the number typed in the search box, by the
 * device's last known location, or by the country, state, zip and high school passed in the
 * intent. Each search disables the list, shows the progress bar and starts a RetreiveCounselorTask
 * with this activity as its listener. onCounselorsRetreived stores the results in
 * CounselorListHolder, refreshes the adapter and, for a single hit, opens its details at once.
 * Every task started is kept in runningTasks and cancelled in onDestroy. Item clicks pass only the
 * counselor's GUID to CounselorDetails, which finds it again through the holder's search results.
 */
package com.talredex.Straxis.Admissions.Counselor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.Admissions.Counselor.CounselorListHolder;
import com.talredex.Straxis.Admissions.Counselor.Model.Counselor;
import com.talredex.Straxis.Admissions.Counselor.OnCounselorRetreivedListener;
import com.talredex.Straxis.Admissions.Counselor.RetreiveCounselorTask;
import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

/**
 * Counselor search activity .
 * You can search either by GPS via search by location and refine the search.
 *
 */
public class CounselorSearchList extends BaseFrameActivity implements 
					AdapterView.OnItemClickListener, View.OnClickListener, OnCounselorRetreivedListener
{
	
	private EditText searchtext;
	/**
	 * The adapter reads this field on every call, so replacing it before notifyDataSetChanged is
	 * what changes what the list shows.
	 */
	private ArrayList<Counselor> counselorSearchList;
	private CounselorAdapter counselorAdapter;
	/**
	 * Taken from the intent and compared against the box text; a text-box search runs only when
	 * the two differ.
	 */
	private String previousSearchQuery = null;
	private RetreiveCounselorTask retreiveTask;
	/**
	 * Tasks are added when started and are only cancelled here in onDestroy, so any search still
	 * running when the screen closes is stopped.
	 */
	private ArrayList<RetreiveCounselorTask> runningTasks = new ArrayList<RetreiveCounselorTask>();
	/**
	 * Saved when an item is opened and restored by setList, so the scroll position survives
	 * rebuilding the list.
	 */
	protected Parcelable listState;
	
    private ListView listView;	
	
	private static final String TAG = "CounselorSearchListActivity";
	private static final int DIALOG_NO_NET = 0;
	private ImageLoader imageLoader;
	private boolean advancedSearch;
	private String zipCode;
	private String state;
	private String country;
	private String highschool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.admissions_counselor_counselorsearchlist_main);	
		setActivityTitle(R.string.findcounselorheading);
        findViewById(R.id.searchGps).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);

        listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (bb.hasFocus()) {
                        bb.onFocusChanged(true);
                    }
                } else {
                    bb.refreshView();
                }
            }
        });
        
		ImageView searchicon = (ImageView) findViewById(R.id.searchicon);
		searchicon.setOnClickListener(this);

		searchtext = (EditText) findViewById(R.id.searchtext);
		searchtext.setOnEditorActionListener(searchEditorActionListener);
		searchtext.setOnClickListener(this);
		
		findViewById(R.id.refineButton).setOnClickListener(this);
		imageLoader = new ImageLoader(this);
		
		Bundle extra = getIntent().getExtras();
		previousSearchQuery = extra.getString("searchQuery");
		searchtext.setText(previousSearchQuery);
		advancedSearch = extra.getBoolean("advancedSearch", false);
		
		// An advanced search starts before setList, so the list first shows the holder's current
		// results and is replaced when the callback arrives.
		if(advancedSearch) {
			state = extra.getString("state");
			zipCode = extra.getString("zipCode");
			country = extra.getString("country");
			highschool = extra.getString("highschool");
			performSearch(country, state, zipCode, highschool);
		}
		
		setList();
		// The search box takes numbers only; tapping the box applies this input type again.
		searchtext.setInputType(InputType.TYPE_CLASS_NUMBER);
		searchtext.setCursorVisible(true);	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(RetreiveCounselorTask task : runningTasks) {
			task.cancel(true);
		}
	}
	
	@Override
	protected void onForwardButtonPressed(View v)
	{
		
	}

	/**
	 * Only DIALOG_NO_NET builds a dialog; any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id) {
		case DIALOG_NO_NET:
			builder.setMessage(getString(R.string.noNetworkErrorMessage))
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	private void processGPSClick() {
		Location lastKnownLocation = Utils.getLastKnownLocation(getApplicationContext());
		
		// A coordinate of exactly zero on either axis counts as no fix, as does a missing
		// location.
		if (lastKnownLocation == null
				|| lastKnownLocation.getLongitude() == 0
				|| lastKnownLocation.getLatitude() == 0) {
			Dialog alert = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon).setTitle("Location Unavailable")
					.setMessage(getString(R.string.gps_message))
					.setPositiveButton("Close", null).create();
			alert.show();
		} else {
			try {
				// The list stays disabled while the task runs, so a click cannot index a list that
				// is about to change; onCounselorsRetreived re-enables it when the task returns.
				listView.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
				// The box is cleared because a location search does not use its text.
				searchtext.setText("");
				// The coordinates go to the task as decimal strings, e.g. -73.5 becomes "-73.5".
				String direction_lng = "" + lastKnownLocation.getLongitude();
				String direction_lat = "" + lastKnownLocation.getLatitude();
	
				retreiveTask = new RetreiveCounselorTask(
						this, this);
				runningTasks.add(retreiveTask);
				retreiveTask.setLatitude(direction_lat);
				retreiveTask.setLongitude(direction_lng);
				retreiveTask.execute();
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setList() {
		// Shows whatever the holder currently keeps as search results, which is also where
		// CounselorDetails looks up a clicked GUID.
		counselorSearchList = CounselorListHolder.getInstance().getSearchResults();	
		Log.d(TAG,"Size of Searched List"+counselorSearchList.size());
		counselorAdapter = new CounselorAdapter();
		listView.setAdapter(counselorAdapter);
		Utils.enableFocusToList(this,listView);
		listView.setVisibility(View.VISIBLE);
		if(listState != null)
			listView.onRestoreInstanceState(listState);
	}
	
    protected void performSearch()	{
		// Pressing search with the text unchanged does nothing, e.g. for a query of "12345" passed
		// in the intent and left unedited, no task starts.
		if(!previousSearchQuery.equals(searchtext.getText().toString())) {
			listView.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
			String searchString = searchtext.getText().toString();
			retreiveTask = new RetreiveCounselorTask(
					this, this);
			runningTasks.add(retreiveTask);
			retreiveTask.setZip(searchString);
			retreiveTask.execute();
		}
	}
    
    /**
     * The four values go to the task exactly as received from the intent, including any that were
     * missing there and so are null.
     */
    protected void performSearch(String country, String state, String zipCode, String highschool)	{
			listView.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
			retreiveTask = new RetreiveCounselorTask(this, this);
			runningTasks.add(retreiveTask);
			retreiveTask.setCountry(country);
			retreiveTask.setState(state);
			retreiveTask.setZip(zipCode);
			retreiveTask.setHighSchool(highschool);
			retreiveTask.execute();
	}
    
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Stores the list position so it can be restored when the list is set up again.
		listState = listView.onSaveInstanceState();
		Intent intent = new Intent(this, CounselorDetails.class);
		// The position indexes the same list the adapter draws, so the row tapped and the GUID
		// sent match.
		String guid = counselorSearchList.get(position).getIServGUID();
		intent.putExtra("counselorGuid", guid);
		startActivityForResult(intent, 0);
	}
	
	private TextView.OnEditorActionListener searchEditorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId,	KeyEvent event)	{
			boolean handled = false;
			// Only the keyboard's search action is handled; any other action returns false so the
			// default handling still applies.
			if(actionId == EditorInfo.IME_ACTION_SEARCH) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
				performSearch();
				handled = true;
			}
			return handled;
		}
	};
	
	public void onClick(View v)	{
		if(v.getId() == R.id.searchGps)	{
			processGPSClick();
		} else if(v.getId() == R.id.searchicon)	{
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
			performSearch();
		} else if (v.getId() == R.id.searchtext)	{
			searchtext.setInputType(InputType.TYPE_CLASS_NUMBER);
			searchtext.setCursorVisible(true);
		} else if(v.getId() == R.id.refineButton) {
			Intent refineIntent = new Intent(this, RefineSearch.class);
			// The refine screen receives this activity's tag and the current box text as its
			// starting zip code.
			refineIntent.putExtra("calledfrom", TAG);
			refineIntent.putExtra("zipcode", searchtext.getText().toString());
			startActivityForResult(refineIntent, 100);
		} 
	}

	@Override
	public void onCounselorsRetreived(ArrayList<Counselor> counselors, int statusCode) {
		progressBar.setVisibility(View.GONE);
		// A status of -1 means a network failure: the no-network dialog is shown, the list is enabled
		// again, and the cached results stay as they were.
		if(statusCode != -1) {
			// The field is replaced before notifyDataSetChanged so the adapter counts and draws
			// the new results.
			counselorSearchList = counselors;	
			CounselorListHolder.getInstance().setSearchResults(counselorSearchList);
			// Zero results only show a toast; exactly one opens its details straight away, while
			// the list behind it is still refreshed.
			if(counselorSearchList.size() <= 0) {
				/*If there are no counselor results in the search.*/
				Toast.makeText(this, "No counselors found", Toast.LENGTH_LONG).show();
			}else if(counselorSearchList.size() == 1) {
				Intent intent = new Intent(this, CounselorDetails.class);
				// The details screen can find this GUID because the results were just stored in
				// the holder as search results.
				String guid = counselorSearchList.get(0).getIServGUID();
				intent.putExtra("counselorGuid", guid);
				startActivityForResult(intent, 0);
			}
			listView.setEnabled(true);
			counselorAdapter.notifyDataSetChanged();
		} else {
			listView.setEnabled(true);
			showDialog(DIALOG_NO_NET);
		}
		
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
		
	}
	
	/**
	 * Reads the activity's current result list on each call rather than keeping its own copy, and
	 * uses the position as the item id.
	 */
	private class CounselorAdapter extends BaseAdapter {
		public Object getItem(int position)	{
			return counselorSearchList.get(position);
		}

		public long getItemId(int position)	{
			return position;
		}

		public int getCount() {
			return counselorSearchList.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused as is; only its text, tag and image are reset for the new
			// position.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.admissions_counselor_counselorsearchlist_row, null);
			}

			Counselor counselor = counselorSearchList.get(position);
			TextView tvCounselorName = (TextView) row.findViewById(R.id.counselorName);
			tvCounselorName.setText(counselor.getFullName());

			TextView tvCounselorTitle = (TextView) row.findViewById(R.id.counselorTitle);
			tvCounselorTitle.setText(counselor.getTitle());

			TextView tvCounselorRegion = (TextView) row.findViewById(R.id.textView1);
			tvCounselorRegion.setText(counselor.getSubTitle());

			ImageView imgCounselor = (ImageView) row.findViewById(R.id.counselorPhoto);

			String url = counselor.getImgProfile();
			// The image view is tagged with the URL passed to displayImage for the same view.
			imgCounselor.setTag(url);
			imageLoader.displayImage(url, CounselorSearchList.this,
					imgCounselor, counselorSize);
			return row;
		}
	}
	
	
	/**
	 * Sizes the row photos by screen class: 98x75 when high resolution, 49x38 when low, 65x50
	 * otherwise; the high flag is checked first, and the aspect ratio is not fixed.
	 */
	private ImageLoader.ImageConfig counselorSize = new ImageLoader.ImageConfig() {
		public boolean isFixAspect()
		{
			return false;
		}

		public int getWidth() {
			return ApplicationController.isHighResolution ? 98
					: ApplicationController.isLowResolution ? 49 : 65;
		}

		public int getHeight() {
			return ApplicationController.isHighResolution ? 75
					: ApplicationController.isLowResolution ? 38 : 50;
		}
	};

	
}
