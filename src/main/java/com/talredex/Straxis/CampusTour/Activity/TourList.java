/*
 * Lists the places of one tour from the shared tour feed and opens the tour map, either for the
 * whole tour or at a chosen place. onResume either starts a download whose callback is
 * onFeedRetrevied, or calls that callback at once with SC_OK when the TourFeed singleton already
 * holds tours. On success the callback reads the tour index from the launching intent, and setData
 * binds the adapter. The map-type tab opens a quick action bar whose two items store the chosen
 * mode under "mapMode_tour" in the "u360prefs" preferences. Both map navigations pass tourIndex
 * and then finish this screen.
 */
package com.talredex.Straxis.CampusTour.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.http.HttpStatus;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.CampusTour.Model.Place;
import com.talredex.Straxis.CampusTour.Model.TourFeed;
import com.talredex.Straxis.CampusTour.Parser.TourFeedParser;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.UI.QuickAction.ActionItem;
import com.talredex.Straxis.UI.QuickAction.QuickActionBar;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

public class TourList extends ListActivity implements View.OnClickListener,OnFeedRetreivedListener{

	
	private static final String TAG = "TourListActivity";
	private ArrayList<Place> places;
	private ProgressBar progressBar;
	private com.talredex.Straxis.CampusTour.Activity.TourList.ListAdapter listAdapter;
	private ImageLoader imageLoader;
	private DownloadOrRetreiveTask downloadTask;
	
	private static final int DIALOG_NO_NET = 0;
	
	/**
	 * Both fields are assigned only in onFeedRetrevied, so until the feed arrives tourFeed is null
	 * and tourIndex is 0.
	 */
	TourFeed tourFeed;
	int tourIndex;
	
	private RelativeLayout showMapTab, gpsTab ,mapTypeTab;
	private ActionItem normalMap, satelliteMap;
	private String mapMode;
    /**
     * A new bar is built on each map-type tap, and the shared action items dismiss whichever bar
     * was built last.
     */
    protected  QuickActionBar quicAction; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		RelativeLayout parent = new RelativeLayout(this);
		LayoutInflater inflater = LayoutInflater.from(this);
  		
