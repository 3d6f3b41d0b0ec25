/*
 * Shows the roster of one sport as a list of names with photos, and a tap opens a detail screen
 * for that participant. Each onResume calls retreiveFeed, which reuses participants already parsed
 * or downloads the roster feed for the sport and any stored campus. onFeedRetrevied then fills the
 * list through setList, or shows a toast or an error dialog. Top-nav taps replace this screen with
 * a sibling athletics screen for the same sport.
 */
package com.talredex.Straxis.XAthletics.Nuo.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XAthletics.AthleticsTopNavActivitiyPicker;
import com.talredex.Straxis.XAthletics.Model.Roster;
import com.talredex.Straxis.XAthletics.Parser.RosterFeedParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SportsRoster extends TopNavStyler {
	/**
	 * Kept for the activity's lifetime, so later resumes reuse parsed participants.
	 */
	private RosterFeedParser rosterParser = new RosterFeedParser();
	private String strGameName;
	private String strSportID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get intent data
        Intent i = getIntent();
        this.strGameName = i.getStringExtra("GameName");
        this.strSportID = i.getStringExtra("SportID");

        titleTextView.setText(strGameName);
        setTitle(strGameName);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        retreiveFeed();
    }


    @Override
    protected void onBackButtonPressed(View r_view) {
        finish();
    }
    
    @Override
    protected void onForwardButtonPressed(View r_view) {

    }
    

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // The participant object itself is sent as a Parcelable extra, together with the game
        // name.
        Intent intent = new Intent(this, SportsRosterDetails.class);
        intent.putExtra("GameName", this.strGameName);
        // position indexes the same participant list the adapter was built from in setList.
        intent.putExtra("participant", (Parcelable) this.rosterParser.getData().getParticipants().get(position));
        startActivityForResult(intent, 0);				
	}

	@Override
	protected void onTopNavClicked(View view, SubModuleData.SubModule submodule) {
		// A tap on the current tab is ignored; otherwise the picked screen starts and this one
		// finishes.
		if (submodule.getCodeIdentifier().equals(this.getCurrentCodeSegmentIdentifier()) == false) {
		       Intent intent = AthleticsTopNavActivitiyPicker.pickActivity(this, submodule, subModuleItems, strGameName, strSportID);
		       if (intent == null) return;
		       this.startActivity(intent);
		       this.finish();	        
        }        
	}
	
    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        
        // Get user selected campus ID
        SharedPreferences settings = getSharedPreferences( "u360prefs", MODE_PRIVATE );
        String selectedCampusID = settings.getString( "athleticsCampusID", "none");
        // A non-empty participant list is reused; an empty list leads to a new download.
        if (rosterParser != null && rosterParser.getData().getParticipants().size() != 0) {
            onFeedRetrevied(HttpStatus.SC_OK);
        } else {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The sport ID is always sent; CampusId is sent only when a campus other than "none"
            // is stored.
            nvps.add(new BasicNameValuePair("s", this.strSportID));
            if (selectedCampusID.equals("none") == false)
                nvps.add(new BasicNameValuePair("CampusId", selectedCampusID));
            
            String strFeedURL = Utils.buildFeedUrl(this, R.string.athleticsRosterFeed, nvps);
    
            // The cache key includes the sport ID, so each sport has its own cached roster.
            downloadTask = new DownloadOrRetreiveTask(this, "Athletics_Roster_" + this.strSportID, null, strFeedURL, rosterParser, false, this);
            downloadTask.execute();
        }
    }

    /**
     * Row adapter over participants; each row shows the name and a photo loaded through this
     * adapter's own ImageLoader.
     */
    class CustomAdapter extends ArrayAdapter<Roster.Participant> {
        private ImageLoader imageLoader;
        int resourceID;
        CustomAdapter(Context context, List<Roster.Participant> items, int resourceID) {
            super(context, resourceID, items);
            this.resourceID = resourceID;
            // A new loader is made for each adapter, and setList builds a new adapter on every
            // resume.
            imageLoader  = new ImageLoader(context);
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;
            // A recycled row is reused as is; otherwise the layout passed to the constructor is
            // inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(this.resourceID, null);
            } else {
                row = convertView;
            }
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(getItem(position).getName());
            ImageView pic = (ImageView) row.findViewById(R.id.picIcon);
            // The tag marks which URL the recycled view now belongs to before the load request.
            pic.setTag(getItem(position).getImageURL());
            imageLoader.displayImage(getItem(position).getImageURL(), getContext(), pic, smallSize);
            return row;
        }
    };
    
    /**
     * Requested photo size is 100 by 140 dp, converted to pixels on each call; at density 1.5 that
     * is 150 by 210.
     */
    private ImageLoader.ImageConfig smallSize = new ImageLoader.ImageConfig() {
        public boolean isFixAspect() {
            return false;
        }

        public int getWidth() {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        }

        public int getHeight() {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        }
    };

	@Override
	protected void setList() {
        // The row layout has to contain R.id.label and R.id.picIcon, which getView looks up.
        listView.setAdapter(new CustomAdapter(this, this.rosterParser.getData().getParticipants(), R.layout.xathletics_nuo_sportsroster_row));
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        setListPositon();
	}
	
	@Override
	public void onFeedRetrevied(int r_retriveFeedErrorCode) {
	     if(r_retriveFeedErrorCode == HttpStatus.SC_OK){
	            // A successful feed with no participants shows a toast and never calls setList.
	            if(rosterParser.getData().getParticipants().size() > 0){
	                setList();
	            }else{
	            	progressBar.setVisibility(View.GONE);
	                Toast.makeText(this, R.string.athletics_news_none, Toast.LENGTH_LONG).show();
	            }
	        }else{
	            progressBar.setVisibility(View.GONE);
	            showDialog(DIALOG_NO_NET);
	        }
	}

	@Override
	protected String getCurrentCodeSegmentIdentifier() {
		// Matched against submodule code identifiers so taps on the current tab are ignored.
		return "athletics_roster";
	}

}
