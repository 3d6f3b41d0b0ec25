/*
 * Shows one Saint from the intent extra "saint": its title in a text view and its HTML body in a
 * WebView, where a clicked link opens URLWebView instead of the page itself. setDetails runs on
 * every onResume, so coming back from a followed link rebuilds the content. When the saint has an
 * audio URL, a play button hands mp4, mp3 or m4a addresses to an audio viewer.
 */
package com.talredex.Straxis.FaithService.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FaithService.Model.Saint;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;

public class SaintDetails extends BaseFrameActivity {

	private Saint saintItem;
    private Context context;
@Override
protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		// Held so the play listener can pass this activity to the dialog helper.
		context = this;
		Bundle b = getIntent().getExtras();
		saintItem = (Saint) b.get("saint");
		
		setContentPane(R.layout.faithservice_saintdetails_main);
		setActivityTitle(R.string.saintofday_heading);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		setDetails();
	}
	
	public void setDetails() {
		TextView itemTitle = (TextView) findViewById(R.id.title);
		itemTitle.setText(saintItem.getTitle());
		
		WebView webViewContent = (WebView) findViewById(R.id.contentWebView);	
		// The body goes through getContentString first so ?, ', # and % reach loadData as percent
		// escapes, since loadData reads its data as URL-encoded text.
		webViewContent.loadData(getContentString(saintItem.getTextContent()), "text/html", "utf-8");
		webViewContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Every clicked link opens in URLWebView, with the saint's title and the URL under
            	// "Title" and "Link"; returning true stops this WebView from navigating itself.
            	Intent intent = new Intent (SaintDetails.this,URLWebView.class);
				intent.putExtra("Title", saintItem.getTitle());
				intent.putExtra("Link",url);
				startActivityForResult(intent, 0);
				
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// progressBar comes from the base activity; it shows while a page loads and is
            	// hidden when loading finishes.
            	progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webViewContent.setVisibility(View.VISIBLE);	
		
		// Only a null audio URL leaves the button unset; an empty string still shows it.
		if (saintItem.getAudioUrl() != null) {
			ImageView playButton = (ImageView) findViewById(R.id.btnPlay);
			playButton.setVisibility(View.VISIBLE);
			playButton.setOnClickListener(playButtonListener );
		}
	}
	
	private View.OnClickListener playButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
	            // The audio type is picked by file extension alone; any other extension makes the
	            // tap do nothing.
	            String extension = Utils.getFileExtension(saintItem.getAudioUrl());
	            
	            if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("m4a")) {
	                try {
	                    Intent newintent = new Intent(Intent.ACTION_VIEW);
	                    Uri data = Uri.parse(saintItem.getAudioUrl());
	                    newintent.setDataAndType(data, "audio/*");
	                    
	                    startActivity(newintent);
	                    
	                } catch (Exception e) {
	                    Dialog dialog = Utils.createAudioPlayerDialog(context);
	                    
	                    dialog.show();
	                    
	                }  
	            } 
	        }
	};
	
	/**
	 * Each of the four characters becomes its percent code and all others are copied, so "50% off
	 * #1" becomes "50%25 off %231".
	 */
	public String getContentString(String content) {
		StringBuilder buf = new StringBuilder(content.length());
		for (char c : content.toCharArray()) {
			switch (c) {
				case '?':
					buf.append("%3f");
					break;
				case '\'':
					buf.append("%27");
					break;
				case '#':
					buf.append("%23");
					break;
				case '%':
					buf.append("%25");
					break;
				default:
					buf.append(c);
					break;
			}

		}
		return buf.toString();
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();

	}

    @Override
    protected void onForwardButtonPressed(View v) {
        //do nothing
    }
}
