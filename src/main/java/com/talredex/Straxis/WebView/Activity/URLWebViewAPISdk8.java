/*
 * Shows a web page in the inherited WebView, with this activity's own client doing the page
 * handling. The client shows the progress bar while a page loads, cancels any page with an SSL
 * error, and sends mailto, sms and tel links to other apps instead of loading them. Back first
 * steps through the WebView history. A new intent replaces the link and title fields.
 */
package com.talredex.Straxis.WebView.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Listeners.BackButtonListener;

public class URLWebViewAPISdk8 extends URLWebViewAPI {
	/**
	 * Installed on the WebView in onCreate.
	 */
	protected WebViewClient webViewClient = new WebViewClient() {
		public void onPageStarted(WebView view, String url, Bitmap favicon) { 
            progressBar.setVisibility(View.VISIBLE);
        }
        public void onPageFinished(WebView view, String url) {
        	progressBar.setVisibility(View.GONE);
        }
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // Do not load pages with invalid SSL certificates
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, so ordinary links open in
                // place.
                boolean bForward = false;
                if(url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                                startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                                // No app on the device handles this link; stay on the current page.
                        }
                        // True even when no app took the link, so the WebView never tries to load
                        // a mailto, sms or tel address as a page.
                        bForward = true;
                } 
                return bForward;
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client is only set when a webview exists; without it, loads show no progress bar and
		// the special links are not handed off.
		if (webview != null) {
			webview.setWebViewClient(webViewClient);
		}
	}
	
	/**
	 * Goes back in the WebView history, or leaves the screen when there is no history.
	 */
	@Override
	protected void goBack() {
		if(webview.canGoBack()) {
			webview.goBack();
        } else {
            new BackButtonListener().finish((ApplicationController) getApplication(), this, strGUID);
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The "Link" extra wins and "Url" is only the fallback, so strLink stays null when neither
		// is present.
		strLink = intent.getStringExtra("Link");
		if (strLink == null) {
			strLink = intent.getStringExtra("Url");
		}
		strTitle = intent.getStringExtra("Title");
		// Later getIntent calls then return this intent, not the one that first started the
		// activity.
		this.setIntent(intent);
	}
	
	@Override
	protected void onBackButtonPressed(View button) {
		// Unlike goBack, this closes the screen at once and skips the WebView history.
		finish();
	}
}
