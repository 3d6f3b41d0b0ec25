/*
 * Lists the campuses held in a MapFeed passed in with the launching intent. The list is filled
 * straight from that object, so retreiveFeed and onFeedRetrevied stay empty and no feed is fetched
 * here. Tapping a row starts CampusMap with that campus's id and name plus the feed URL. Back,
 * whether the on-screen button or the hardware key, starts CampusMap with the URL and the campus
 * and building ids this screen first received. Every one of these exits then finishes this
 * activity.
 */
package com.talredex.Straxis.XCampusMap.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.XCampusMap.Model.Campus;
import com.talredex.Straxis.XCampusMap.Model.MapFeed;

import java.util.List;

public class CampusMapLocationChooser extends BaseRetrieveListActivity {

	private static final String TAG = "CampusMapLocationChooser";
    private MapFeed mapFeed;
    private String urlMapFeed;
	private String currentCampusId;
	private String currentBuildingId;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setText(R.string.location);
        
        mapFeed = getIntent().getParcelableExtra("mapFeed");
        urlMapFeed = getIntent().getStringExtra("Url");
		currentCampusId = getIntent().getStringExtra("CampusID");
		currentBuildingId = getIntent().getStringExtra("BuidingID");
  
        // setList dereferences mapFeed, so it has to run after the extra is read; a missing
        // "mapFeed" extra would make it throw a NullPointerException.
        setList();
    }
    
    @Override
	protected void onBackButtonPressed(View v) {
    	// This starts CampusMap as a new activity rather than setting a result, passing back the
    	// ids this screen received.
    	Intent i2 = new Intent(CampusMapLocationChooser.this,
                CampusMap.class);
    	i2.putExtra("Url", urlMapFeed);
    	i2.putExtra("CampusID", currentCampusId);
		i2.putExtra("BuidingID", currentBuildingId);
    	this.startActivity(i2);
    	finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK ) {
	    	Intent i2 = new Intent(CampusMapLocationChooser.this,
	                CampusMap.class);
	    	i2.putExtra("Url", urlMapFeed);
	    	i2.putExtra("CampusID", currentCampusId);
			i2.putExtra("BuidingID", currentBuildingId);
	    	this.startActivity(i2);
	    	finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
    /**
     * position indexes the same campus list the adapter was built from, so row n maps to campus n.
     * This path passes no building id, only the campus id, its name and the URL.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	Intent i2 = new Intent(this,
                CampusMap.class);
    	i2.putExtra("CampusID", mapFeed.getBuildings().getCampus().get(position).getId());
    	i2.putExtra("Url", urlMapFeed);
    	Log.d(TAG ,"CampusID" + mapFeed.getBuildings().getCampus().get(position).getId());
    	i2.putExtra("CampusName", mapFeed.getBuildings().getCampus().get(position).getName());
    	this.startActivity(i2);
    	finish();
    }

	protected void retreiveFeed() {
	}

	/**
	 * The list is shown and the progress bar hidden right away, because the data is already in
	 * memory.
	 */
	protected void setList() {

		CustomAdapter adapter = new CustomAdapter(this,
				R.layout.xcampusmap_campusmaplocationchooser_row, mapFeed
						.getBuildings().getCampus());
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);

		progressBar.setVisibility(View.INVISIBLE);
		setListPositon();
	}

	public void onFeedRetrevied(int statusCode) {

	}
	
	/**
	 * Inflates a row from resourceID only when no recycled view is supplied, then writes the
	 * campus name into the row's Entry text view.
	 */
	private class CustomAdapter extends ArrayAdapter<Campus> {
		private int resourceID;
		private Context context;

		public CustomAdapter(Context context, int resourceID, List<Campus> objects) {
			super(context, resourceID, objects);
			this.resourceID = resourceID;
			this.context = context;

		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(resourceID, null);
			}

			TextView tv = (TextView) rowView.findViewById(R.id.Entry);
			tv.setText((getItem(position)).getName());

			return rowView;
		}
	}


}
