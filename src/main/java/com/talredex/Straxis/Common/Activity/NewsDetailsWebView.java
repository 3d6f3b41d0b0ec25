/*
 * Shows one news article in a WebView, along with its title, date and time, a full-story button
 * and a share button. The article comes from the launching intent's extras, or it is downloaded
 * when the intent carries a guid longer than three characters. onResume picks the source. A
 * download reports back through onFeedRetrevied, which fills the string fields from the first
 * parsed item and then calls setDataToViews. The same string fields feed the views, the full-story
 * action and the share data built in getData.
 */
package com.talredex.Straxis.Common.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Listeners.BackButtonListener;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.GlobalShare.Model.ShareData;
import com.talredex.Straxis.GlobalShare.ShareDataProvider;
import com.talredex.Straxis.GlobalShare.ShareDialog;
import com.talredex.Straxis.NewsFeedParser.Model.NewsItem;
import com.talredex.Straxis.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DownloadPdfTask;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpStatus;

/**
 * This Activity is to display the News details in webview
 */

public class NewsDetailsWebView extends BaseFrameActivity  implements ShareDataProvider, OnFeedRetreivedListener {

	/**
	 * Longest article name that goes into the Twitter message built in getData.
	 */
	private static final int MAX_NAME_LENGTH = 100;
	private ShareDialog shareDialog;
	/**
	 * Filled from the intent extras in onCreate, or replaced by parseData after a download;
	 * setDataToViews, getData and the full-story listener read them.
	 */
	private String strDescription = null,strTitle=null,strPubDate=null,strLink=null, strContent=null;
	TextView tvTitleName;
	int pos=0;
	public int Res_id=0;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_NO_DATA = 0;
	private static final int DIALOG_NO_NET = 1;
	/**
	 * Id of the notification that onResume cancels every time the screen comes to the front.
	 */
	private static final int C2DM_ID = 9999;
	private boolean isGUIDSet;
	private NewsFeedParser parser;
	private DownloadOrRetreiveTask downloadTask;
	private String strGUID;
	private String strTitleName=null;
	private String strFeedURL;
	private boolean isFullStoryOn;