  		View content = inflater.inflate(R.layout.campustour_tourlist_main, null);
  		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
  		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
  		// Reserves 40 density-independent pixels at the bottom so the bottom bar does not cover
  		// the content, e.g. density 1.5 gives a 60 px margin.
  		params.bottomMargin = (int)(ApplicationController.density*40);
  		parent.addView(content, params);
  		
  		
  		/* Adding bottom bar to the parent view */
  		final BottomBar bottomBar = new BottomBar(this);
        bottomBar.setFocusable(true);
        bottomBar.setFocusableInTouchMode(false);
        // Only focus gains are forwarded to the bottom bar; focus losses are ignored.
        bottomBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					bottomBar.onFocusChanged(hasFocus);
			}
		});
  		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
  		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
  		parent.addView(bottomBar,params);
        
        
		// Must run before the findViewById calls below, which look up views inside the inflated
		// content.
		setContentView(parent);
		
		
		findViewById(R.id.leftarrow).setOnClickListener(this);
		findViewById(R.id.gps).setOnClickListener(this);
		findViewById(R.id.tab_layout3).setOnClickListener(this);
		
		progressBar = (ProgressBar)findViewById(R.id.Progress);
		
		
		//adding Gradients
		
		Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
		Utils.setTopBarStyle(this,R.id.farleftHalftone,R.id.farleftShine);
		Utils.setTopBarStyle(this,R.id.leftHalftone, R.id.leftShine);
		Utils.setTopBarStyle(this, R.id.rightHalftone, R.id.rightShine);
		Utils.setTopBarStyle(this,R.id.farrightHalftone, R.id.farrightShine);
		
		TextView tv = (TextView)findViewById(R.id.Title);
		tv.setText(getString(R.string.tour));
		setTitle(R.string.tour);
		
		
		gpsTab = (RelativeLayout) findViewById(R.id.tab_layout1);
		showMapTab = (RelativeLayout) findViewById(R.id.tab_layout3);
		mapTypeTab = (RelativeLayout) findViewById(R.id.tab_layout4);
		
		mapTypeTab.setOnClickListener(mapTypeListener);
		ImageView maptype = (ImageView) findViewById(R.id.map_view);
		maptype.setOnClickListener(mapTypeListener);
		
		SharedPreferences settings = getSharedPreferences("u360prefs",Context.MODE_PRIVATE); 

		// Falls back to "none" when no mode has been stored yet.
		mapMode = settings.getString("mapMode_tour", "none");
		// The items are built once here and are then added to every quick action bar that
		// mapTypeListener creates.
		createMapTypeActionItems();
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Shown on every resume and hidden only on a successful feed callback.
		progressBar.setVisibility(View.VISIBLE);
		
		// Download the tour feed unless it is already loaded
		
		if(TourFeed.getInstance().getTours() == null){
			
			downloadTask = new 	DownloadOrRetreiveTask(this, "CampusTour", getString(R.string.tourFeed), Utils.buildFeedUrl(getApplicationContext(), R.string.tourFeed) , new TourFeedParser(), false, this);
			downloadTask.execute();
		}else{
			// Reusing the success path means a cached feed and a freshly downloaded feed bind the
			// list in the same way.
			onFeedRetrevied(HttpStatus.SC_OK);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (downloadTask != null) {
			// Asks a download that may still be running to stop, allowing interruption.
			downloadTask.cancel(true);
		}
	}
	
	
	
	private View.OnClickListener mapTypeListener = new View.OnClickListener() {  
        public void onClick(View v) {  
        	
        	// Highlights the map-type tab dark and resets the other two tabs.
        	gpsTab.setBackgroundResource(R.drawable.green);
			showMapTab.setBackgroundResource(R.drawable.green);
			mapTypeTab.setBackgroundResource(R.drawable.darkgreen);
        		
    	    // The bar is anchored to the map-type tab so it pops up from there.
    	    quicAction = new QuickActionBar(mapTypeTab);  
    	    quicAction.addActionItem(normalMap);  
    	    quicAction.addActionItem(satelliteMap);  
    	    quicAction.show();  
        }  
    };
    
    
    private void createMapTypeActionItems(){
    	
    	normalMap = new ActionItem();
    	normalMap.setTitle("Map ");
    	normalMap.setIcon(getResources().getDrawable(R.drawable.map_map));
    	normalMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMapType("map");
				// quicAction is set here because these items can only be tapped inside a bar that
				// mapTypeListener has already created.
				quicAction.dismiss();
			}
		});
    	
    	satelliteMap = new ActionItem();
    	satelliteMap.setTitle("Satellite ");
    	satelliteMap.setIcon(getResources().getDrawable(R.drawable.map_satellite));
    	satelliteMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMapType("satellite");
				quicAction.dismiss();
				
			}
		});
    	
    }
    
    
    /**
     * Stores the chosen mode and moves the highlight to the show-map tab; commit writes the
     * preference synchronously.
     */
    public void setMapType(String mapMode){
    	
    	gpsTab.setBackgroundResource(R.drawable.green);
		showMapTab.setBackgroundResource(R.drawable.darkgreen);
		mapTypeTab.setBackgroundResource(R.drawable.green);
		
		SharedPreferences prefs=  getApplicationContext().getSharedPreferences("u360prefs",Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("mapMode_tour", mapMode);
		editor.commit();
    }
	
	
	private void setData(){
		
		imageLoader = new ImageLoader(this);
		// places must be set before the adapter is attached because getCount reads places.size(),
		// and imageLoader must exist first because getView uses it; an index outside the tour list
		// throws from get.
		places = tourFeed.getTours().get(tourIndex).getPlaceList();
		// The superclass gets no items, so row count and content come only from places.
		listAdapter = new ListAdapter(this,R.layout.campustour_tourlist_row);
		setListAdapter(listAdapter);
		
	}
	

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.leftarrow)
			finish();
		
		else if(v.getId() == R.id.gps || v.getId() == R.id.tab_layout3){
			// Both the GPS button and the show-map tab open the map for the whole tour, without a
			// place index.
			Intent intent = new Intent(this,TourMap.class);
			intent.putExtra("tourIndex",tourIndex );
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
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
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// position indexes the same place list that setData stored in places.
		Log.d(TAG, "onListItemClick "+tourFeed.getTours().get(tourIndex).getPlaceList().get(position).getName());
		Intent intent = new Intent(this,TourMap.class);
		intent.putExtra("tourIndex",tourIndex );
		// The row position becomes the place index, e.g. tapping the third row passes 2.
		intent.putExtra("placeIndex", position);
		startActivity(intent);
		finish();
		
	}


	@Override
	public void onFeedRetrevied(int statusCode) {
		
		if (HttpStatus.SC_OK == statusCode ) {
			progressBar.setVisibility(View.GONE);
			// Defaults to the first tour (0) when the launching intent carries no index.
			tourIndex = getIntent().getIntExtra("tourIndex", 0);
			Log.d(TAG, "Tour Index"+tourIndex);
			tourFeed = TourFeed.getInstance();
			setData();
		} else {
			// Any status other than 200 shows the dialog, and the progress bar stays visible.
			showDialog(DIALOG_NO_NET);
		}
	}
	
	
	/**
	 * Requests 60x60 thumbnails without keeping the aspect ratio.
	 */
	private ImageLoader.ImageConfig tourSmallSize = new ImageLoader.ImageConfig() {
		
		@Override
		public boolean isFixAspect() {
			return false;
		}
		
		@Override
		public int getWidth() {
			return 60;
		}
		
		@Override
		public int getHeight() {
			return 60;
		}
	};
    
    
    private class ListAdapter extends ArrayAdapter<Place> {

		private LayoutInflater inflater;
		private int resourceID;
		
		public ListAdapter(Context context,int textViewResourceId) {
			super(context,
					textViewResourceId
					);
			inflater = LayoutInflater.from(context);
			resourceID = textViewResourceId;
		}
		
		
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		@Override
		public int getCount() {
			// Counts from the activity's places list, not from the superclass storage.
			return places.size();
		}
		
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates a new one only otherwise.
			if (convertView == null) {
				convertView = inflater.inflate(resourceID, null);
			}
			
			TextView tile =  ((TextView)convertView.findViewById(R.id.placeTitle));
			tile.setText(places.get(position).getName());
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.placeIcon);
			// The view is tagged with the same link passed to displayImage, so a recycled row
			// carries the URL it was last asked to show.
			imageView.setTag(places.get(position).getImageLink());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			imageLoader.displayImage(
					places.get(position).getImageLink(), 
					com.talredex.Straxis.CampusTour.Activity.TourList.this, 
					imageView,
					tourSmallSize);
			
			
			return convertView;
		}
    }
}
