/*
 * Shows one bulletin passed in through the launching intent and lets the user share it. onCreate
 * reads the NewsItem and wires the share button. Each onResume rebuilds the views: it pulls the
 * full description from the local news_item table by the item's guid, escapes it and loads it into
 * a WebView, then splits the publication date into a date part and a 12-hour time. getData builds
 * the share payload for ShareDialog from the same item, with markup stripped from its text.
 */
package com.talredex.Straxis.Bulletins.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.GlobalShare.Model.ShareData;
import com.talredex.Straxis.GlobalShare.ShareDataProvider;
import com.talredex.Straxis.GlobalShare.ShareDialog;
import com.talredex.Straxis.NewsFeedParser.Model.NewsItem;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DatabaseHelper;
import com.talredex.Straxis.WebView.Activity.URLWebView;

public class BulletinsDetails extends BaseFrameActivity implements ShareDataProvider, OnFeedRetreivedListener{

	private static final int MAX_NAME_LENGTH = 100;
	/**
	 * Set once in onCreate from the "details" extra; setDataToViews and getData both read from it.
	 */
	private NewsItem newsItem;

	private ShareDialog shareArticleDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry a NewsItem under "details"; otherwise this is null and
		// getTitle below throws.
		newsItem = getIntent().getParcelableExtra("details");

		setContentPane(R.layout.bulletins_bulletinsdetails_main);
		setActivityTitle(newsItem.getTitle());

