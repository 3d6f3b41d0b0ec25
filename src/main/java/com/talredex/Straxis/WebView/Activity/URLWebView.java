package com.talredex.Straxis.WebView.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Forwards its Intent to the viewer matching the platform level, then closes itself so it leaves
 * no back-stack entry.
 */
public class URLWebView extends Activity
{
@Override
protected void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	 Intent intent = getIntent();
	 // Version tiers are checked from highest down, so ICE_CREAM_SANDWICH and above never reach the FROYO
	 // branch.
	 if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	 {
		intent.setClass(URLWebView.this, URLWebViewAPISdk14.class);
	 }
	 else
		 if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO)
		 {
			intent.setClass(URLWebView.this, URLWebViewAPISdk8.class);
		 }
		 else
		 {
			 intent.setClass(URLWebView.this, URLWebViewAPI.class);
		 }
	 startActivity(intent);
	 finish();
}
}
