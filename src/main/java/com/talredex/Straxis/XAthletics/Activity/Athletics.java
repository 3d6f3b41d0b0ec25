package com.talredex.Straxis.XAthletics.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XAthletics.AthleticsTopNavActivitiyPicker;
import com.talredex.Straxis.XAthletics.Model.Category;
import com.talredex.Straxis.XAthletics.Nuo.Activity.SportsNews;
import com.talredex.Straxis.XAthletics.Nuo.Activity.SportsSchedule;
import com.talredex.Straxis.XAthletics.Parser.CategoryFeedParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Athletics Activity lists all the Athletic categories and the Sports Headlines link
 */
public class Athletics extends BaseRetrieveListActivity {
	public static final String TAG = "Athletics";
	private ArrayList<String> list = new ArrayList<String>(); 
	private boolean isScheduleDisabled = false;
	private boolean isNewsDisabled = false;
	private boolean isAthleticsLandingEnabled = false;
	private boolean showHeadlines = false;
	private CategoryFeedParser categoryFeedParser;
	private static final int REQUEST_ATHLETICS_CHOOSER = 1001;
	private ArrayList<SubModuleData.SubModule> subModuleItems;
	static boolean finish_flag = false;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check to see if a custom title is assigned.
        // If not use the default one
        String title = this.getIntent().getStringExtra("Title");
        if(title == null) {
        	title = this.getString(R.string.athleticsheading);
        }
        // Set the titlebar text
        this.setText(title);
      
        // Top nav modules
        subModuleItems = this.getIntent().getParcelableArrayListExtra("topNavModules");
        
