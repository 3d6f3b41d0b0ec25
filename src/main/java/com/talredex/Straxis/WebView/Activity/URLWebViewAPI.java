/*
 * Opens a link, taken from the "Link" extra or else "Url", either in another app or inside this
 * activity's WebView, chosen by the useInternalViewer string resource. In the internal path
 * onCreate sets the title, layout, settings, zoom controls and client, then starts WebViewTask,
 * which copies the application's stored session cookies into the WebView cookie store and only
 * then loads the link. Mail, SMS and phone links from the page go to other apps, while other links
 * load in place. The Back key steps through page history before closing.
 */
package com.talredex.Straxis.WebView.Activity;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.List;

public class URLWebViewAPI extends BaseFrameActivity 
{
/**
 * Filled from "Link", falling back to "Url"; both branches of onCreate read it the same way.
 */
protected String strLink = null;
protected WebView webview;
protected String strTitle,strGUID;
protected int width;
protected final String mimeType = "text/html";
protected final String encoding = "utf-8";
private static final String TAG = "URLWebViewAPI";
/**
 * Notification id that onCreate cancels each time the internal viewer opens.
 */
protected static final int C2DM_ID = 9999;


@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
   setContentPane(R.layout.webview_common_main);
   // Only the exact text "false" sends the link to another app; any other value keeps it in this
   // activity.
   if(getApplication().getString(R.string.useInternalViewer).equals("false")){
	   Bundle extras = getIntent().getExtras();
	   strLink = extras.getString("Link");
	   if(strLink==null)
	   strLink = extras.getString("Url");
	   Intent intent = new Intent(Intent.ACTION_VIEW);
  	   intent.setData(Uri.parse(strLink));
       try
       {
           startActivity(intent);
       }
       catch (ActivityNotFoundException e)
       {
           Log.e(TAG, "No app to handle " + strLink, e);
       }
       // Finishes whether or not an app took the link, so in this mode the activity never stays on
       // screen.
       finish();
   }else{
	   Bundle extras = getIntent().getExtras();
	   strLink = extras.getString("Link");
	   if(strLink==null)
	   strLink = extras.getString("Url");
	   strTitle = extras.getString("Title");
	   strGUID = getIntent().getStringExtra("guid");
	   webview = (WebView) findViewById(R.id.webview1);
	   ApplicationController controller = (ApplicationController)getApplication();
	   // With the plain bottom bar layout, a 35dip bottom margin is left under the WebView.
	   if(controller.getBottomBarLayout(Utils.getUIChoice(this)) == R.layout.ui_bottombar)
	   {
		   RelativeLayout.LayoutParams Rlp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT); 
		   Rlp3.bottomMargin =Utils.dipConverter(this, 35f);
		   webview.setLayoutParams(Rlp3);
	   }
	   if(strTitle!=null)
		    setActivityTitle(strTitle);
	   else
		    setActivityTitle("Details");
	   // progressBar comes from the base activity; it stays visible until onPageFinished hides it.
	   progressBar.setVisibility(View.VISIBLE);
	   webview.setInitialScale(100);
	   webview.setVerticalScrollbarOverlay(true);
	   WebSettings settings = webview.getSettings();
       settings.setJavaScriptEnabled(true);
  	   settings.setDomStorageEnabled(true);
       Display display = getWindowManager().getDefaultDisplay();
       width = display.getWidth();
       FrameLayout mContentView = (FrameLayout)  (( getWindow() ).getDecorView()).findViewById(android.R.id.content);
       final View zoom = webview.getZoomControls();
       FrameLayout.LayoutParams layoutParams1=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
       // Places the zoom controls a quarter of the screen width from the left and 100px above the
       // bottom; on a 480px-wide screen the left margin is 120px.
       layoutParams1.setMargins(width/4, 0, 0, 100);
       mContentView.addView(zoom,layoutParams1);
       zoom.setVisibility(View.VISIBLE);
       webview.requestFocus (View.FOCUS_DOWN);
       // Gives the WebView focus on touch down and up when it lacks it; returning false leaves the
       // touch to the WebView's own handling.
       webview.setOnTouchListener(new View.OnTouchListener() 
       {
           public boolean onTouch(View v, MotionEvent event) 
           {
             switch (event.getAction()) 
             {
                 case MotionEvent.ACTION_DOWN:
                 case MotionEvent.ACTION_UP:
                     if (!v.hasFocus()) 
                     {
                         v.requestFocus();
                     }
                    break;
             }
             return false;
         }
       });
       webview.setWebViewClient(webViewClient);
       // The link is not loaded here; WebViewTask loads it after the cookies are set.
       new WebViewTask().execute();
       NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
       notificationManager.cancel(C2DM_ID);
    }
}

