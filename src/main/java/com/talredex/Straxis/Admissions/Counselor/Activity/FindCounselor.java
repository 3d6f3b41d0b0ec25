/*
 * Shows a grid of counselors loaded from a feed when the screen opens, and lets the user search
 * them by a number typed into the search bar or by the device's location. Each lookup runs on a
 * new RetreiveCounselorTask, and its result comes back through onCounselorsRetreived. The
 * isSearchMode flag, set before any search task starts, decides whether a returned list fills the
 * grid or is handled as search results. Results are turned into handler messages that fill the
 * grid, open a details or search-list screen, or show a toast. LocationAcquirer callbacks either
 * start a coordinate search or show a dialog, and every task started is kept so onDestroy can
 * cancel it.
 */
package com.talredex.Straxis.Admissions.Counselor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.talredex.Straxis.Admissions.Counselor.CounselorListAdapter;
import com.talredex.Straxis.Admissions.Counselor.CounselorListHolder;
import com.talredex.Straxis.Admissions.Counselor.Model.Counselor;
import com.talredex.Straxis.Admissions.Counselor.OnCounselorRetreivedListener;
import com.talredex.Straxis.Admissions.Counselor.RetreiveCounselorTask;
import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.LocationAcquirer.LocationAcquirer;
import com.talredex.Straxis.LocationAcquirer.LocationDialogListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