		// The activity is both the dialog's context and its ShareDataProvider, so the dialog asks
		// getData and the enabled checks below what to offer.
		shareArticleDialog = new ShareDialog(this, this);
		ImageView shareButton = (ImageView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareArticleDialog.showDialog();
			}
		});
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Done on each resume rather than once in onCreate, so the views and the database lookup
		// are refreshed whenever the activity returns to the front.
		setDataToViews();
	}

	@Override
	public void onFeedRetrevied(int statusCode) {
	}

	private void setDataToViews() {

		TextView tvDescription = (TextView) findViewById(R.id.Description);
		tvDescription.setVisibility(View.VISIBLE);

		/*** Query get description from database ***/

		String Description;

		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String columns[] = { "_id", "guid", "description" };
		String selection = "guid = ?";
		String selectionArgs[] = { newsItem.getiServGUID() };
		// BulletinFeedParser stores the full description here under the item's guid, while the
		// NewsItem carries at most its first 200 characters.
		Cursor cursor = db.query("news_item", columns, selection, selectionArgs, null, null, null);
		// Only the first matching row is used. The item must already be stored: with no matching
		// row, moveToFirst returns false and getString throws.
		cursor.moveToFirst();
		Description = cursor.getString(cursor.getColumnIndex("description"));
		cursor.close();
		db.close();

		WebView webViewContent = (WebView) findViewById(R.id.Content);
		// getContentString escapes the markup first, because loadData treats its data as a
		// URL-encoded data URL.
		webViewContent.loadData(getContentString(Description), "text/html", "utf-8");

		// Links in the content open the item's link in URLWebView.
		webViewContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent url_view = new Intent(BulletinsDetails.this, URLWebView.class);
				url_view.putExtra("Title", newsItem.getTitle());
				url_view.putExtra("Link", newsItem.getLink());
				startActivityForResult(url_view, 0);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		// Swaps the plain description view and its placeholder for the WebView and its
		// placeholder, and hides the button row.
		webViewContent.setVisibility(View.VISIBLE);
		tvDescription.setVisibility(View.GONE);
		findViewById(R.id.shimdesc).setVisibility(View.GONE);
		findViewById(R.id.shimcontent).setVisibility(View.VISIBLE);
		findViewById(R.id.button_layout).setVisibility(View.GONE);

		TextView tvTitleName = (TextView) findViewById(R.id.NewsTitle);
		tvTitleName.setText(newsItem.getTitle());
		tvTitleName.setVisibility(View.VISIBLE);

		TextView tvDate = (TextView) findViewById(R.id.pubdate);
		tvDate.setVisibility(View.VISIBLE);
		// Example: "Mon, 12 Mar 2012 14:05:00 GMT" shows "Mon, 12 Mar 2012 " here and "02:05 PM"
		// below.
		String newsDate = newsItem.getPubDate() != null ? getDateString(newsItem.getPubDate().trim()) : "";
		tvDate.setText(newsDate);
		tvDate.setTextColor(Color.GRAY);

		TextView time = (TextView) findViewById(R.id.pubtime);

		if(newsItem.getPubDate()!=null){
			// getAmPmTimeString throws NumberFormatException when there is no fifth token or its
			// hour is not a number; the catch then leaves the time view visible with no text.
			try {
				time.setVisibility(View.VISIBLE);
				String newsTime = getAmPmTimeString(getTimeString(newsItem.getPubDate().toString().trim()));
				time.setText(newsTime);
				time.setTextColor(Color.GRAY);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns "" for null; otherwise drops markup and normalises whitespace for share text.
	 */
	public String getDesString(String data) {
		if (data == null) {
			return "";
		} else {
			StringBuffer unwanted = new StringBuffer();
			StringBuffer wanted = new StringBuffer();
			// Each '<' starts a skipped run through the next '>', and i jumps past it. If no '>'
			// follows, i is not moved, so only the '<' is dropped and the rest is kept.
			for (int i = 0; i < data.length(); i++) {
				char ch = data.charAt(i);
				if (ch == '<') {
					unwanted.append(ch);
					for (int j = i + 1; j < data.length(); j++) {
						ch = data.charAt(j);
						unwanted.append(ch);
						if (ch == '>') {
							i = j;
							break;
						}
					}
				} else {
					wanted.append(ch);
				}
			}
			String cleanedValue = wanted.toString();
			// Example: "<p>A</p>\n  B" becomes "A\n  B", then "A\n B", "A\nB" and finally
			// "A\n\nB", so every line break ends up as exactly one blank line.
			cleanedValue = cleanedValue.replaceAll("[ \t\r\f]+", " ");
			cleanedValue = cleanedValue.replaceAll("\n ", "\n");
			cleanedValue = cleanedValue.replaceAll("\n", "\n\n");
			cleanedValue = cleanedValue.replaceAll("\n{2,}", "\n\n");
			cleanedValue = cleanedValue.trim();

			return cleanedValue;
		}
	}

	public String getContentString(String data) {
		try {
			StringBuilder buf = new StringBuilder(data.length());
			// Each character is handled once, so the '%' in an added escape is never escaped
			// again; an unescaped '#' would cut the data URL at a fragment. Null input throws
			// inside the try and yields "".
			for (char c : data.toCharArray()) {
				switch (c) {
				case '%':
					buf.append("%25");
					break;
				case '?':
					buf.append("%3f");
					break;
				case '\'':
					buf.append("%27");
					break;

				case '#':
					buf.append("%23");
					break;

				default:
					buf.append(c);
					break;
				}
			}
			return buf.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Keeps every character up to and including the fourth space, e.g. "Mon, 12 Mar 2012 " with
	 * its trailing space; with fewer than four spaces the whole string comes back.
	 */
	public String getDateString(String data) {

		StringBuffer wanted = new StringBuffer();
		int counter = 0;

		for (int i = 0; i < data.length(); i++) {
			char ch = data.charAt(i);
			wanted.append(ch);
			if (ch == ' ') {
				if (++counter == 4)
					break;
			}
		}

		return wanted.toString();
	}

	/**
	 * Turns "HH:MM[:SS]" into "HH:MM AM/PM", and the hour must be two digits because delete(0, 2)
	 * removes two characters. For "14:05:00", 14 is over 12, so 14 % 12 = 2 is written back as
	 * "02", and the minutes up to the next ':' give "02:05 PM". "09:30:00" gives "09:30 AM",
	 * "12:15" gives "12:15 PM", and "00:10" gives "00:10 AM".
	 */
	public String getAmPmTimeString(String data){
		StringBuffer Time= new StringBuffer();
		StringBuffer TimeAmPm=new StringBuffer();
		int IntTime;
		for (int i = 0; i < data.length(); i++) {
			char ch = data.charAt(i);
			if(ch!=':'){
				Time.append(ch);
				TimeAmPm.append(ch);
			}
			else{
				IntTime=Integer.parseInt(TimeAmPm.toString());
				if(IntTime>12){
					IntTime=IntTime%12;
					Time.delete(0, 2);
					if (IntTime>0 && IntTime<10) Time.append(0);
					Time.append(IntTime);
					Time.append(':');
				}
				else{
					Time.append(':');
				}
				for (int j = i + 1; j < data.length(); j++) {
					ch=data.charAt(j);
					if(ch==':'){
						break;
					}
					else{
						Time.append(ch);
					}
				}
				break;
			}

		}
		// AM or PM follows the original hour, not the reduced one; parseInt throws if that text is
		// empty or not numeric.
		if(Integer.parseInt(TimeAmPm.toString())<12){
			Time.append(' ');
			Time.append('A');
			Time.append('M');
		} else {
			Time.append(' ');
			Time.append('P');
			Time.append('M');

		}


		return Time.toString();

	}

	/**
	 * Returns the fifth space-separated token, e.g. "14:05:00" from "Mon, 12 Mar 2012 14:05:00
	 * GMT", or "" when there are fewer than four spaces. counter equals 4 only once, so later
	 * tokens are not collected.
	 */
	public String getTimeString(String data) {

		StringBuffer unwanted = new StringBuffer();
		StringBuffer wanted = new StringBuffer();
		int counter = 0;

		for (int i = 0; i < data.length(); i++) {
			char ch = data.charAt(i);
			if (ch == ' ') {
				if (++counter == 4) {
					for (int j = i + 1; j < data.length(); j++) {
						ch = data.charAt(j);
						if (ch == ' ') {
							i = j;
							break;
						} else {
							wanted.append(ch);
						}
					}
				}
			} else {
				unwanted.append(ch);
			}
		}
		return wanted.toString();
	}


	/*********** Code For Share *************/

	@Override
	public ShareData getData() {
		ShareData data = new ShareData();
		// The raw publication date is the caption. The full content is preferred over the
		// description, and either one is stripped of markup by getDesString.
		data.setName(newsItem.getTitle());
		data.setCaption(newsItem.getPubDate());

		if (newsItem.getContent() != null && !newsItem.getContent().equalsIgnoreCase(""))
			data.setDescription(getDesString(newsItem.getContent()));

		else 
			data.setDescription(getDesString(newsItem.getDescription()));

		// A URL and thumbnail are set only when the item has a non-empty link.
		if (newsItem.getLink() != null && !newsItem.getLink().equalsIgnoreCase("")) {
			data.setUrlResource(newsItem.getLink());
			data.setUrlImgThumbnail(getString(R.string.share_thumbnail));
		}

		// The tweet carries only the name, shortened by getShortenedName to MAX_NAME_LENGTH (100).
		data.setTwitterMessage(data.getShortenedName(MAX_NAME_LENGTH));
		data.setEmailBody(data.getName() + " " + data.getDescription() + "\n" + data.getUrlResource());
		data.setEmailSubject(data.getName());
		return data;
	}


	/**
	 * All four share channels are always offered.
	 */
	@Override
	public boolean isEmailEnabled() {
		return true;
	}

	@Override
	public boolean isFacebookEnabled() {
		return true;
	}

	@Override
	public boolean isSMSEnabled() {
		return true;
	}

	@Override
	public boolean isTwitterEnabled() {
		return true;
	}

	@Override
	public String getDialogTitle() {
		return getString(R.string.shareArticleTitle);
	}

	/*************** Share Code Ends Here ****************/

}
