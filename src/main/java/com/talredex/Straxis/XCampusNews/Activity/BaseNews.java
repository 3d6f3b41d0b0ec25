/*
 * Shared base for the news list screens. onCreate reads the module id, title, feed URL and an
 * optional item guid from the launching intent, builds the feed URL from the module id when none
 * is given, and creates the image loader. onResume then calls retreiveFeed, which either starts a
 * download into feedParser or, when the parser already holds items, reports success at once.
 * onFeedRetrevied then chooses between the subclass's setList and the no-data or no-network
 * dialog. getDesString and getDateString are text helpers for the subclass adapters.
 */
package com.talredex.Straxis.XCampusNews.Activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseNews extends BaseRetrieveListActivity {

	protected int callingFromModule = -1;
	protected String strURL;
	protected String title;
	public NewsFeedParser feedParser = new NewsFeedParser();
	protected String guid = "";

	private static final String TAG = "BaseNews";

	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to module 1 when the intent has no ModuleID. The id goes both into the feed
		// URL's mid parameter and into the download key.
		callingFromModule = getIntent().getIntExtra(
				"ModuleID", 1);
		title = getIntent().getStringExtra("Title");
		strURL = getIntent().getStringExtra("Url");
		guid = getIntent().getStringExtra("itemguid");

		if (null == title)
			title = "News";
		setText(title);

		BasicNameValuePair nameValuePair = new BasicNameValuePair(
				"mid", "" + callingFromModule);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(nameValuePair);

		// An explicit Url extra wins; only a null or empty one falls back to the newsFeed resource
		// with mid appended.
		if (strURL == null || strURL.length() == 0)
			strURL = Utils.buildFeedUrl(this, R.string.newsFeed, nameValuePairs);

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// Clears the notification posted with id 1.
		notificationManager.cancel(1);
		
		imageLoader = new ImageLoader(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// get feed data from feed downloader
		retreiveFeed();
	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);

		// Because onResume calls this each time the screen returns, a parser that already holds
		// items is reused and no new download starts.
		if (feedParser.getNews().size() == 0) {
			// The "News_" plus module id string keys this download, e.g. module 3 gives "News_3".
			downloadTask = new DownloadOrRetreiveTask(this, "News_"
					+ callingFromModule, null, strURL, feedParser, false, this);
			downloadTask.execute();
		} else {
			onFeedRetrevied(HttpStatus.SC_OK);
		}
	}

	@Override
	protected abstract void onListItemClick(ListView l, View v, int position,
			long id);

	@Override
	protected abstract void setList();

	@Override
	protected void onBackButtonPressed(View view) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View view) {

	}

	/**
	 * This Function get called when Feed Data retreived.
	 * 
	 * @param responseCode
	 */
	@Override
	public void onFeedRetrevied(int responseCode) {
		if (responseCode == HttpStatus.SC_OK) {

			// A successful response with no items shows DIALOG_NO_DATA; any other response code shows
			// DIALOG_NO_NET.
			if (feedParser.getNews().size() == 0) {
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				showDialog(DIALOG_NO_DATA);

			} else {
				setList();
				Utils.enableFocusToList(this, listView);
				listView.requestFocus();
			}

		} else {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_NET);

		}
	}

	/**
	 * Removes every substring from '<' through the next '>' and keeps the rest, e.g. "a<b>c</b>d"
	 * gives "acd". If a '<' has no later '>', only the '<' is dropped and the characters after it
	 * are kept, so "a<b" gives "ab".
	 */
	public String getDesString(String description) {

		StringBuffer sbTag = new StringBuffer();
		StringBuffer sbRes = new StringBuffer();

		for (int counter = 0; counter < description.length(); counter++) {

			char c = description.charAt(counter);
			if (c == '<') {

				sbTag.append(c);

				for (int i = counter + 1; i < description.length(); i++) {

					c = description.charAt(i);
					sbTag.append(c);
					if (c == '>') {
						counter = i;
						break;
					}

				}

			} else {
				sbRes.append(c);
			}

		}

		return sbRes.toString();

	}

	/**
	 * Copies characters up to and including the fourth space, e.g. "a b c d e f" gives "a b c d "
	 * with a trailing space. A string with fewer than four spaces is returned whole.
	 */
	public String getDateString(String description) {

		StringBuffer sbRes = new StringBuffer();
		int count = 0;
		for (int i = 0; i < description.length(); i++) {

			char c = description.charAt(i);
			sbRes.append(c);

			if (c == ' ') {
				count++;
				if (count == 4) {
					break;

				}

			}

		}

		return sbRes.toString();

	}

}