        if(this.getIntent().getExtras().getBoolean("athleticslanding")) {
            isAthleticsLandingEnabled = true;
        }

    }
	
	@Override
	protected void setList () {
		
		isScheduleDisabled = categoryFeedParser.isScheduleDisabled();
		isNewsDisabled = categoryFeedParser.isNewsDisabled();
		
		list.clear();
		
		// The headlines row shows only with more than one category, when news is not disabled and
		// the landing screen is off.
		showHeadlines = !isAthleticsLandingEnabled && !isNewsDisabled
			&& categoryFeedParser.getCategories().size() > 1;
		
		// Add the sports headline as the first one.
        if (showHeadlines) {
        	list.add("Sports Headlines");
        }
		
    	// Category rows follow the optional headlines row in feed order; click handling depends on
    	// this offset.
    	for(int i=0; i<categoryFeedParser.getCategories().size(); i++) {
    		list.add(categoryFeedParser.getCategories().get(i).getName());
    	}
    	listView.setAdapter(new CustomAdapter(this, R.layout.xathletics_athletics_row, 
    			list));
        listView.setVisibility(View.VISIBLE);
        
    	// The campus button appears only when there are at least two campuses to pick from.
    	if(categoryFeedParser.getCampuses() != null && categoryFeedParser.getCampuses().size() > 1) {
        	forwardTextView.setText("Campuses");
        	forwardTextView.setVisibility(View.VISIBLE);
        	forwardButton.setVisibility(View.VISIBLE);
        }
    	
        this.setListPositon();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		retreiveFeed();
	}
	
	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE); 

    	String url;
    	// Campus choice is shared with AthleticsCampusChooser through the "u360prefs" key
    	// "athleticsCampusID"; "none" means no campus filter.
    	SharedPreferences prefs = getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
    	String selectedCampusID = prefs.getString("athleticsCampusID", "none");
    	
    	// Athletics feed
    	if(!selectedCampusID.equals("none")) {
    		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    		parameters.add(new BasicNameValuePair("CampusId", selectedCampusID));
    		url = Utils.buildFeedUrl(this, R.string.athleticsCategoryFeed, parameters);
    	} else {
    		
    		url = Utils.buildFeedUrl(this, R.string.athleticsCategoryFeed);
    	}
		// Download the feed only if no categories are loaded yet.
    	if(categoryFeedParser == null || categoryFeedParser.getCategories().size() == 0) {
    		categoryFeedParser = new CategoryFeedParser();
    	
    		// The cache key includes the campus ID, so each campus keeps its own cached feed.
    		downloadTask = new DownloadOrRetreiveTask(this, "Athletics_" + selectedCampusID, null, url, 
					categoryFeedParser, false, this);
    		downloadTask.execute();
    	} else {
    		// Reuses the loaded data by taking the same path as a successful download.
    		onFeedRetrevied(HttpStatus.SC_OK);
    	}
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) { 
		String ListItem = list.get(position).toString().trim();
        
        Log.e("ATHLETICS", ListItem);
		Log.e("ATHLETICS", Integer.toString(position));
        
		Intent intent = new Intent();
    	intent.putExtra("GameName", list.get(position).toString().trim());
    	int listClickedPosition = position;
    	
    	// Launch sports headlines if applicable.
    	if(list.get(position).toString().trim().equalsIgnoreCase(getResources().getString(R.string.sportsheading))) {
    		intent.setClass(this, SportsHeadlines.class);
    	} else {
    		 
    		
    	
    		
    		// When the headlines row is shown, list position 1 maps to category 0, so the index is
    		// shifted down by one.
    		if(showHeadlines) {
    			// Skip the headlines row at the top of the list.
    			listClickedPosition = position - 1;
		    	// Pass the sportID associated with the selected list item.
		    	intent.putExtra("SportID", categoryFeedParser.getCategories().get(position - 1).getSportID());
    		} else {
    			intent.putExtra("SportID", categoryFeedParser.getCategories().get(position).getSportID());
    		}
	    	  //Filter topNav based on current category
	    	if(subModuleItems != null) {
	    	      // Changes the enabled flags of the shared submodule objects in place to match
	    	      // the chosen category before they are passed on.
	    	      filterSubModuleItems(subModuleItems, categoryFeedParser.getCategories().get(listClickedPosition));
	    	}
	    	
	    	// Save the list of submodules into the intent
	    	// so that the subsequent screens can use it for the topnav.
	    	intent.putParcelableArrayListExtra("topNavModules", subModuleItems);
	    	
	    	if(!categoryFeedParser.isScheduleDisabled()) {
	    		// Pass whether or not the schedule is enabled.
	    		intent.putExtra("AthleticsScheduleEnabled", 
	    				categoryFeedParser.getCategories().get(listClickedPosition).isScheduleEnabled());
	    	}
	    	if(!categoryFeedParser.isNewsDisabled()) {
	    		// Pass whether or not the news is enabled.
	    		intent.putExtra("AthleticsNewsEnabled", 
	    				categoryFeedParser.getCategories().get(listClickedPosition).isNewsEnabled());
	    	}
	    	
	    	// Without top nav submodules the older ScheduleEvent and AthleticsNews screens are
	    	// used; with them the Nuo screens are used.
	    	if(subModuleItems == null){
	    		// If news is not enabled, go directly to the scheduleEvent screen.
	    		if(!categoryFeedParser.getCategories().get(listClickedPosition).isNewsEnabled()){
	    			intent.setClass(this, ScheduleEvent.class);
	    		// if news is enabled go directly to news.
	    		} else {
	    			intent.setClass(this, AthleticsNews.class);
	    		}
	    	} else {
	    		if(!categoryFeedParser.getCategories().get(listClickedPosition).isNewsEnabled()){
	    			intent.setClass(this, SportsSchedule.class);
	    		// if news is enabled go directly to news.
	    		} else {
	    			intent.setClass(this, SportsNews.class);
	    		}
	    	}
    	}
		
        startActivityForResult(intent, 0);    	
    }
            
	private void filterSubModuleItems(ArrayList<SubModuleData.SubModule> subModuleItems, Category category) {
		for(SubModuleData.SubModule subModule : subModuleItems) {
			if(subModule.getCodeIdentifier().equals(AthleticsTopNavActivitiyPicker.NEWS)) {
				subModule.setEnabled(category.isNewsEnabled());
			} else if(subModule.getCodeIdentifier().equals(AthleticsTopNavActivitiyPicker.PHOTOS)) {
				subModule.setEnabled(category.isImageGridEnabled());
			} else if(subModule.getCodeIdentifier().equals(AthleticsTopNavActivitiyPicker.ROSTER)) {
				subModule.setEnabled(category.isRosterEnabled());
			} else if(subModule.getCodeIdentifier().equals(AthleticsTopNavActivitiyPicker.SCHEDULE)) {
				subModule.setEnabled(category.isScheduleEnabled());
			}
		}
	}
	
	@Override
	public void onFeedRetrevied(int statusCode) {
		if(statusCode == HttpStatus.SC_OK) {
	    	// A successful feed with no categories means the stored campus has none, so the campus
	    	// choice is reset to "none" before the dialog.
	    	if(categoryFeedParser.getCategories().size() == 0) {
	    		progressBar.setVisibility(View.GONE);
	    		
	    		// If the feed loaded but no categories exist under the selected campus
	    		// Reset the campusID preference
	    		SharedPreferences prefs = getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
	    		SharedPreferences.Editor edit = prefs.edit();
	    		edit.putString("athleticsCampusID", "none");
	    		edit.commit();
	    		showDialog(DIALOG_NO_DATA);
	    	} else {		
		        setList();
				progressBar.setVisibility(View.GONE);
			}
		//There was a problem retrieving the feed
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_NET);
		}
	}
	
    /**
	 * Perform all necessary actions when the back button is pressed
	 * @param v gets view that was clicked (Button)
	 */
	protected void onBackButtonPressed(View v) {		
		finish();
	}
	
    /**
	 * Action when the forward button is pressed
	 * @param button gets view that was clicked (Button)
	 */
	protected void onForwardButtonPressed(View button) {
		Intent athleticsCampusIntent = new Intent(this, AthleticsCampusChooser.class);
		athleticsCampusIntent.putParcelableArrayListExtra("campuses", categoryFeedParser.getCampuses());
		startActivityForResult(athleticsCampusIntent, REQUEST_ATHLETICS_CHOOSER);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // Only a confirmed campus choice reloads; a cancelled chooser leaves the list as it was.
        if(requestCode == REQUEST_ATHLETICS_CHOOSER && resultCode == Activity.RESULT_OK) {
        	// The list is hidden while the new campus feed loads so stale rows are not clickable.
        	listView.setVisibility(View.INVISIBLE);
        	progressBar.setVisibility(View.VISIBLE);
        	// A campus has been chosen: dropping the loaded sports makes onResume, which follows,
        	// load the chosen campus's list.
        	categoryFeedParser = null;
        }
    }	
	
	/**
	 * Inner Class for displaying a list of custom contents. 
	 */
	class CustomAdapter extends ArrayAdapter<String> {
		int resourceID;
        
        public CustomAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			resourceID = textViewResourceId;
		}
        
        public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                	LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(resourceID, null);
                }
                
            	// The last row gets 40 density-scaled pixels of bottom padding, for example 80 px
            	// at density 2.0; other rows reset to zero because views are reused.
            	if(position == (this.getCount() - 1)) {
            		int paddingBottom = (int) (40 * ApplicationController.density);
                	convertView.setPadding(0, 0, 0, paddingBottom);
            	} else {
                	convertView.setPadding(0, 0, 0, 0);
                }
                
            	TextView label = (TextView) convertView.findViewById(R.id.label);
            	label.setText(getItem(position).toString().trim());
                return convertView;
        }
     }
}
