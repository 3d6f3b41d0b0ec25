/*
 * Shows one static page in a WebView. If the launching Intent says data is available, its HTML and
 * base URL are loaded directly in onResume; otherwise the page at Url is downloaded and parsed by
 * StaticPageParser, and onFeedRetrevied loads the parsed title and text. The parser keeps its
 * result between resumes, so a later onResume reuses it instead of downloading again. Tapped
 * mailto, sms and tel links go to other apps, and all other links open in URLWebView.
 */
package com.talredex.Straxis.WebView.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.WebView.Parser.StaticPageParser;

import org.apache.http.HttpStatus;

public class StaticWebView extends BaseFrameActivity implements  OnFeedRetreivedListener
{
	
	private WebView wv;
	private TextView tv;
	private DownloadOrRetreiveTask downloadTask;
	/**
	 * Outlives single onResume calls; once getData returns non-null the page is redrawn from it
	 * without a network call.
	 */
	private StaticPageParser feedParser = new StaticPageParser();
	private String strLink;
	private ProgressBar progressBar;
	private String strTitle;
	private boolean isDataSet;
	private String data,baseURL;

    public void onCreate( Bundle savedInstanceState )
    {
		super.onCreate( savedInstanceState );
	    setContentPane(R.layout.webview_common_main);
	    strTitle =  getIntent().getStringExtra("Title");
	    strLink = getIntent().getStringExtra("Url");
		// True means the Intent already carries the HTML in "data", and no download is made.
		isDataSet = getIntent().getBooleanExtra("isDataAvailable", false);
		data = getIntent().getStringExtra("data");
		baseURL = getIntent().getStringExtra("BaseURL");
	    wv = (WebView)findViewById(R.id.webview1);
	    wv.setVerticalScrollbarOverlay(true);
	      wv.setWebViewClient(new WebViewClient() {
				
	    	  
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) 
				{
					// progressBar is assigned further down onCreate; pages only start loading from
					// onResume, after it is set.
					progressBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) 
				{
				   progressBar.setVisibility(View.GONE);
				}
	              @Override
	              public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            	  if (url.startsWith("mailto:") || url.startsWith("sms:") ||url.startsWith("tel:")) 
	            	  {
		                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		                    try
		                    {
		                        startActivity(intent);
		                    }
		                    catch (ActivityNotFoundException e)
		                    {
		                        // No app on the device handles this link; the page stays open.
		                    }
	            	  }
	                  else
	                  {
	                      Intent intent = new Intent(StaticWebView.this, URLWebView.class);
	                      intent.putExtra("Link", url); 
	                      intent.putExtra("Title", strTitle); 
	                      startActivityForResult(intent, 0);
	                  }
	                  // Every URL is claimed, so the WebView itself never navigates away from the
	                  // shown page.
	                  return true;
	              }
	          });
	     tv = (TextView) findViewById(R.id.Title);
	     // Kept hidden until page content is shown by onResume or setData.
	     tv.setVisibility(View.INVISIBLE);
		 if(strTitle!=null)
			 tv.setText(strTitle);
		 else
			 tv.setText("Details");
	     setTitle(tv.getText());
	      progressBar = (ProgressBar)findViewById(R.id.Progress);
		  progressBar.setVisibility(View.VISIBLE);
		  WebSettings settings = wv.getSettings();
	      settings.setJavaScriptEnabled(true);
	}

	private void goBack()
    {
		if (wv.canGoBack()) 
	    {
			wv.goBack();
	    } 
        else 
	    {
			finish();
	    }
	}
	
	@Override
	protected void onResume() 
	{
		
		super.onResume();
		if(!isDataSet)
		{
		// No parsed result yet means a download; otherwise the callback is replayed with 200 so
		// setData redraws from the kept parse.
		if(feedParser.getData()==null)
		{
		 downloadTask = new DownloadOrRetreiveTask(StaticWebView.this, "StaticPage", null, strLink, feedParser, false, this);
		 downloadTask.execute();
		}
		else
		{
		 onFeedRetrevied(HttpStatus.SC_OK);
		}
		}
		else
		{
			tv.setText(strTitle);
		    tv.setVisibility(View.VISIBLE);
		    // The base URL lets relative links and images in the supplied HTML resolve, unlike
		    // setData, which passes null.
		    wv.loadDataWithBaseURL(baseURL, data, "text/html", "utf-8", null);
		    wv.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() 
 	{
		 super.onDestroy();
		 
		 // Null when the page came from the Intent or from the kept parse, since no task was
		 // started then.
		 if (downloadTask != null) 
		 {
			 downloadTask.cancel(true);
		 }
		 wv.stopLoading();
 	}
	 /**
	  * This method is called as the onFeedRetrived interface of DownloadOrRetreieve task class after feed is retreived
	  */
	@Override
	public void onFeedRetrevied(int statusCode) 
	{
		 // A 200 reply with nothing parsed shows DIALOG_NO_DATA; any other status shows DIALOG_NO_NET.
		 if (statusCode == HttpStatus.SC_OK) 
		 {
			 if(feedParser.getData() == null)
			 {
				 progressBar.setVisibility(View.GONE);
				 showDialog(DIALOG_NO_DATA);
			 }
			 else
			 {
			     setData();
			 }
		 }
		 else
		 {
			showDialog(DIALOG_NO_NET);
		 }
	}
	
	private void setData()
	{
		tv.setText(feedParser.getData().getTitle());
		tv.setVisibility(View.VISIBLE);
	    wv.setVisibility(View.VISIBLE);
	    wv.loadDataWithBaseURL(null, feedParser.getData().getText(), "text/html", "utf-8",null);
	}
	
	/**
	 * Retries with the same parser and listener, so the result again arrives in onFeedRetrevied.
	 */
	protected void onNoDataDialogOKClicked() 
	{
		progressBar.setVisibility(View.VISIBLE);
	    downloadTask = new DownloadOrRetreiveTask(StaticWebView.this, "StaticPage", null, strLink, feedParser, false, this);
	    downloadTask.execute();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the key-down half is handled, so one Back press moves one step back in page history
		// or closes the screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN) 
		{
			switch (keyCode) 
			{
			case KeyEvent.KEYCODE_BACK:
					goBack();
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onBackButtonPressed(View view) 
	{
		goBack();
	}
	

	/**
	 * Left empty: the forward button does nothing on this screen.
	 */
	@Override
	protected void onForwardButtonPressed(View view) 
	{
		
		
	}
}
