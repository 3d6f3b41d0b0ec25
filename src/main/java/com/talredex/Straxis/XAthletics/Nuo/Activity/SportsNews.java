/*
 * Lists news items for one sport, each row showing a title, a description line and an optional
 * thumbnail, and a tap opens a detail screen. onResume calls retreiveFeed every time. It reuses
 * news already parsed or downloads the feed with the sport ID and any stored campus.
 * onFeedRetrevied then fills the list through setList or reports an empty or failed result. An
 * empty result also resets the stored campus, and top-nav taps move to sibling athletics screens
 * for the same sport.
 */
package com.talredex.Straxis.XAthletics.Nuo.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.NewsDetails;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XAthletics.AthleticsTopNavActivitiyPicker;
import com.talredex.Straxis.XAthletics.Model.News;
import com.talredex.Straxis.XAthletics.Parser.NewsFeedParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SportsNews extends TopNavStyler {
	/**
	 * Lives as long as the activity, so news parsed once is reused by later resumes.
	 */
	private NewsFeedParser newsFeedParser = new NewsFeedParser();
	private String strGameName;
	private String strSportID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before setList can attach the adapter; CustomAdapter reads this
        // field for every row that has an image.
        imageLoader  = new ImageLoader(this);
        // Get intent data
        Intent i = getIntent();
        strGameName = i.getStringExtra("GameName");
        strSportID = i.getStringExtra("SportID");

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
       // Fields of the tapped item are copied into separate string extras; the detail screen does
       // not receive the news object.
       Intent intent = new Intent(this, NewsDetails.class);
       intent.putExtra("Link", newsFeedParser.getNews().get(position).getLink());
       intent.putExtra("Des", newsFeedParser.getNews().get(position).getDescription());
       intent.putExtra("PubDate", newsFeedParser.getNews().get(position).getPubDate());
       intent.putExtra("Title",newsFeedParser.getNews().get(position).getTitle());
       intent.putExtra("TitleBarName", strGameName);
       startActivityForResult(intent, 0);		
	}

	@Override
	protected void onTopNavClicked(View view, SubModuleData.SubModule submodule) {
		
        Log.d("Test", ""+submodule.getSubModuleID());
        Log.d("Test", ""+subModuleItems.size());
		
		  // As on the other athletics tabs, a tap on the current tab is ignored; any other tab
		  // replaces this screen with the picked one.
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
		
		// A null or empty list leads to a download; any parsed items skip the network.
		if (newsFeedParser.getNews() != null && newsFeedParser.getNews().size() != 0) {
			onFeedRetrevied(HttpStatus.SC_OK);	
		} else {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("s", strSportID));
			if (selectedCampusID.equals("none") == false)
				nvps.add(new BasicNameValuePair("CampusId", selectedCampusID));
			
			String strFeedURL = Utils.buildFeedUrl(this, R.string.athleticsNewsFeed, nvps);
	
			// The cache key is per sport, e.g. "Athletics_News_12" for sport 12.
			downloadTask = new DownloadOrRetreiveTask(this, "Athletics_News_" + strSportID, null, strFeedURL, newsFeedParser, false, this);
			downloadTask.execute();	
		}		
	}

	@Override
	protected void setList() {
        // The last argument is stored in the adapter's list field; getView does not read it.
        listView.setAdapter(new CustomAdapter(this, this.newsFeedParser.getNews(), R.layout.xathletics_common_news_row, "Game" ));
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        setListPositon();
	}

	@Override
	public void onFeedRetrevied(int r_retriveFeedErrorCode) {
	     if(r_retriveFeedErrorCode == HttpStatus.SC_OK){
	            if(newsFeedParser.getNews().size() > 0){
	                setList();
	            }else{
	            	progressBar.setVisibility(View.GONE);
	                Toast.makeText(this, R.string.athletics_news_none, Toast.LENGTH_LONG).show();
	            	// Resets the stored campus to "none", so the next retreiveFeed sends only the
	            	// sport ID. The parsed list is still empty, so that next call downloads again.
	            	SharedPreferences settings = getSharedPreferences( "u360prefs", MODE_PRIVATE );
	            	SharedPreferences.Editor edit = settings.edit();
	            	edit.putString("athleticsCampusID", "none");
	            	edit.commit();
	            }
	        }else{
	            progressBar.setVisibility(View.GONE);
	            showDialog(DIALOG_NO_NET);
	        }
	}

    class CustomAdapter extends ArrayAdapter<News> {
        Activity             context;
        ArrayList<News>   items;
        int                  resource;
        String list;

        CustomAdapter(Activity context, ArrayList<News> items, int resource, String list) {
            super(context, resource, items);
            this.context = context;
            this.items = items;
            this.resource = resource;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View        row = convertView;
            if (row == null) {
            	LayoutInflater inflater = context.getLayoutInflater();
                row = inflater.inflate(resource, null);
            }
            // Only the last row gets extra bottom padding of 40 times the screen density, e.g. 80
            // px at density 2.0. Every other row is set back to zero because a recycled row may
            // still carry it.
            if(position == getCount()-1){
            	row.setPadding(0, 0, 0, (int)(40*ApplicationController.density));
            }else{
            	row.setPadding(0, 0, 0, 0);
            }
            
            // A recycled row may carry the image of an earlier item, so the view is hidden when
            // an item has no image.
            if(getItem(position).isShowImage() && getItem(position).getImageURL() != null){
            	ImageView imgNews = (ImageView)row.findViewById(R.id.imgNews);
            	imgNews.setTag(getItem(position).getImageURL());
            	// This config sizes the thumbnail at 60 dp square, converted from display metrics
            	// each time the loader asks.
            	imageLoader.displayImage(getItem(position).getImageURL(), getContext(), imgNews, new ImageLoader.ImageConfig() {
					public int getWidth() {
						return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
					}
					public int getHeight() {
						return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
					}
					public boolean isFixAspect() {
						return false;
					}
				});
            	imgNews.setVisibility(View.VISIBLE);
            } else {
            	row.findViewById(R.id.imgNews).setVisibility(View.GONE);
            }
            
            
            TextView    txtLabel = (TextView)row.findViewById(R.id.label);
            TextView    txtDate = (TextView)row.findViewById(R.id.date);
            

            // The title goes to the label view and the description to the date view.
            txtLabel.setText(items.get(position).getTitle());
            txtDate.setText(items.get(position).getDescription());

            return row;
        }
    }

	@Override
	protected String getCurrentCodeSegmentIdentifier() {
		// Matched against submodule code identifiers so taps on the current tab are skipped.
		return "athletics_news";
	}

    
	public ImageLoader imageLoader;

}
