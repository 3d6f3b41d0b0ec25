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
	 // Version tiers are checked from highest down, so level 14 and above never reach the level 8
	 // branch.
	 if(Integer.parseInt(Build.VERSION.SDK) >= 14)
	 {
		intent.setClass(URLWebView.this, URLWebViewAPISdk14.class);
	 }
	 else
		 if(Integer.parseInt(Build.VERSION.SDK) >= 8)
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
