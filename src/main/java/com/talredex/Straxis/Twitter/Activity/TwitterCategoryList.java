/*
 * Lists the Twitter accounts configured for a module and opens the tweets of the one the user
 * taps. Two download items, one filling accountFeedParser with accounts and one filling
 * tweetParser with merged tweets, go into one task, which reports back through onFeedRetrevied
 * with an HTTP status. The account list is shown only when the tweet list is non-empty. Parsed
 * data stays in the parsers, so returning to this screen redraws from them instead of downloading
 * again.
 */
package com.talredex.Straxis.Twitter.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.DownloadTaskItem;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Twitter.Model.TwitterAccount;
import com.talredex.Straxis.Twitter.Parser.TweetParser;
import com.talredex.Straxis.Twitter.Parser.TwitterAccountFeedParser;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TwitterCategoryList extends BaseRetrieveListActivity {

	/**
	 * Both parsers live as long as the activity and are never replaced, so their contents decide
	 * whether onResume downloads again.
	 */
	private TweetParser tweetParser = new TweetParser();
	private TwitterAccountFeedParser accountFeedParser = new TwitterAccountFeedParser();
	private int callingFromModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setText(getString(R.string.twitterheading));
		// Module whose Twitter feeds are listed; 8 is used when the caller sends no ModuleID, and
		// the value goes into the mid parameter and both download items.
		callingFromModule = getIntent().getIntExtra("ModuleID", 8);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the download only when both lists are non-null and non-empty, e.g. on coming back
		// from TwitterFeedList; an empty account or tweet list triggers a fresh fetch.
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
		// The module ID is sent as text, e.g. 8 becomes the pair ("mid", "8"), and this one
		// parameter is used for both feed URLs.
		BasicNameValuePair nameValuePair = new BasicNameValuePair("mid", callingFromModule+"");
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(nameValuePair);
		String urlToTwitter = Utils.buildFeedUrl(this,
				R.string.twitterFeed,nameValuePairs);
		String urlToMergedTwitter = Utils.buildFeedUrl(this,
				R.string.twitterMergeFeed,nameValuePairs);
		// Both items get the same second argument, twitter_ plus the module ID, and differ only in
		// URL and parser; setCacheMode is not called here, so the task keeps its default mode.
		DownloadTaskItem twitterFeed = new DownloadTaskItem(this,"twitter_"+callingFromModule, null, urlToTwitter,
				accountFeedParser, true);
		DownloadTaskItem twitterMergeFeed = new DownloadTaskItem(this, "twitter_"+callingFromModule,null, urlToMergedTwitter,
				tweetParser, true);
		ArrayList<DownloadTaskItem> tasks = new ArrayList<DownloadTaskItem>();
		tasks.add(twitterFeed);
		tasks.add(twitterMergeFeed);

		downloadTask = new DownloadOrRetreiveTask(tasks, this);
		downloadTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// downloadTask stays null when onResume reused parsed data and never started a download,
		// hence the check.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {

	}

	@Override
	protected void setList() {
		// The adapter wraps the account list itself, so row positions are indexes into
		// accountFeedParser.getFeed(), which onListItemClick relies on.
		CategoryAdpater adapter = new CategoryAdpater(this,
				R.layout.common_normal_row, accountFeedParser.getFeed());
		listView.setAdapter(adapter);
		progressBar.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
		listView.requestFocus();
		setListPositon();
	}

	private class CategoryAdpater extends ArrayAdapter<TwitterAccount> {
		private int textViewResourceId;

		public CategoryAdpater(Context context, int textViewResourceId,
				List<TwitterAccount> objects) {
			super(context, textViewResourceId, objects);
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given one and inflates the layout only for new rows; the
			// layout must contain a TextView with id Entry.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(textViewResourceId, null);
			}
			TextView textview = (TextView) convertView
					.findViewById(R.id.Entry);
			textview.setText(getItem(position).getAccount());
			return convertView;
		}
	}

	@Override
	public void onFeedRetrevied(int statusCode) {
		if (statusCode == HttpStatus.SC_OK) {
			// An empty result is judged by the tweet list, not the account list, although this
			// screen shows accounts. DIALOG_NO_DATA reports no data and DIALOG_NO_NET reports a download
			// failure.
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
	protected void onListItemClick(ListView listView, View v, int position,
			long id) {
		// Sends the tapped account's feed URL and name; no Title extra is set, so TwitterFeedList
		// uses the account name as its heading.
		Intent displayTwitterFeed = new Intent(this, TwitterFeedList.class);
		displayTwitterFeed.putExtra("URL", accountFeedParser.getFeed().get(
				position).getFeedURL());
		displayTwitterFeed.putExtra("account", accountFeedParser.getFeed().get(
				position).getAccount());
		startActivity(displayTwitterFeed);

	}
}
