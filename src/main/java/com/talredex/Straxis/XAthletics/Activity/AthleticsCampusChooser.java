/*
 * Lets the user pick an athletics campus from a list that the caller passes in, with no feed
 * download. Tapping a row stores that campus's ID under "athleticsCampusID" in the "u360prefs"
 * preferences and returns RESULT_OK. Back returns RESULT_CANCELED instead. On RESULT_OK, Athletics
 * drops its loaded categories and then downloads the feed again for the stored campus.
 */
package com.talredex.Straxis.XAthletics.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.XAthletics.Model.Campus;

import java.util.ArrayList;
import java.util.List;

public class AthleticsCampusChooser extends BaseRetrieveListActivity {
	private ArrayList<Campus> campuses;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplied by Athletics.onForwardButtonPressed from the parsed category feed.
        campuses = this.getIntent().getParcelableArrayListExtra("campuses");
        titleTextView.setText("Campuses");
        setTitle("Campuses");
        
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is rebuilt each time the screen resumes, straight from the passed-in list.
		setList();
	}

	/**
	 * No feed is fetched here, so the base class's retrieval hooks do nothing.
	 */
	@Override
	public void onFeedRetrevied(int statusCode) {}

	@Override
	protected void onBackButtonPressed(View button) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View button) {}

	@Override
	protected void retreiveFeed() {}

	@Override
	protected void setList() {
		listView.setAdapter(new CustomAdapter(this, R.layout.xathletics_athletics_row, 
    			campuses));
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        setListPositon();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Athletics.retreiveFeed reads this same file and key and adds the ID as the CampusId feed
		// parameter.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("u360prefs",Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = prefs.edit();
    	// Position maps directly into campuses because the adapter shows exactly that list, with
    	// no header row.
    	edit.putString("athleticsCampusID", campuses.get(position).getCampusID());
    	// commit writes synchronously, so the ID is stored before Athletics resumes and rebuilds
    	// its feed URL.
    	edit.commit();
    	
    	setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * Inner Class for displaying a list of custom contents. 
	 */
	class CustomAdapter extends ArrayAdapter<Campus> {
		int resourceID;
        
        public CustomAdapter(Context context, int textViewResourceId, List<Campus> items) {
			super(context, textViewResourceId, items);
			resourceID = textViewResourceId;
		}
        
        public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                	LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(resourceID, null);
                }
                
            	// The last row gets 40 scaled by ApplicationController.density as bottom padding,
            	// so a density of 2 gives 80. Other rows reset the padding to zero because
            	// recycled views may still carry it.
            	if(position == (this.getCount() - 1)) {
            		int paddingBottom = (int) (40 * ApplicationController.density);
                	convertView.setPadding(0, 0, 0, paddingBottom);
            	} else {
                	convertView.setPadding(0, 0, 0, 0);
                }
                
            	TextView label = (TextView) convertView.findViewById(R.id.label);
            	label.setText(getItem(position).getCampusName());
                return convertView;
        }
     }
}
