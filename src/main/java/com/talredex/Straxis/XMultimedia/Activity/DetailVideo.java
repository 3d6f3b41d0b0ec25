/*
 * Shows one video's details from the starting intent's extras: title, description, a thumbnail
 * downloaded on a background thread, a star rating and a view count. Tapping the thumbnail or the
 * play button opens the content URL through an ACTION_VIEW intent. The download thread stores the
 * bitmap in mIcon_val and hands it to the UI thread, where a thumbnail nulled by onDestroy makes
 * the result be dropped. The activity is also the share provider, and getData builds its messages
 * from the same fields that onCreate fills, so sharing relies on onCreate having run first.
 */
package com.talredex.Straxis.XMultimedia.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.GlobalShare.Model.ShareData;
import com.talredex.Straxis.GlobalShare.ShareDataProvider;
import com.talredex.Straxis.GlobalShare.ShareDialog;
import com.talredex.Straxis.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Class DetailVideo.
 */
public class DetailVideo extends BaseFrameActivity implements ShareDataProvider  {

	/** The Constant TAG. */
	private static final String TAG = "DetailVideo";
	/**
	 * Caps the title length passed to getShortenedName when getData builds the Twitter message.
	 */
	private static final int MAX_NAME_LENGTH = 40;

	private ImageView star_1, star_2, star_3, star_4, star_5, thumbnail, playButton;
	private TextView detail, title, viewCount;
	/**
	 * Filled once in onCreate from the extras; thumb_url holds the cleaned last entry of the
	 * thumbnail list, which is also shared as the image.
	 */
	private String strTitle, strContent, strViewCount, strAverage, strThumb, strContentURL,thumb_url;
	/**
	 * Written by the download thread, read on the UI thread, and recycled in onDestroy when set.
	 */
	private Bitmap mIcon_val;
	private ShareDialog shareArticleDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Rating used when the average extra is "NotThere", which shows five empty stars.
		int startStar = 0;
		super.onCreate(savedInstanceState);

