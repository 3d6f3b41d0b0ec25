/*
 * Shows one reading passed in the intent under the "reading" extra: its title above a WebView that
 * renders the reading's prayer text as HTML. The content is rebuilt on each onResume. Links tapped
 * inside the text open in a separate web view screen instead of replacing the prayer.
 */
package com.talredex.Straxis.FaithService.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FaithService.Model.Reading;
import com.talredex.Straxis.R;
import com.talredex.Straxis.WebView.Activity.URLWebView;

/**
 * DailyReadingsDetails activity will display the details of the selected Bible Reading.
 **/

public class DailyReadingsDetails extends BaseFrameActivity {

	private Reading reading;
	private int listPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reading = (Reading) getIntent().getExtras().get("reading");
		setContentPane(R.layout.faithservice_dailyreadings_details);
		setActivityTitle(reading.getTitle());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown while setDetails runs; setDetails hides it again at its end, and the WebView
		// client toggles it for later page loads.
		progressBar.setVisibility(View.VISIBLE);
		setDetails();
	}

	private void setDetails() {
		if (reading != null) {
			TextView title = (TextView) findViewById(R.id.title);

			title.setText(reading.getTitle());

			WebView webViewContent = (WebView) findViewById(R.id.contentWebView);
			webViewContent.loadData(getContentString(reading.getPrayerText()), "text/html", "utf-8");

			webViewContent.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Intent intent = new Intent(DailyReadingsDetails.this, URLWebView.class);
					intent.putExtra("Title", reading.getTitle());
					intent.putExtra("Link", url);
					startActivityForResult(intent, 0);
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

			webViewContent.setVisibility(View.VISIBLE);

		}
		progressBar.setVisibility(View.GONE);

	}

	/**
	 * Percent-encodes the four characters that loadData's data URL would otherwise read as
	 * escapes, fragment marks or query marks. It works in one pass, so an inserted "%25" is never
	 * encoded again; "50% off?" becomes "50%25 off%3f".
	 */
	public String getContentString(String prayerContent) {
		StringBuilder buf = new StringBuilder(prayerContent.length());
		for (char c : prayerContent.toCharArray()) {
			switch (c) {
			case '%':
				buf.append("%25");
				break;
			case '#':
				buf.append("%23");
				break;
			case '\'':
				buf.append("%27");
				break;
			case '?':
				buf.append("%3f");
				break;
			default:
				buf.append(c);
				break;
			}
		}
		return buf.toString();
	}

	@Override
	public void onBackButtonPressed(View v) {
		Intent returnIntent = new Intent();
		// Reports RESULT_OK to the caller with an empty intent.
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {

	}

}
