/*
 * Shows a list of sports headlines from a news feed and opens the tapped headline in NewsDetails.
 * onResume starts a DownloadOrRetreiveTask, with this activity as listener, only when the parser
 * holds no news; otherwise it calls onFeedRetrevied directly. onFeedRetrevied then binds the
 * parser's news list to CustomAdapter, or shows a toast or dialog. The parser's list is shared by
 * the adapter and onItemClick. The list scroll state saved on a tap is reapplied when the list is
 * bound again.
 */
package com.talredex.Straxis.XAthletics.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.Common.Activity.NewsDetails;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XAthletics.Model.News;
import com.talredex.Straxis.XAthletics.Parser.NewsFeedParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SportsHeadlines extends BaseFrameActivity implements
		OnFeedRetreivedListener, AdapterView.OnItemClickListener {
	private NewsFeedParser newsFeedParser;
	private ListView listview;
	/**
	 * Scroll state saved in onItemClick and reapplied in onFeedRetrevied after the adapter is set
	 * again.
	 */
	private Parcelable listState;
	/**
	 * The most recently started fetch, kept so onDestroy can cancel it.
	 */
	private DownloadOrRetreiveTask downloadTask;
	private ImageLoader imageLoader;
	/**
	 * Sent as the "c" query parameter, as the string "25".
	 */
	private static final int MAX_COUNT_OF_HEADLINES = 25;
	/**
	 * Read from the "GameName" extra; it is the screen title and is passed on as "TitleBarName" to
	 * the detail screen.
	 */
	String strGameName = null;
	static boolean finish_flag = false;
	
	/* This activity displays latest Sports headlines/news */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xathletics_athleticnews_main);
		newsFeedParser = new NewsFeedParser();
        imageLoader = new ImageLoader(this);
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and this line would then throw.
		strGameName = getIntent().getExtras().getString("GameName");
		setActivityTitle(strGameName);
		Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
		listview = (ListView) findViewById(android.R.id.list);
		listview.setDividerHeight(1);
		// Passes focus changes on the list to bb: losing focus while bb is focused calls
		// onFocusChanged(true), and gaining focus calls refreshView.
		listview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
				{
					if (bb.hasFocus())
					{
						bb.onFocusChanged(true);
					}
				} else {
					bb.refreshView();
				}
			}
		});
		Utils.enableFocusToList(this, listview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown before either branch; every path through onFeedRetrevied hides it again.
		progressBar.setVisibility(View.VISIBLE);
		// "none" means no campus is stored: the CampusId parameter is then left out, but "none"
		// still ends up in the task key.
		String selectedCampusID = getSharedPreferences("u360prefs",Context.MODE_PRIVATE).getString("athleticsCampusID", "none");
		// The parser keeps its news across resumes, so coming back from NewsDetails reuses it and
		// reports SC_OK without downloading again.
		if (newsFeedParser.getNews() == null || newsFeedParser.getNews().size() == 0) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("c", Integer.valueOf(MAX_COUNT_OF_HEADLINES).toString()));
			if(!selectedCampusID.equals("none"))
				nvps.add(new BasicNameValuePair("CampusId", selectedCampusID));
			String strFeedURL = Utils.buildFeedUrl(this, R.string.athleticsNewsFeed, nvps);
			// The key joins a prefix and the campus id; for campus id "7" it is
			// "Athletics_News_7".
			downloadTask = new DownloadOrRetreiveTask(this, "Athletics_News_"+selectedCampusID, null, strFeedURL, newsFeedParser, false, this);
			downloadTask.execute();
		} else {
			onFeedRetrevied(HttpStatus.SC_OK);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// downloadTask is still null if every onResume found news already parsed and no retry ran.
		if(downloadTask != null)
			downloadTask.cancel(true);
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		progressBar.setVisibility(View.VISIBLE);
		// This retry sends the same CampusId and cache key as onResume.
		String selectedCampusID = getSharedPreferences("u360prefs",Context.MODE_PRIVATE).getString("athleticsCampusID", "none");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("c", Integer.valueOf(MAX_COUNT_OF_HEADLINES).toString()));
		if(!selectedCampusID.equals("none"))
			nvps.add(new BasicNameValuePair("CampusId", selectedCampusID));
		String strFeedURL = Utils.buildFeedUrl(this, R.string.athleticsNewsFeed,nvps);
		// Replacing downloadTask makes onDestroy cancel this retry rather than the earlier task.
		downloadTask = new DownloadOrRetreiveTask(this, "Athletics_News_"+selectedCampusID, null,
				strFeedURL, newsFeedParser, false, this);
		downloadTask.execute();
	}
	@Override
	public void onFeedRetrevied(int statusCode)
	{
		// Any status other than 200 hides the progress bar and shows dialog 1.
		if (statusCode == HttpStatus.SC_OK)
		{
			// On 200 the parser must hold a non-null list. An empty list only shows a toast and
			// leaves the list view without an adapter.
			if (newsFeedParser.getNews().size() == 0) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(this, R.string.athletics_news_none, Toast.LENGTH_LONG).show();
			}
			else
			{
				// The adapter wraps the parser's own list, so the index passed to onItemClick
				// points into the same list.
				CustomAdapter adapter = new CustomAdapter(this, newsFeedParser.getNews(), R.layout.xathletics_common_news_row);
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(this);
				progressBar.setVisibility(View.GONE);
				// Restored after setAdapter so the saved position applies to the new rows.
				if (listState != null)
					listview.onRestoreInstanceState(listState);
			}
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// Saved before leaving. On return, onResume reuses the news, and onFeedRetrevied restores
		// this position.
		listState = listview.onSaveInstanceState();
		Intent intent = new Intent(this, NewsDetails.class);
		intent.putExtra("Link", newsFeedParser.getNews().get(index).getLink());
		intent.putExtra("Des", newsFeedParser.getNews().get(index).getDescription());
		intent.putExtra("PubDate", newsFeedParser.getNews().get(index).getPubDate());
		intent.putExtra("Title", newsFeedParser.getNews().get(index).getTitle());
		intent.putExtra("TitleBarName", strGameName);
		startActivityForResult(intent, 0);
	}

	/**
	 * Builds each headline row from a News item, reusing convertView when the list supplies one.
	 */
	class CustomAdapter extends ArrayAdapter<News> {
		Activity context;
		ArrayList<News> items;
		int resource;
		String list;

		CustomAdapter(Activity context, ArrayList<News> items, int resource) {
			super(context, resource, items);
			this.context = context;
			this.items = items;
			this.resource = resource;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(resource, null);
			}
			
			// extra bottom padding on the last row
			if (position == getCount() - 1)
			{	
				int bottomPadding = (int) (ApplicationController.density * 40);
				row.setPadding(0, 0, 0, bottomPadding);
			}
			else
			{
				row.setPadding(0, 0, 0, 0);
			}
			
			ImageView imgNewsRow = (ImageView)row.findViewById(R.id.imgNews);
			// Hidden first because a recycled row may still show the previous item's image.
			imgNewsRow.setVisibility(View.GONE);
			if (items.get(position).isShowImage() && items.get(position).getImageURL()  != null) {
					
				ImageView imgNews = (ImageView)row.findViewById(R.id.imgNews);
				imgNews.setTag(items.get(position).getImageURL());                        
				imageLoader.displayImage(items.get(position).getImageURL(), getContext(), imgNews, new ImageLoader.ImageConfig() {
					
					@Override
					public int getWidth() {
						// Both sides are 60dp, which is 120px at density 2.0. The aspect ratio is
						// not fixed.
						return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
					}
					
					@Override
					public int getHeight() {
						return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
					}
					
					@Override
					public boolean isFixAspect() {
						return false;
					}
				});
				
				// imgNews is hidden above for every row, so it is shown here only when the row
				// has an image.
				imgNews.setVisibility(View.VISIBLE);
			}				

			TextView txtLabel = (TextView) row.findViewById(R.id.label);
			TextView txtDate = (TextView) row.findViewById(R.id.date);
			txtLabel.setText(items.get(position).getTitle());
			txtDate.setText(items.get(position).getDescription());
			return row;
		}
	}
	
	@Override
	protected void onBackButtonPressed(View view)
	{
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View view) {
	}
}
