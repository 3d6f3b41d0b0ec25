/*
 * Shows the tweets of a single feed URL passed in the starting Intent. Each time the screen
 * resumes it builds a new parser and downloads the feed with caching turned off. On a 200 status
 * with tweets it fills the list through TweetAdapter; otherwise it shows a dialog.
 */
package com.talredex.Straxis.Twitter.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.DownloadTaskItem;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Twitter.Adapter.TweetAdapter;
import com.talredex.Straxis.Twitter.Parser.TweetParser;

import java.util.ArrayList;

import org.apache.http.HttpStatus;

public class TwitterFeedList extends BaseRetrieveListActivity {

	private TweetParser tweetParser = new TweetParser();
	private String twitterURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A Title extra, as TwitterMain sends, wins; TwitterCategoryList sends only account, so
		// the account name becomes the heading.
		String title = getIntent().getStringExtra("Title");
		if (title != null) {
			setText(title);
		} else {
			setText(getIntent().getStringExtra("account"));
		}
		// Null if the caller sent no URL extra; it is used unchanged as the download URL.
		twitterURL = getIntent().getStringExtra("URL");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Downloads on every resume, unlike the other two Twitter screens, so coming back always
		// fetches the tweets again.
		retreiveFeed();
	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		// A new parser each time, as TwitterMain does: the old one would add the tweets again.
		tweetParser = new TweetParser();
		DownloadTaskItem twitterMergeFeed = new DownloadTaskItem(this,"twitterfeed", null, twitterURL,
				tweetParser, true);
		ArrayList<DownloadTaskItem> tasks = new ArrayList<DownloadTaskItem>();
		tasks.add(twitterMergeFeed);

		downloadTask = new DownloadOrRetreiveTask(tasks, this);
		// Set before execute so it applies to this run.
		downloadTask.setCacheMode(false);
		downloadTask.execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void setList() {
		TweetAdapter adapter = new TweetAdapter(this,
				R.layout.twitter_tweetadapter_row, tweetParser.getParsedData());
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		setListPositon();
	}

	@Override
	protected void onForwardButtonPressed(View v) {

	}

	@Override
	public void onFeedRetrevied(int statusCode) {
		if (statusCode == HttpStatus.SC_OK) {
			// DIALOG_NO_DATA means the feed was fetched but held no tweets; DIALOG_NO_NET means a non-200
			// status.
			if (tweetParser.getParsedData().size() == 0) {
				progressBar.setVisibility(View.GONE);
				showDialog(DIALOG_NO_DATA);
			} else {
				setList();
			}
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_NET);
		}
	}
}