		setContentPane(R.layout.xmultimedia_detailvideo_main);
		ImageView shareButton = (ImageView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.VISIBLE);
		// The activity passes itself as the provider, so the dialog's content comes from getData
		// and the enabled flags below.
		shareArticleDialog = new ShareDialog(this, this);

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareArticleDialog.showDialog();
			}
		});
		setActivityTitle(R.string.videoheading);

		
		title = (TextView) findViewById(R.id.name);
		thumbnail = (ImageView) findViewById(R.id.icon);
		playButton = (ImageView) findViewById(R.id.playButton);
		detail = (TextView) findViewById(R.id.description);

		star_1 = (ImageView) findViewById(R.id.star1);
		star_2 = (ImageView) findViewById(R.id.star2);
		star_3 = (ImageView) findViewById(R.id.star3);
		star_4 = (ImageView) findViewById(R.id.star4);
		star_5 = (ImageView) findViewById(R.id.star5);

		// get the content passed by the calling activity.
		Bundle bundle = this.getIntent().getExtras();
		// Each value is trimmed straight away, so all six extras must be present; a missing key
		// returns null and trim throws.
		strContent = bundle.getString("content").trim();
		strTitle = bundle.getString("title").trim();
		strThumb = bundle.getString("thumbnail").trim();
		strAverage = bundle.getString("average").trim();
		strContentURL = bundle.getString("contenturl").trim();
		strViewCount = bundle.getString("viewcount").trim();
		Log.e(TAG, strContentURL);

		detail.setText(strContent);
		title.setText(strTitle);
		
		// parse the comma separated string of thumbnail URL's
		// and pass the last url to the thumbnail.

		String temp_valueOfThumbnail = strThumb;
		Log.e(TAG, strThumb);
		String[] split_thumb = temp_valueOfThumbnail.split(",");
		int thumblength = split_thumb.length - 1; // index of the last entry
		// Example: "[a.jpg, b.jpg]" splits into "[a.jpg" and " b.jpg]"; index 1 is taken, and the
		// next line strips and trims it to "b.jpg".
		temp_valueOfThumbnail = split_thumb[thumblength];
		// drop the brackets of the list's text form ("[a, b]" or "[a]")
		temp_valueOfThumbnail = temp_valueOfThumbnail.replace("[", "").replace("]", "").trim();
		thumb_url = temp_valueOfThumbnail;
		Log.e(TAG, thumb_url);

		try {
			// A malformed URL skips the download and both click listeners, so the thumbnail area
			// stays as laid out and tapping does nothing.
			URL newurl = new URL(temp_valueOfThumbnail);
			// The UI thread can't go to the network: the thumbnail is fetched on a thread of its own
			new Thread() {
				public void run() {
			boolean exception = false;


			try {
				// The bitmap is fetched and decoded, then scaled to 320x200.
				mIcon_val = BitmapFactory.decodeStream(newurl.openConnection()
						.getInputStream());
				// The stream is decoded at full size first, then scaled with filtering to a fixed
				// 320x200, whatever the source ratio.
				mIcon_val = Bitmap.createScaledBitmap(mIcon_val, 320, 200, true);
			} catch (OutOfMemoryError oome) {
				// retry with a smaller bitmap
				try {
					// The retry opens a new connection and downloads the image again, then scales
					// it to half size, 160x100.
					mIcon_val = BitmapFactory.decodeStream(newurl
							.openConnection().getInputStream());

					mIcon_val = Bitmap.createScaledBitmap(mIcon_val, 160, 100,
							true);
					oome.printStackTrace();
				} catch (Exception e) {
					exception = true;
					e.printStackTrace();
				}
			} catch (Exception e) {
				exception = true;
				e.printStackTrace();
			}

			// Copied into a final local because the Runnable can only read effectively final
			// locals, and exception is reassigned above.
			final boolean failed = exception;
			runOnUiThread(new Runnable() {
				public void run() {
			// If any decode or fetch fails, the thumbnail shows a black background in place of an
			// image. Nothing is shown once the screen is destroyed.
			if (thumbnail == null)
				return;
			if (failed == false)
				thumbnail.setImageBitmap(mIcon_val);
			else
				thumbnail.setBackgroundColor(Color.BLACK);
				}
			});
				}
			}.start();

				thumbnail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {  
					playContent();
				}

			});

			playButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					playContent();
				}

			});

		} catch (MalformedURLException e1) {

			e1.printStackTrace();
		}

		// select the images for the favorite stars.
		int favcount;
		// "NotThere" marks a missing rating; otherwise the text is parsed and truncated, so "3.7"
		// gives 3 full stars. A value outside 0 to 5 matches no branch and leaves the star
		// backgrounds unchanged.
		if (strAverage.equalsIgnoreCase("NotThere"))
			favcount = startStar;
		else
			favcount = (int) Double.parseDouble(strAverage);
		if (favcount == 0) {

			star_1.setBackgroundResource(R.drawable.empty_star);
			star_2.setBackgroundResource(R.drawable.empty_star);
			star_3.setBackgroundResource(R.drawable.empty_star);
			star_4.setBackgroundResource(R.drawable.empty_star);
			star_5.setBackgroundResource(R.drawable.empty_star);
		}

		if (favcount == 1) {

			star_1.setBackgroundResource(R.drawable.full_star);
			star_2.setBackgroundResource(R.drawable.empty_star);
			star_3.setBackgroundResource(R.drawable.empty_star);
			star_4.setBackgroundResource(R.drawable.empty_star);
			star_5.setBackgroundResource(R.drawable.empty_star);
		}

		if (favcount == 2) {

			star_1.setBackgroundResource(R.drawable.full_star);
			star_2.setBackgroundResource(R.drawable.full_star);
			star_3.setBackgroundResource(R.drawable.empty_star);
			star_4.setBackgroundResource(R.drawable.empty_star);
			star_5.setBackgroundResource(R.drawable.empty_star);
		}

		if (favcount == 3) {

			star_1.setBackgroundResource(R.drawable.full_star);
			star_2.setBackgroundResource(R.drawable.full_star);
			star_3.setBackgroundResource(R.drawable.full_star);
			star_4.setBackgroundResource(R.drawable.empty_star);
			star_5.setBackgroundResource(R.drawable.empty_star);
		}

		if (favcount == 4) {

			star_1.setBackgroundResource(R.drawable.full_star);
			star_2.setBackgroundResource(R.drawable.full_star);
			star_3.setBackgroundResource(R.drawable.full_star);
			star_4.setBackgroundResource(R.drawable.full_star);
			star_5.setBackgroundResource(R.drawable.empty_star);
		}

		if (favcount == 5) {

			star_1.setBackgroundResource(R.drawable.full_star);
			star_2.setBackgroundResource(R.drawable.full_star);
			star_3.setBackgroundResource(R.drawable.full_star);
			star_4.setBackgroundResource(R.drawable.full_star);
			star_5.setBackgroundResource(R.drawable.full_star);
		}

		viewCount = (TextView) findViewById(R.id.views);
		// Example: a viewcount extra of "12" becomes "12" followed by a space and the views string
		// resource.
		viewCount.setText(strViewCount + " " + getString(R.string.views));

	}

	private void playContent() {
		// An empty content URL shows a toast in place of starting the viewer intent.
		if (!strContentURL.equalsIgnoreCase("")) {
			Intent newintent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(strContentURL));
			startActivity(newintent);
		} else
			Toast.makeText(this, "no url posted to play!", Toast.LENGTH_LONG)
					.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling thumbnail makes a download that finishes later return early in its UI runnable
		// in place of touching a destroyed view.
		star_1 = null;
		star_2 = null;
		star_3 = null;
		star_4 = null;
		star_5 = null;
		thumbnail = null;
		if(mIcon_val!=null)
			mIcon_val.recycle();

	}

	@Override
	public ShareData getData() {
		ShareData data = new ShareData();
		data.setMessage("Watch this, ");		
		data.setName(strTitle);
		data.setDescription(strContent);
		data.setUrlResource(strContentURL);
		data.setUrlImgThumbnail(thumb_url);
		// The caption repeats the content URL, so the email body ends with the link.
		data.setCaption(strContentURL);
		// Example: title "Highlights" gives "Watch this,  Highlights " with a double space,
		// because the message already ends in a space.
		data.setTwitterMessage(data.getMessage() + " " + data.getShortenedName(MAX_NAME_LENGTH) + " " );
		// The email body joins the message, the full title, the description and the caption, each
		// separated by a space.
		data.setEmailBody(data.getMessage() + " " + data.getName() + " " + data.getDescription() + " " + data.getCaption() );
		data.setEmailSubject(data.getMessage());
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
		return "Share this video"; // TODO - Put into resources
	}
	
	@Override
	protected void onBackButtonPressed(View v) {
		// The back button only closes this screen.
		finish();

	}

	/**
	 * The forward button does nothing on this screen.
	 */
	@Override
	protected void onForwardButtonPressed(View v) {
		
	}
}