/**
 * Unlike StaticWebView, only mail, SMS and phone links are taken over; returning false lets the
 * WebView load every other link itself.
 */
protected WebViewClient webViewClient = new WebViewClient() 
{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			progressBar.setVisibility(View.GONE);
		}
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
         boolean result = false;
         if (url.startsWith("mailto:") || url.startsWith("sms:") ||url.startsWith("tel:")) 
   	     { 
               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
               try
               {
                   startActivity(intent);
               }
               catch (ActivityNotFoundException e)
               {
                   Log.e(TAG, "No app to handle " + url, e);
               }
               // Set even when no app was found, so the WebView never tries to load these schemes.
               result = true;
   	     } 
         return result;
        }
};

protected void goBack()
{
	if (webview.canGoBack()) 
    {
		webview.goBack();
    } 
    else 
    {
    	finish();
    }
}

@Override
protected void onPause() 
{
	
	super.onPause();
	webview.stopLoading();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) 
{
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

/**
 * Closes at once without walking page history, unlike the Back key; URLWebViewAPISdk14 overrides
 * this.
 */
@Override
protected void onBackButtonPressed(View view) 
{
	finish();
}

@Override
protected void onForwardButtonPressed(View view) 
{
	
}

/**
 * onPreExecute and onPostExecute run on the UI thread, around a one-second wait on a background
 * thread.
 */
private class WebViewTask extends AsyncTask<Void, Void, Boolean>
{
	CookieManager cookieManager;
	List<String> sessionCookie;
	String domain;
	
	@Override
protected void onPreExecute() 
	{
		// CookieSyncManager must exist before its getInstance is called in onPostExecute.
		CookieSyncManager.createInstance(URLWebViewAPI.this);
		cookieManager = CookieManager.getInstance();
		domain =((ApplicationController)getApplication()).getAuthenicationDomain();
		sessionCookie = ApplicationController.cookieManager.getCookies(strLink, ((ApplicationController)getApplication()).getAuthenicationDomain());
		// WebView session cookies are cleared whenever the application returns a list, even an
		// empty one, in which case none are set again.
		if(sessionCookie!=null)
		    cookieManager.removeSessionCookie();
		super.onPreExecute();
    }
	
	@Override
	protected Boolean doInBackground(Void... param)
	{
		SystemClock.sleep(1000);
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) 
	{
		if(sessionCookie!=null && sessionCookie.size()>0)
		{
	  	try
	  	  {
	  		  for(String cookie : sessionCookie)
	  		  {
	  			  // Each cookie is stored under the authentication domain rather than the link, so
	  			  // it goes with requests to that domain.
	  			  cookieManager.setCookie(domain, cookie);
	  		  }
			  // Pushes the cookie store to persistent storage before the link is loaded.
			  CookieSyncManager.getInstance().sync();
	  	  }
	  	   catch (Exception e) 
			{
				Log.e(TAG, "@PostExecute", e);
			}
		}
	    // Runs even when there were no cookies or setting them failed.
	    webview.loadUrl(strLink);
	}
}

}
