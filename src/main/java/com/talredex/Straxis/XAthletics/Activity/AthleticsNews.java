/*
 * Shows the news list for one sport as the news tab of a two-tab screen whose other tab is
 * ScheduleEvent. onResume builds the news feed URL from the sport ID in the intent extras and the
 * campus saved in the "u360prefs" preferences. A DownloadOrRetreiveTask then fills the shared
 * NewsFeedParser and calls back onFeedRetrevied, which fills the list through CustomAdapter or
 * shows a toast or the no-data dialog, whose retry repeats the request. Tapping a row opens
 * NewsDetails with that item's fields, and tapping the schedule tab swaps to ScheduleEvent with
 * the same extras.
 */
package com.talredex.Straxis.XAthletics.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.Common.Activity.NewsDetails;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XAthletics.Model.News;
import com.talredex.Straxis.XAthletics.Parser.NewsFeedParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AthleticsNews extends BaseFrameActivity implements
		OnFeedRetreivedListener, AdapterView.OnItemClickListener {
	/**
	 * The intent extras are kept whole so the schedule tab listener can pass them unchanged to
	 * ScheduleEvent.
	 */
	private Bundle extra;
	/**
	 * When false, the whole tab strip is hidden, since there is no schedule tab to switch to.
	 */
	private boolean isAthleticsScheduleEnabled=true;
	String strGameName = null;
	int gamepostion =0;
	boolean SportsList =false;
	private ImageLoader imageLoader;

	/** The news item reader. */
	private NewsFeedParser newsFeedParser = new NewsFeedParser();
	private boolean isAcessibilityEnabled=false;

	/** The download task. */
	private DownloadOrRetreiveTask downloadTask;
	private ListView listview;
    /**
     * Scroll position of the list, saved when a row is opened and restored by setList when the
     * list is rebuilt on return.
     */
    private Parcelable listState;
	/**
	 * Sport ID from the "SportID" extra; it is sent as the "s" feed parameter and is part of the
	 * cache key.
	 */
	private String strSportID;

	public  BottomBar bb;
	/**
	 * Requires the launching intent to carry extras, since they are read without a null check.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xathletics_scheduleevent_main);
		imageLoader = new ImageLoader(this);
		isAcessibilityEnabled = ((ApplicationController) getApplicationContext()).isAccessibilityEnabled();
		extra = getIntent().getExtras();
		
		// Bundle.getBoolean returns false for a missing key, so a caller that omits
		// "AthleticsScheduleEnabled" gets the tab strip hidden.
		isAthleticsScheduleEnabled=extra.getBoolean("AthleticsScheduleEnabled");
		strGameName = extra.getString("GameName");
		strSportID = extra.getString("SportID");
		Utils.setTopBarStyle(AthleticsNews.this, R.id.topHalftone, R.id.topShine);
		Utils.setTopBarStyle(AthleticsNews.this, R.id.leftHalftone, R.id.leftShine);
		Utils.setTopBarStyle(AthleticsNews.this, R.id.rightHalftone, R.id.rightShine);
		setActivityTitle(strGameName);
		listview = (ListView) findViewById(android.R.id.list);
		
		listview.setDividerHeight(1);
		
		Utils.enableFocusToList(this, listview);
		
		LinearLayout fulllayout=(LinearLayout)findViewById(R.id.full_layout);
		
		fulllayout.setBackgroundColor(Color.BLACK);
		if (!isAthleticsScheduleEnabled) {
			fulllayout.setVisibility(View.GONE);
		} else {
			fulllayout.setVisibility(View.VISIBLE);
		}
		RelativeLayout newsLayout = (RelativeLayout) findViewById(R.id.left_layout);
		RelativeLayout scheduleLayout = (RelativeLayout) findViewById(R.id.right_layout);
		scheduleLayout.setOnClickListener(ScheduleLayoutListener);
		findViewById(R.id.rightShine).setOnClickListener(ScheduleLayoutListener);
		// The left (news) tab gets straxis_blue to mark it as current and the right tab gets
		// hilite_blue; ScheduleEvent uses the reverse. With accessibility on, the layout's own
		// backgrounds are kept.
		if (!isAcessibilityEnabled) {
			newsLayout.setBackgroundResource(R.color.straxis_blue);
			scheduleLayout.setBackgroundResource(R.color.hilite_blue);
		}
	}


	/**
	 * Starts ScheduleEvent with the same extras and finishes this screen, so the two tabs replace
	 * each other rather than stacking.
	 */
	private View.OnClickListener ScheduleLayoutListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(AthleticsNews.this, ScheduleEvent.class);
			intent.putExtras(extra);
			startActivityForResult(intent, 0);
			finish();
		}
	};

	/**
	 * Retry after a failed load: it rebuilds the same URL and cache key as onResume, adding
	 * CampusId only when a campus is saved, and starts a new download.
	 */
	@Override
	protected void onNoDataDialogOKClicked() {

		progressBar.setVisibility(View.VISIBLE);
		SharedPreferences prefs = getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		String selectedCampusID = prefs.getString("athleticsCampusID", "none");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("s", strSportID));
		if (!selectedCampusID.equals("none")) {
			nvps.add(new BasicNameValuePair("CampusId", selectedCampusID));
		}

		String strFeedURL = Utils.buildFeedUrl(this,
				R.string.athleticsNewsFeed, nvps);

		// The cache key combines campus and sport, e.g. campus "none" and sport "12" give
		// "Athletics_News_none_12", so each campus and sport pair is cached separately.
		downloadTask = new DownloadOrRetreiveTask(this,
				"Athletics_News_" + selectedCampusID + "_" + strSportID,
				null, strFeedURL, newsFeedParser, false, this);
		downloadTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		progressBar.setVisibility(View.VISIBLE);
		
		
		// "none" is the default meaning no campus is chosen; it still becomes part of the cache
		// key.
		SharedPreferences prefs = getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		String selectedCampusID = prefs.getString("athleticsCampusID", "none");
	
		String strFeedURL;

		// Get the feed in it tries to retrieve them from the local cache.

		if (!selectedCampusID.equals("none")) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("s", strSportID));
			nvps.add(new BasicNameValuePair("CampusId", selectedCampusID));

			strFeedURL = Utils.buildFeedUrl(this, R.string.athleticsNewsFeed,
					nvps);
		} else {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("s", strSportID));

			strFeedURL = Utils.buildFeedUrl(this, R.string.athleticsNewsFeed,
					nvps);
		}

		// When the parser already holds news, e.g. on returning from NewsDetails, the list is
		// rebuilt from it through the success callback without a new download.
		if (newsFeedParser.getNews() != null
				&& newsFeedParser.getNews().size() != 0) {
			onFeedRetrevied(HttpStatus.SC_OK);
		} else {
			downloadTask = new DownloadOrRetreiveTask(this,
					"Athletics_News_" + selectedCampusID + "_" + strSportID,
					null, strFeedURL, newsFeedParser, false, this);
			downloadTask.execute();
		}
	}

	protected void onDestroy() {

		super.onDestroy();
		// Cancels the most recent download task, if one was started.
		if (downloadTask != null)
			downloadTask.cancel(true);
	}

	/**
	 * Each call installs a new adapter over the parser's current list, then restores listState so
	 * the earlier scroll position survives the rebuild.
	 */
	private void setList() {

		listview.setAdapter(new CustomAdapter(AthleticsNews.this, newsFeedParser.getNews(),
				R.layout.xathletics_common_news_row, "Game"));
		listview.setOnItemClickListener(this);
    	if (listState != null) {
    		listview.onRestoreInstanceState(listState);
    	}
		
	}


	/**
	 * A 200 status with items shows the list. A 200 with no items shows a toast and resets the
	 * saved campus to "none", so later requests drop the CampusId parameter and use the key
	 * "Athletics_News_none_" plus the sport. Any other status shows dialog 1.
	 */
	@Override
	public void onFeedRetrevied(int statusCode) {

		if (statusCode == HttpStatus.SC_OK) {
			if (newsFeedParser.getNews().size() > 0) {

				setList();
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(this, R.string.athletics_news_none,
						Toast.LENGTH_LONG).show();

				// CLEARING OUT THE CAMPUSID FROM THE SHARED PREFERENCES
				SharedPreferences prefs = getSharedPreferences("u360prefs",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("athleticsCampusID", "none");
				edit.commit();
			}
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(1);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        // Saves the scroll position before leaving so setList can restore it when onResume
        // rebuilds the list.
        listState = listview.onSaveInstanceState();
		Intent intent = new Intent(AthleticsNews.this, NewsDetails.class);
		// The position indexes the parser's list directly, which is the same list the adapter
		// shows.
		intent.putExtra("Link", newsFeedParser.getNews().get(position).getLink());
		intent.putExtra("Des", newsFeedParser.getNews().get(position).getDescription());
		intent.putExtra("PubDate", newsFeedParser.getNews().get(position).getPubDate());
		intent.putExtra("Title", newsFeedParser.getNews().get(position).getTitle());
		intent.putExtra("TitleBarName", strGameName);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
		
	}

	/**
	 * Renders one news row per item of the list it was built with, reusing recycled row views.
	 */
	class CustomAdapter extends ArrayAdapter<News> {
		ArrayList<News> items;
		Activity context;
		int resource;
		String list;

		CustomAdapter(Activity context, ArrayList<News> items, int resource,
				String list) {
			super(context, resource, items);
			this.items = items;
			this.context = context;
			this.resource = resource;
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			// A row is inflated only when no recycled view is passed in.
			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(resource, null);

			}
			// The last row gets 40 dp of bottom padding, e.g. 80 px at density 2. Every other row
			// is reset to 0 because a recycled view that was once the last row can come back at
			// another position.
			if (position ==(getCount() -1)) {
			    int bottomPadding = (int) (40* ApplicationController.density);

			    row.setPadding(0, 0, 0, bottomPadding);
			    
			}else{
			    row.setPadding(0, 0, 0, 0);
			}

			// The image is shown only when the item asks for it and has a URL; otherwise the view
			// is hidden.
			if( getItem(position).isShowImage() && getItem(position).getImageURL()!=null ){
				ImageView imgNews = (ImageView) row.findViewById(R.id.imgNews);
				imgNews.setTag(getItem(position).getImageURL());
				// The image is requested at 60 dp square without keeping its aspect ratio.
				imageLoader.displayImage(getItem(position).getImageURL(), getContext(), imgNews, new ImageLoader.ImageConfig() {
					@Override
					public boolean isFixAspect() {
						return false;
					}
					@Override
					public int getWidth() {
						return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
					}
					@Override
					public int getHeight() {
						return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
					}
				}, true, -1);
				imgNews.setVisibility(View.VISIBLE);
			} else {
				row.findViewById(R.id.imgNews).setVisibility(View.GONE);
			}
			TextView txtLabel = (TextView) row.findViewById(R.id.label);

			TextView txtDate = (TextView) row.findViewById(R.id.date);
			// The second text view, though its id is date, shows the item's description.
			txtLabel.setText(items.get(position).getTitle());
			txtDate.setText(items.get(position).getDescription());
			
			return row;
		}
		
	}
}
