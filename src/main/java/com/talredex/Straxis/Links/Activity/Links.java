/*
 * Shows a module's list of link items from a downloaded feed and opens whichever one the user
 * taps. onCreate reads ModuleID, Title and Param from the intent, and every onResume calls
 * retreiveFeed. That method downloads only while the parser holds no items; otherwise it reports
 * success directly, and onFeedRetrevied then either shows a dialog or builds the list through
 * setList. A tap is routed by the link's file extension: PDFs are downloaded to external storage
 * or opened from a stored copy, audio and video go to an ACTION_VIEW intent, and everything else
 * opens in URLWebView.
 */
package com.talredex.Straxis.Links.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.NewsFeedParser.Model.NewsItem;
import com.talredex.Straxis.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DownloadPdfTask;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Links extends BaseRetrieveListActivity {

	private String title;
	private String param;
	private int moduleID;
	/**
	 * Holds the parsed items for the life of the activity, so a later onResume reuses them instead
	 * of downloading again; both the adapter and onListItemClick index into this same list.
	 */
	public NewsFeedParser	feedParser	= new NewsFeedParser();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		
		// Falls back to module 11 when the intent carries no ModuleID.
		moduleID = getIntent().getIntExtra("ModuleID", 11);
		title = getIntent().getStringExtra("Title");
		param = getIntent().getStringExtra("Param");
		String titleString = title == null ? getString(R.string.linksheading) : title;
		titleTextView.setText(titleString);
		setTitle(titleString);
	}

	@Override
	protected void onResume() {
		super.onResume();
		retreiveFeed();
	}


	@Override
	protected void retreiveFeed() {

		progressBar.setVisibility(View.VISIBLE);
		// The module ID goes into the feed URL as the "mid" parameter; for example, moduleID 11
		// gives mid=11.
		BasicNameValuePair mid = new BasicNameValuePair("mid", "" + moduleID);

		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(mid);

		if (feedParser.getNews().size() == 0) {
			// The task is keyed per module, for example "Links_11", and is given this activity
			// twice, as context and as the second trailing argument.
			downloadTask = new DownloadOrRetreiveTask(this, "Links_" + moduleID, null, Utils.buildFeedUrl(this.getApplicationContext(), R.string.linkFeed, valuePairs), feedParser, false,this);
			downloadTask.execute();
		} else {
			// Items are already loaded, so the download is skipped and the same 200 path builds
			// the list.
			onFeedRetrevied(HttpStatus.SC_OK);
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// The position maps straight onto the parser's list because setList hands that same list
		// to the adapter.
		String url = feedParser.getNews().get(position).getLink();

		// This default name is kept if the link cannot be parsed as a URL.
		String fileName = "pdfFile.pdf";
		String downloadSavePath = "";
		
		
		String extension = Utils.getFileExtension(url);
		if (extension.equalsIgnoreCase("pdf")) {
			try {

				URL urll = new URL(url);
				File file = new File(urll.getPath());
				fileName = file.getName();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			// The file is saved as <external storage>/<package name>/<fileName>, so two links
			// whose paths end in the same name resolve to the same file.
			downloadSavePath = Environment.getExternalStorageDirectory() + File.separator + getPackageName() + File.separator + fileName;

			DownloadPdfTask dnldPdf = new DownloadPdfTask(this, url, downloadSavePath);

			// When no app can view PDFs, nothing is downloaded and noPdfViewer is called instead.
			if (Utils.isIntentAvailable(this, Intent.ACTION_VIEW, "application/pdf")) {

				File file = new File(downloadSavePath);
				// Downloads only when no copy exists; otherwise the stored copy is opened.
				if (!file.exists()) {
					try {
						dnldPdf.execute(getApplication());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (file.exists()) {
					dnldPdf.checkPDFApp(file);
				}
			} else {
				dnldPdf.noPdfViewer();
			}
		}
		else if(extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("m4a")){
			

	        Intent newintent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			startActivity(newintent);
		}
		else {
			
			Intent intent = new Intent(this, URLWebView.class);
			intent.putExtra("Link", url);
			intent.putExtra("Callingfrom", "Links");
			intent.putExtra("Title", "Links");
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Strips markup by copying only the characters outside "<...>" pairs; for example, "a<b>c"
	 * returns "ac". A "<" with no closing ">" is dropped, and the characters after it are still
	 * copied, so "a<bc" returns "abc".
	 */
	public String getDesString(final String str) {
		char ch;
		StringBuffer stringWithoutHTML = new StringBuffer();
		StringBuffer remover = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			ch = str.charAt(i);
			if (ch == '<') {
				remover.append(ch);
				for (int j = i + 1; j < str.length(); j++) {
					ch = str.charAt(j);
					remover.append(ch);
					if (ch == '>') {
						i = j;
						break;
					}
				}
			} else {

				stringWithoutHTML.append(ch);
			}
		}
		return stringWithoutHTML.toString();
	}

	/**
	 * Returns the prefix up to and including the fourth space; for example, "Mon, 05 Jan 2015
	 * 10:00" gives "Mon, 05 Jan 2015 " with its trailing space. Input with fewer than four spaces
	 * is returned whole.
	 */
	public String getDateString(final String str) {
		char ch;
		StringBuffer datePrefix = new StringBuffer();
		
		int count = 0;

		for (int i = 0; i < str.length(); i++) {
			ch = str.charAt(i);
			
				datePrefix.append(ch);
			

			if (ch == ' ')
				count++;
			if (count == 4)
				break;

		}

		return datePrefix.toString();
	}

	/**
	 * Renders each item's title into the R.id.label view of the row layout it was given, inflating
	 * a row only when no recycled view is passed in.
	 */
	class CustomAdapter extends ArrayAdapter<NewsItem> {
		int	resourceID;

		CustomAdapter(final Context context, final ArrayList<NewsItem> items, final int textViewResourceId) {
			super(context, textViewResourceId, items);
			resourceID 		= textViewResourceId;
		}

		@Override
		public View getView(final int  position,final View convertView, ViewGroup parent) {
			View 	row 		= convertView;
			if(row 			== null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				row 		= inflater.inflate(resourceID, null);
			}

			// Only the last row gets 40 density-scaled pixels of bottom padding, for example 80 px
			// at density 2.0. Other rows are reset to 0 because a recycled row may still carry
			// that padding.
			if ( position == getCount() - 1) {
				int padding = (int) (40 * ApplicationController.density);
				row.setPadding(0, 0, 0, padding);
			} else {
				row.setPadding(0, 0, 0, 0);
			}


			TextView tv = (TextView) row.findViewById(R.id.label);
			String obj = getItem(position).getTitle();

			tv.setText(obj);

			return row;
		}
	}


	@Override
	protected void setList() {
		
		listView.setAdapter(new CustomAdapter(this, feedParser.getNews(), R.layout.links_links_row));

		listView.setVisibility(View.VISIBLE);

		Utils.enableFocusToList(this, listView);
		listView.requestFocus();
		progressBar.setVisibility(View.GONE);


		// Runs last, after the adapter is set, the list is visible and it has focus.
		setListPositon();
	}

	@Override
	public void onFeedRetrevied(int statusCode) {
		// A 200 with an empty list shows DIALOG_NO_DATA, any other status shows DIALOG_NO_NET; the progress
		// bar is null-checked because this can run from the download callback.
		if (statusCode == HttpStatus.SC_OK) {
			if (feedParser.getNews().size() == 0) {
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				
				showDialog(DIALOG_NO_DATA);
			} else {
				setList();

			}
		} else {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			
			showDialog(DIALOG_NO_NET);
			
		}
	}


	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}
	
	/**
	 * The forward button does nothing on this screen.
	 */
	@Override
	protected void onForwardButtonPressed(View v) {

	}
	

}