	View inflatedTopView,inflatedBottomView,newscontentview;


	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.common_newsdetails_main);

		Bundle extras = getIntent().getExtras(); 
		// These calls assume the intent has extras; the keys must match what the launching code
		// puts in.
		strDescription = extras.getString("Des");
		strTitle = extras.getString("Title");
		strPubDate= extras.getString("PubDate");
		strLink= extras.getString("Link");
		strContent= extras.getString("Content");
		strTitleName=extras.getString("TitleBarName");

		// The full-story button stays visible unless the caller passes false for this key.
		isFullStoryOn=extras.getBoolean("isFullStoryButtonOn", true);
		shareDialog = new ShareDialog(this, this);

		ImageView shareButton = (ImageView)findViewById(R.id.shareButton);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { shareDialog.showDialog();} });

		setActivityTitle(strTitleName);
	}

	protected void onResume() 
	{
		super.onResume();
		NotificationManager nmg = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		nmg.cancel(C2DM_ID);

		// The guid and feed URL are read again on every resume, so an intent delivered through
		// onNewIntent takes effect here.
		strGUID=getIntent().getExtras().getString("guid");
		strFeedURL=getIntent().getExtras().getString("feedURL");

		// A guid of three characters or fewer counts as unset, and the extras are then shown as
		// they are.
		if(strGUID!= null && strGUID.length()> 3)
			isGUIDSet=true;
		else
			isGUIDSet=false;

		/**
		 * If the GUID is set, we have to get a feed from server
		 */
		if(isGUIDSet)
			retrieveFeed();
		else
			setDataToViews();

	}

	/**
	 * Called when this activity is up in the foreground, but been in background.
	 */
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);

		// Replacing the stored intent lets the onResume that follows read the new guid and feed
		// URL instead of the old ones.
		setIntent(intent);
	}

	protected void onDestroy() {
		super.onDestroy();
		
		// Cancelling the task stops it from calling back into this activity after it is destroyed.
		if(downloadTask!=null){
			downloadTask.cancel(true);
		}
	}
	
	
	
	/**
	 * Starts downloading the news feed for the current GUID.
	 */
	private void retrieveFeed() 
	{
		progressBar.setVisibility(View.VISIBLE);

		parser = new NewsFeedParser();
		// The guid goes on a copy, so a retry from the no-data dialog asks for it only once.
		String strGUIDFeedURL=strFeedURL+"&guid="+strGUID;

		// This activity is the listener, so the result arrives in onFeedRetrevied; the parser is
		// created fresh so a retry starts with an empty news list.
		downloadTask = new DownloadOrRetreiveTask(this, "C2DM_News",null, strGUIDFeedURL, parser, false, this);
		downloadTask.setCacheMode(false);
		downloadTask.execute();		
	}

	private void parseData() {	
		// Reads only the first news item; onFeedRetrevied calls this only after checking that the
		// list is not empty.
		NewsItem item = parser.getNews().get(0);	

		strDescription = item.getDescription();
		strTitle       = item.getTitle();
		strPubDate     = item.getPubDate();
		strLink        = item.getLink();
		strContent     = item.getContent();
	}

	private void setDataToViews()
	{

		final TextView tvDescription = (TextView) findViewById(R.id.Description);
		tvDescription.setVisibility(View.VISIBLE);

		final WebView webViewContent = (WebView) findViewById(R.id.Content);

		// A description longer than one character is shown in preference to the content; otherwise
		// the content is shown, and null content gives an empty page.
		if(strDescription!=null && strDescription.length() > 1)
		{
			webViewContent.loadData(getContentString(strDescription), "text/html", "utf-8");
		}
		else
			webViewContent.loadData(getContentString(strContent), "text/html", "utf-8");	

		webViewContent.setWebViewClient(new WebViewClient()
		{
			// Every link tapped in the article opens in URLWebView with the article title, and
			// returning true keeps the embedded view on the article.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Intent intent = new Intent(NewsDetailsWebView.this, URLWebView.class);
				intent.putExtra("Title", strTitle);
				intent.putExtra("Link", url);

				startActivityForResult(intent, 0);

				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				progressBar.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) 
			{
				progressBar.setVisibility(View.GONE);
			}
		});



		webViewContent.setVisibility(View.VISIBLE);
		// The plain description TextView is made visible above but hidden here, so only the
		// WebView shows the text.
		tvDescription.setVisibility(View.GONE);
		findViewById(R.id.shimdesc).setVisibility(View.GONE);

		findViewById(R.id.shimcontent).setVisibility(View.VISIBLE);
		findViewById(R.id.button_layout).setVisibility(View.VISIBLE);

		tvTitleName = (TextView) findViewById(R.id.NewsTitle);
		tvTitleName.setText(strTitle);
		tvTitleName.setVisibility(View.VISIBLE);

		TextView tvDate = (TextView) findViewById(R.id.pubdate);
		tvDate.setVisibility(View.VISIBLE);

		// For a pubDate shaped like "day, dd Mon yyyy hh:mm:ss zone", the date label gets
		// everything up to and including the fourth space.
		String newsDate = strPubDate != null ? getDateString(strPubDate.toString().trim()) : "";
		tvDate.setText(newsDate);
		tvDate.setTextColor(Color.GRAY);

		TextView time=(TextView) findViewById(R.id.pubtime);
		// A pubDate in another shape can make the hour parsing throw; the exception is printed and
		// the time label keeps no new text.
		try {

			if(strPubDate!=null){
				time.setVisibility(View.VISIBLE);
				String newsTime = getAmPmTimeString(getTimeString(strPubDate.toString().trim()));
				time.setText(newsTime);
				time.setTextColor(Color.GRAY);
			}	  
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		ImageView fullstory=(ImageView)findViewById(R.id.fullstory);
		fullstory.setOnClickListener(fullStoryButtonListener);

		if(!isFullStoryOn)
			fullstory.setVisibility(View.GONE);

		Utils.enableFocus(this, tvDate);
		Utils.enableFocus(this, tvDescription);		
		Utils.enableFocus(this, tvTitleName);
		Utils.enableFocus(this, time);	
		Utils.enableFocus(this, webViewContent);

		Utils.enableFocus(this, fullstory);
	}

	/**
	 * Builds plain share text: it drops every character from a '<' up to the next '>', collapses
	 * runs of spaces, tabs, returns and form feeds into one space, and leaves exactly one blank
	 * line between lines. A '<' with no closing '>' is dropped alone, and the scan carries on
	 * right after it.
	 */
	public String getDesString(String strinput ) 
	{
		String straneshwar="";
		if(strinput==null)
		{
			return straneshwar="";
		}
		else
		{
			StringBuffer unwanted=new StringBuffer();
			StringBuffer wanted=new StringBuffer();
			int i=0;
			int f = 0;
			char ch;

			// Drop everything between '<' and '>' (HTML tags)
			while(i<strinput.length())
			{   
				ch=strinput.charAt(i);
				if(ch=='<')
				{	
					f=i;
					unwanted.append(ch);
					f++;
					while(f<strinput.length())
					{
						ch=strinput.charAt(f);
						unwanted.append(ch);
						if(ch=='>')
						{
							i=f;
							break;
						}
						f++;
					}
				} 
				else
				{
					wanted.append(ch);
				}
				i++;
			}

			// Example: "a  b\n c" becomes "a b\n\nc", because the space after the newline is
			// removed and the newline is then doubled.
			straneshwar=wanted.toString().replaceAll("[ \t\r\f]+", " ").replaceAll("\n ","\n").replaceAll("\n","\n\n").replaceAll("\n{2,}","\n\n").trim();
		} 
		return straneshwar;	
	}	

	/**
	 * Percent-escapes '#', ''', '?' and '%' so that WebView.loadData, which treats its argument as
	 * data-URL text, shows them literally instead of treating them as a fragment, query or escape.
	 * A null input gives an empty string.
	 */
	public String getContentString(String strinput ) 
	{
		String straneshwar="";
		try 
		{
			if(strinput==null)
			{
				return straneshwar="";
			}
			else
			{

				StringBuilder buf = new StringBuilder(strinput.length());
				for (char c : strinput.toCharArray()) {
					switch (c) {
					case '#':
						buf.append("%23");
						break;
					case '\'':
						buf.append("%27");
						break;
					case '?':
						buf.append("%3f");
						break;
					case '%':
						buf.append("%25");
						break;
					default:
						buf.append(c);
					}
				}

				straneshwar = buf.toString();

			} 
		} catch (Exception e) 
		{

		}
		return straneshwar;	
	}	

	/**
	 * Copies characters up to and including the fourth space; with fewer than four spaces the
	 * whole input is returned.
	 */
	public String getDateString(String strinput ) 
	{
		StringBuffer wanted=new StringBuffer();
		int i=0;
		char ch;
		int space=0;		
		while(i<strinput.length())
		{   
			ch=strinput.charAt(i);
			wanted.append(ch);
			if(ch==' ')
			{	
				space++;
				if(space==4)
					break;
			} 

			i++;
		}

		return wanted.toString();
	}

	/**
	 * Converts "HH:mm[:ss]" to a 12-hour clock. Example: "14:30:00" gives hour 14, which becomes
	 * "02", then ":30", and hour 14 is not below 12, so the result is "02:30 PM". For "09:05", 9
	 * stays as it is and the result is "09:05 AM". An hour of exactly 12 keeps "12" and gets PM.
	 */
	public String getAmPmTimeString(String strinput ) 
	{
		int i=0;
		char ch;
		StringBuffer Time=new StringBuffer();
		StringBuffer TimeAmPm=new StringBuffer();

		while(i<strinput.length())
		{   
			ch=strinput.charAt(i);
			if(ch==':')
			{
				int IntTime = Integer.parseInt(TimeAmPm.toString());
				if(IntTime>12)
				{
					IntTime = IntTime % 12;
					// Removes the two hour digits already copied; this assumes the hour was
					// written with two digits.
					Time.delete(0, 2);
					if(IntTime>0 && IntTime<10)
						Time.append(0);
					Time.append(IntTime);
					Time.append(':');
				} 
				else
					Time.append(':');

				int f=i;
				f++;
				while(f<strinput.length())
				{
					ch=strinput.charAt(f);
					if(ch==':')
					{
						break;
					}
					Time.append(ch);
					f++;
				}
				break;
			} 
			else
			{
				Time.append(ch);
				TimeAmPm.append(ch);
			}
			i++;
		}
		if(Integer.parseInt(TimeAmPm.toString())<12)
		{
			Time.append(' ');
			Time.append('A');
			Time.append('M');
		} 
		else
		{
			Time.append(' ');
			Time.append('P');
			Time.append('M');
		} 	 

		return Time.toString();
	}

	/**
	 * Returns the token between the fourth and fifth spaces, which is the time part of a pubDate
	 * shaped like "day, dd Mon yyyy hh:mm:ss zone"; with fewer than four spaces the result is
	 * empty.
	 */
	public String getTimeString(String strinput ) 
	{
		StringBuffer unwanted=new StringBuffer();
		StringBuffer wanted=new StringBuffer();
		int i=0,j=0;
		char ch;
		int space=0;		
		while(i<strinput.length())
		{   
			ch=strinput.charAt(i);

			if(ch==' ')
			{	
				space++;
				if(space==4)
				{
					j=i;
					j++;
					while(j<strinput.length())
					{
						ch=strinput.charAt(j);
						if(ch==' ')
						{
							break;
						}
						wanted.append(ch);		

						j++;
					}
					i=j;
				}
			} 
			else
			{
				unwanted.append(ch);
			}

			i++;
		}

		return wanted.toString();
	}


	private View.OnClickListener fullStoryButtonListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The action depends on the link's extension: PDFs are downloaded or opened locally,
			// mp4, mp3 and m4a go to a system ACTION_VIEW intent, and anything else opens in
			// URLWebView.
			String strFileExt=Utils.getFileExtension(strLink);

			//if PDF
			if(strFileExt.equalsIgnoreCase("pdf"))
			{
				String strFileName="pdfFile.pdf";
				try 
				{
					URL url=new URL(strLink);
					// The file is named after the last segment of the URL path; if the URL is
					// malformed, the name stays "pdfFile.pdf".
					strFileName=new File(url.getPath()).getName();
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}

				// The PDF is stored in a folder named after the package under external storage, so
				// the same link maps to the same file on later taps.
				String strFileNameWithPath=Environment.getExternalStorageDirectory() + File.separator + getPackageName() + File.separator +strFileName;

				//Create the download task
				DownloadPdfTask dnldPdf=new DownloadPdfTask(NewsDetailsWebView.this, strLink, strFileNameWithPath);
				
				//Check for a pdf reader in the phone
				if(Utils.isIntentAvailable(NewsDetailsWebView.this, Intent.ACTION_VIEW, "application/pdf"))
				{
					File f=new File(strFileNameWithPath);
					// The download starts only when the file is not cached. A file that already
					// exists is opened directly.
					if(!f.exists())
					{				
						try {
							dnldPdf.execute(NewsDetailsWebView.this.getApplication());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if(f.exists())
						dnldPdf.checkPDFApp(f);
				}
				//no pdf reader found
				else
				{
					dnldPdf.noPdfViewer();
				}

			}
			else if((strFileExt.equalsIgnoreCase("mp4") || strFileExt.equalsIgnoreCase("mp3") || strFileExt.equalsIgnoreCase("m4a")))
			{
				Intent newintent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(strLink));
				startActivity(newintent);
			}
			else
			{
				Intent intent = new Intent(NewsDetailsWebView.this, URLWebView.class);
				intent.putExtra("Link", strLink);
				intent.putExtra("Callingfrom", "NewsDetails");
				intent.putExtra("Title", "News");
				
				startActivityForResult(intent, 0);
			}
		}
	};


	/**************************************************************************************************
	 * 
	 *  Social Media Overrides
	 */

	@Override
	public ShareData getData() {

		ShareData data = new ShareData();

		data.setName(strTitle);
		data.setCaption(strPubDate);

		// Sharing prefers the content over the description, which is the opposite of the order
		// used on screen.
		if(strContent!=null && !strContent.equalsIgnoreCase(""))
			data.setDescription(getDesString(strContent));
		else
			data.setDescription(getDesString(strDescription));

		if(strLink!=null && !strLink.equalsIgnoreCase(""))
		{
			data.setUrlResource(strLink);
			// The thumbnail is attached only when there is a non-empty link.
			data.setUrlImgThumbnail(getString(R.string.share_thumbnail));
		}

		data.setTwitterMessage(data.getShortenedName(MAX_NAME_LENGTH));

		data.setEmailBody(data.getName() + " " + data.getDescription() + "\n" + data.getUrlResource());
		data.setEmailSubject(data.getName());


		return data;
	}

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

	/***********************************************************************************************
	 * 
	 * Feed related overrides
	 */
	public void onFeedRetrevied(int statusCode) 
	{
		//If status code is OK
		if(statusCode == HttpStatus.SC_OK)
		{

			//If there is no data, show the appropriate alert
			if(parser.getNews().size()==0)
			{
				if(progressBar!=null){
					progressBar.setVisibility(View.GONE);}
				// An OK response with no items offers a retry through DIALOG_NO_DATA.
				showDialog(DIALOG_NO_DATA);	
			}
			else
			{
				parseData();

				setDataToViews();
				progressBar.setVisibility(View.GONE);
			}
		}
		else
		{
			if(progressBar!=null){
				progressBar.setVisibility(View.GONE);}
			showDialog(DIALOG_NO_NET);	
		}

	}


	/**
	 * Android calls this once per id and reuses the dialog after that, so the listeners are fixed
	 * when the dialog is first shown.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch(id) {

		case DIALOG_NO_DATA:

			builder.setMessage(getString(R.string.noDataMessage))
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// "Ok" retries the download.
					retrieveFeed();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					NewsDetailsWebView.this.finish();
				}
			});

			alertDialog = builder.create();
			return alertDialog;


		case DIALOG_NO_NET:

			builder.setMessage(getString(R.string.noNetworkErrorMessage))
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					NewsDetailsWebView.this.finish();
				}
			});

			alertDialog = builder.create();
			return alertDialog;


		}
		return null;
	}


	@Override
	protected void onBackButtonPressed(View v) {
		// Passes the guid along so BackButtonListener can tell a downloaded article from one
		// opened with extras.
		new BackButtonListener().finish((ApplicationController) getApplication(), this, strGUID);
	}


	@Override
	protected void onForwardButtonPressed(View v) {

	}
}
