/*
 * Entry screen for a module's Twitter feeds. When the starting Intent carries a long enough Url it
 * forwards straight to TwitterFeedList and closes. Otherwise it downloads the module's account
 * list and merged tweets and shows the tweets. The forward button, shown only when more than one
 * account exists, opens TwitterCategoryList for the same module. The parsers are rebuilt before
 * each download, and onResume reuses their contents when both lists already hold data.
 */
package com.talredex.Straxis.Twitter.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.DownloadTaskItem;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Twitter.Adapter.TweetAdapter;
import com.talredex.Straxis.Twitter.Parser.TweetParser;
import com.talredex.Straxis.Twitter.Parser.TwitterAccountFeedParser;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TwitterMain extends BaseRetrieveListActivity {

	private TweetParser tweetParser = new TweetParser();
	private TwitterAccountFeedParser accountFeedParser = new TwitterAccountFeedParser();
	private int callingFromModule;
	private String strURL;
	private Drawable twitterSelector;
	private boolean isAccessbilityEnabled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The heading falls back to the Twitter string resource and is also passed on as Title if
		// the screen redirects below.
		String title = getIntent().getStringExtra("Title");
		if (title == null) {
			title = getString(R.string.twitterheading);
		}
		setText(title);
		callingFromModule = getIntent().getIntExtra("ModuleID", 8);

		strURL = getIntent().getStringExtra("Url");
		// Only values longer than 10 characters redirect, e.g. an 11-character URL does and a
		// 10-character one does not; null or short values fall through to the normal download.
		if (strURL != null && strURL.length() > 10) {
			Intent intent = new Intent(this, TwitterFeedList.class);
			intent.putExtra("account", "Twitter");
			intent.putExtra("URL", strURL);
			intent.putExtra("Title", title);
			startActivity(intent);
			// finish() does not return from onCreate, so the accessibility setup below still runs
			// for a redirected screen.
			finish();
		}
		// With accessibility on, list rows get a gray divider 2 pixels tall.
		isAccessbilityEnabled = ((ApplicationController) getApplicationContext()).isAccessibilityEnabled();
		if(isAccessbilityEnabled){
			listView.setDivider(getResources().getDrawable(R.color.bg_gray));
			listView.setDividerHeight(2);
		}			
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws without a download only if both lists hold data: the tweets setList shows and
		// the accounts it counts for the forward button.
		if (accountFeedParser.getFeed() != null
				&& tweetParser.getParsedData() != null
				&& tweetParser.getParsedData().size() != 0
				&& accountFeedParser.getFeed().size() != 0) {
			onFeedRetrevied(HttpStatus.SC_OK);
		}else{
			retreiveFeed();
		}
	}
	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		BasicNameValuePair nameValuePair = new BasicNameValuePair("mid", callingFromModule+"");
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(nameValuePair);
		String urlToTwitter = Utils.buildFeedUrl(this, R.string.twitterFeed,nameValuePairs);
		String urlToMergedTwitter = Utils.buildFeedUrl(this,	R.string.twitterMergeFeed,nameValuePairs);
		// Fresh parsers each time keep a second download from appending to the results of the
		// first.
		accountFeedParser = new TwitterAccountFeedParser();
		tweetParser = new TweetParser();
		DownloadTaskItem twitterFeed = new DownloadTaskItem(this,
				"twitter_"+callingFromModule, null, urlToTwitter, accountFeedParser,
				true);
		DownloadTaskItem twitterMergeFeed = new DownloadTaskItem(this,
				"twitter_"+callingFromModule, null, urlToMergedTwitter, tweetParser,
				true);
		ArrayList<DownloadTaskItem> tasks = new ArrayList<DownloadTaskItem>();
		tasks.add(twitterFeed);
		tasks.add(twitterMergeFeed);

		downloadTask = new DownloadOrRetreiveTask(tasks, this);
		// Set before execute; TwitterCategoryList builds the same two items without this call.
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
	protected void onForwardButtonPressed(View v) {
		// Passes the same module ID so the account list is fetched for the module whose tweets are
		// shown here.
		Intent feedwindow = new Intent(this, TwitterCategoryList.class);
		feedwindow.putExtra("ModuleID", callingFromModule);
		startActivityForResult(feedwindow, 0);
	}

	@Override
	public void onFeedRetrevied(int statusCode) {
		if (statusCode == HttpStatus.SC_OK) {
			// Only the tweet list decides the empty case; an empty account list with tweets still
			// reaches setList.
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
	@Override
	protected void setList() {
		// The Accounts button appears only for two or more accounts; with one there is nothing to
		// choose between.
		if (accountFeedParser.getFeed().size() > 1) {
			forwardButton.setVisibility(View.VISIBLE);
			forwardTextView.setText("Accounts");
			forwardTextView.setVisibility(View.VISIBLE);
		}
		// The adapter wraps the parser's tweet list directly.
		TweetAdapter adapter = new TweetAdapter(this,
				R.layout.twitter_tweetadapter_row, tweetParser.getParsedData());
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		listView.requestFocus();
		progressBar.setVisibility(View.INVISIBLE);
		setListPositon();
	}
}