public class FindCounselor extends BaseFrameActivity implements LocationDialogListener, OnCounselorRetreivedListener{
    protected static final String TAG = "FindCounselor";
    private GridView gridview;
    private ImageLoader imageLoader;
    private ArrayList<Counselor> counselors;
    private ArrayList<Counselor> searchResult;
    /**
     * Codes the handler switches on: the first two follow the initial feed load, the last two
     * follow a zip or location search.
     */
    private static final int MESSAGE_GOOD_DATA = 1, MESSAGE_NO_DATA = 2;
    private static final int MESSAGE_GOOD_SEARCH = 3 , MESSAGE_EMPTY_SEARCH = 4;
    /**
     * Dialog ids passed to showDialog and built in onCreateDialog.
     */
    protected static final int DIALOG_NO_LOCATION = 2;
    private static final int DIALOG_NO_NET = 3;
    /**
     * False only for the first load; once a search starts, nothing sets it back, so every later
     * result is handled as a search result.
     */
    private boolean isSearchMode;
    private EditText searchtext;
    private ImageView searchicon;
    private View searchBarLayout;
    private static final int REQUEST_REFINE_SEARCH = 100;
    private static final int LOCATION_SETTINGS = 999;
    private RetreiveCounselorTask retreiveTask;
    /**
     * Holds every task this activity starts, so onDestroy can cancel each one even after
     * retreiveTask has been pointed at a newer task.
     */
    private ArrayList<RetreiveCounselorTask> runningTasks = new ArrayList<RetreiveCounselorTask>();
    /**
     * Kept as strings because the task setters take strings; filled in onSuccess.
     */
    private String direction_lng;    // location information
    private String direction_lat;
    private LocationAcquirer locationAcquirer;
    /**
     * The GPS button only asks for a location; the search itself starts later in onSuccess, or a
     * dialog appears through onError or onLocationNotAllowed.
     */
    private View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            locationAcquirer.getLocation(true);
        }
    };

    /**
     * The position indexes counselors, the same list the grid adapter is built from in
     * MESSAGE_GOOD_DATA, so a tapped cell maps to its counselor's GUID.
     */
    private OnItemClickListener gridListener = new OnItemClickListener(){
        public void onItemClick(AdapterView<?> parent, View v, int position, long id){
            Intent intent = new Intent(FindCounselor.this, CounselorDetails.class);
            String guid = counselors.get(position).getIServGUID();
            intent.putExtra("counselorGuid", guid);
            intent.putExtra("fromGrid", true);
            startActivityForResult(intent, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.admissions_counselor_findcounselor_main);
        setActivityTitle(R.string.findcounselorheading);
        
        imageLoader = new ImageLoader(this);
        gridview = (GridView) findViewById(R.id.grid);
        searchtext = (EditText) findViewById(R.id.searchtext);
	    
		searchicon = (ImageView)findViewById(R.id.searchicon);
		// Opens RefineSearch under request code REQUEST_REFINE_SEARCH, with a calledfrom extra
		// naming this screen.
		findViewById(R.id.advancedButton).setOnClickListener(new OnClickListener(){
	  		   public void onClick(View v) {
	  			   Intent i = new Intent(FindCounselor.this, com.talredex.Straxis.Admissions.Counselor.Activity.RefineSearch.class);
	  			   i.putExtra("calledfrom", "FindCounselor");
	  			   startActivityForResult(i, REQUEST_REFINE_SEARCH);
	  		     }
	  		    });
		
        // With isSearchMode false, the result of this first task fills the grid instead of being
        // handled as a search.
        isSearchMode = false;
    	String strURL = Utils.buildFeedUrl(this, R.string.counselorFeed);
    	retreiveTask = new RetreiveCounselorTask(this, this);
    	runningTasks.add(retreiveTask);
    	retreiveTask.setStrURL(strURL);
    	retreiveTask.execute();
    	
    	//Search Counselor by user's location
        locationAcquirer = new LocationAcquirer(this, this);
        findViewById(R.id.searchGps).setOnClickListener(searchListener);
        
        // Both the keyboard's search action and the search icon call performSearch; returning true
        // marks the search action as handled.
        searchtext.setOnEditorActionListener(new OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    performSearch();                    
                    return true;
                }
                return false;
            }
        });
		searchicon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
                performSearch();
			}
		});
		// Numeric input with a search action key, so the text sent to setZip holds digits.
		searchtext.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchtext.setCursorVisible(true);
        searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBarLayout = findViewById(R.id.searchbar);
        // Stays hidden until the first good load decides from isSearchBarOn; GONE under
        // accessibility also removes the space it takes.
        searchBarLayout.setVisibility(View.INVISIBLE);
        if (((ApplicationController)getApplicationContext()).isAccessibilityEnabled())
        {
        	searchBarLayout.setVisibility(View.GONE);
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id){
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        switch (id) {
            case DIALOG_NO_LOCATION:
                builder.setIcon(R.drawable.icon).setTitle("Location Unavailable")
                .setMessage(getString(R.string.gps_message))
                .setPositiveButton("Settings", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Sends the user to the system location settings under request code
                        // LOCATION_SETTINGS.
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),LOCATION_SETTINGS);
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.dismiss();
	                }
	            });
	            dialog = builder.create();
                break;
            case DIALOG_NO_NET:
                builder.setMessage(getString(R.string.noNetworkErrorMessage))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton){
                            // A failed feed leaves nothing to show, so Ok closes the whole screen.
                            FindCounselor.this.finish();
                        }
                    });
	            dialog = builder.create();
                break;
	        }
        return dialog;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// cancel(true) asks each task to stop, interrupting it if it is already running.
    	for (RetreiveCounselorTask task : runningTasks) {
    		task.cancel(true);
    	}
    	imageLoader.clearCache();
    }
    
    protected void onPause() {
        super.onPause();
    }
    
    @Override
   protected void onResume() {
     super.onResume();  // Always call the superclass method first
   } 
    
    /**
     * Starts a new task for each search, since a task object can only be executed once; the field
     * then holds the newest task, and every task started is kept in runningTasks for onDestroy to cancel.
     */
    private void performSearch() {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);
        String searchString = searchtext.getText().toString();
        isSearchMode = true;
        // Shown here and hidden again when onCounselorsRetreived runs.
        progressBar.setVisibility(View.VISIBLE);
        retreiveTask = new RetreiveCounselorTask(this , this);
        runningTasks.add(retreiveTask);
        retreiveTask.setZip(searchString);
        retreiveTask.execute();
    }

    /**
     * Messages are handled on the thread that created the activity, so the UI updates below happen
     * there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_GOOD_DATA:
                    gridview.setVisibility(View.VISIBLE);
                    // Rebuilt on each good load from the counselors field that gridListener also
                    // reads.
                    gridview.setAdapter(new CounselorListAdapter(FindCounselor.this, counselors, imageLoader));
                    gridview.setOnFocusChangeListener(new OnFocusChangeListener() {
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                bb.refreshView();
                            }
                        }
                    });
                    gridview.setOnItemClickListener(gridListener);

                    // The bar becomes visible only when the current task reports isSearchBarOn and
                    // accessibility is off; otherwise it is GONE.
                    if (retreiveTask.isSearchBarOn()){
                    	if (!((ApplicationController)getApplicationContext()).isAccessibilityEnabled()){
	                        searchBarLayout.setVisibility(View.VISIBLE);
                    	}
                    	else
                    	{
                    		searchBarLayout.setVisibility(View.GONE);
                    	}
                    }
                    else
                    {
                    	searchBarLayout.setVisibility(View.GONE);
                    }
                    break;
            case MESSAGE_NO_DATA:
                    Toast.makeText(FindCounselor.this,"No counselors found",Toast.LENGTH_LONG).show();
            	break;

            case MESSAGE_GOOD_SEARCH:

                // More than one match opens the list screen with the typed text, e.g. 3 results
                // lead to CounselorSearchList, while exactly one opens its details directly; zero
                // never gets here because an empty result sends MESSAGE_EMPTY_SEARCH.
                if(searchResult.size() > 1){
                    Intent intent = new Intent(FindCounselor.this, CounselorSearchList.class);
                    intent.putExtra("searchQuery", searchtext.getText().toString() );
                    startActivityForResult(intent, 0);
                    break;
                }
                else {
                    Intent intent = new Intent(FindCounselor.this, CounselorDetails.class);
                    String guid = searchResult.get(0).getIServGUID();
                    intent.putExtra("counselorGuid",guid);
                    startActivityForResult(intent, 0);
                    break;
                }
            case MESSAGE_EMPTY_SEARCH:
                Toast.makeText(FindCounselor.this,"No counselors found",Toast.LENGTH_LONG).show();
                break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCounselorsRetreived(ArrayList<Counselor> counselors, int statusCode) {
        progressBar.setVisibility(View.GONE);
        if(statusCode != -1){
            if(!isSearchMode){
                // The list is kept in the CounselorListHolder singleton as well as in the field
                // the grid reads.
                CounselorListHolder.getInstance().setCounselors(counselors);
                this.counselors = counselors;
                if(counselors.size() > 0){
                    handler.sendEmptyMessage(MESSAGE_GOOD_DATA);
                } else {
                    handler.sendEmptyMessage(MESSAGE_NO_DATA);
                }
            } else {
                // Search results go to their own slot in the holder, leaving the grid's list
                // unchanged.
                CounselorListHolder.getInstance().setSearchResults(counselors);
                searchResult = counselors;
                if(searchResult.size() > 0){
                    handler.sendEmptyMessage(MESSAGE_GOOD_SEARCH);
                } else {
                    handler.sendEmptyMessage(MESSAGE_EMPTY_SEARCH);
                }
            }
        } else {
        	showDialog(DIALOG_NO_NET);
        }
    }
    
	/**
	 * Cancelling the location request needs no action here.
	 */
	public void onCancel() {
	
	}
	/**
	 * Offers a button to the location settings through DIALOG_NO_LOCATION.
	 */
	public void onError() {
	       showDialog(DIALOG_NO_LOCATION);
	}
	public void onLocationNotAllowed() {
        // Built and shown directly instead of through showDialog, and it offers only Close, with
        // no link to the settings.
        AlertDialog alert = new AlertDialog.Builder(FindCounselor.this).setIcon(R.drawable.icon).setTitle("Location Unavailable")
            .setMessage(getString(R.string.gps_message))
            .setPositiveButton("Close", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                }
            }).create();
        alert.show();
		
	}
	public void onSuccess(final Location location) {
	    // Switches to the main thread whichever thread delivers the location, since the body
	    // touches the progress bar.
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            try {
	            	// String concatenation turns the double into decimal text, e.g. -122.08
	            	// becomes "-122.08".
	            	direction_lng = "" + location.getLongitude();
	            	direction_lat = "" + location.getLatitude();
                    isSearchMode = true;
                    progressBar.setVisibility(View.VISIBLE);
                    retreiveTask = new RetreiveCounselorTask(FindCounselor.this , FindCounselor.this);
                    runningTasks.add(retreiveTask);
                    retreiveTask.setLatitude(direction_lat);
                    retreiveTask.setLongitude(direction_lng);
                    retreiveTask.execute();
	            } catch(Exception e) {
	                e.printStackTrace();
	            }       
	        }
	    });
	}

    @Override
    protected void onBackButtonPressed(View v) {
        // The base frame's back button closes this screen.
        finish();
    }

    @Override
    protected void onForwardButtonPressed(View v) {

    }

}
