/*
 * Shows the tour's welcome text and image and launches the tour map on the first tour. onResume
 * downloads the shared TourFeed only when it holds no tours, and otherwise passes SC_OK straight
 * into onFeedRetrevied. That callback hides the progress bar and fills the views from the feed's
 * welcome description. The start sign and the forward button open TourMap with tourIndex 0 for a
 * result, and a failed download shows a dialog whose Ok button closes this screen.
 */
package com.talredex.Straxis.CampusTour.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.HttpStatus;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.CampusTour.Model.TourFeed;
import com.talredex.Straxis.CampusTour.Parser.TourFeedParser;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

/**
 * Shows the tour welcome text and image and starts the tour.
 */
public class WelcomeTour extends BaseFrameActivity implements View.OnClickListener,OnFeedRetreivedListener{
	
	private static final int DIALOG_NO_NET = 0;
	private static final int DIALOG_NO_GPS_FIX = 1;
	private DownloadOrRetreiveTask downloadTask;
	private TourFeed tourFeed;
	private ImageView imgWelcome; 
	
	/**
	 * Requests the welcome image at 300x180 without keeping the aspect ratio.
	 */
	private ImageLoader.ImageConfig tourSize = new ImageLoader.ImageConfig() {

		@Override
		public boolean isFixAspect() {
			return false;
		}

		@Override
		public int getWidth() {
			return 300;
		}

		@Override
		public int getHeight() {
			return 180;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentPane(
				R.layout.campustour_welcometour_main
				);
		
		// High-resolution screens reserve 60 for the bottom area, others 40.
		if(ApplicationController.isHighResolution) {
			setBottomMargin(60);
		}else {
			setBottomMargin(40);
		}
		
		Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
		Utils.setTopBarStyle(this,R.id.farleftHalftone,R.id.farleftShine);
		Utils.setTopBarStyle(this,R.id.leftHalftone, R.id.leftShine);
		Utils.setTopBarStyle(this, R.id.rightHalftone, R.id.rightShine);
		Utils.setTopBarStyle(this,R.id.farrightHalftone, R.id.farrightShine);
		
		
		// The forward controls are hidden by default here and are shown labelled "Start" to begin
		// the tour.
		forwardButton.setVisibility(View.VISIBLE);
		forwardTextView.setText("Start");
		forwardTextView.setVisibility(View.VISIBLE);
		forwardTextView.setOnClickListener(this);
		
		setActivityTitle("Tour Info");
		ImageView startsign = (ImageView) findViewById(R.id.startsign);
		startsign.setOnClickListener(this);
		
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		  Dialog dialog;
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  switch(id) {
		  case DIALOG_NO_NET:
			  
			builder.setMessage(getString(R.string.noNetworkErrorMessage))
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {       
						// Ok finishes the activity rather than just the dialog, since without the
						// feed there is nothing to show.
						WelcomeTour.this.finish();
					}
				});
		    dialog = builder.create();
		    break;
		  case DIALOG_NO_GPS_FIX:
			builder.setIcon(R.drawable.icon)
			.setTitle("GPS Unavailable")
			.setMessage(getString(R.string.gps_unavailable_message))
			.setPositiveButton("Settings",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
		    		// Opens the system location settings with request code LOCATION_SETTINGS
		    		// (999).
		    		startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
		    				LOCATION_SETTINGS);
				}
			})
			.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {   
					dialog.dismiss();
				}
			});
		    dialog = builder.create();
			break;
		     
		  default:
		    dialog = null;
		  }
		  return dialog;
		}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// progressBar is declared in the base class rather than here; it is hidden only when the
		// feed succeeds.
		progressBar.setVisibility(View.VISIBLE);
		
		// Download the tour feed unless it is already loaded
		
		if(TourFeed.getInstance().getTours() == null){
			
			downloadTask = new 	DownloadOrRetreiveTask(this, "CampusTour", getString(R.string.tourFeed), Utils.buildFeedUrl(getApplicationContext(), R.string.tourFeed) , new TourFeedParser(), false, this);
			downloadTask.execute();
		}else{
			onFeedRetrevied(HttpStatus.SC_OK);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}
	
	public void setData(){
		
		TextView textWelcomeTitle = (TextView) findViewById(R.id.TourInfoText);
		// Assumes the feed has a welcome description; a null one would throw here.
		textWelcomeTitle.setText(tourFeed.getWelcomeDescription().getText());
		imgWelcome = (ImageView)findViewById(R.id.image);
		// Tags the image view with the link it is about to load.
		imgWelcome.setTag(tourFeed.getWelcomeDescription().getImageLink());
		final ImageLoader imageLoader = new ImageLoader(this);

		
		imageLoader.displayImage(
				tourFeed.getWelcomeDescription().getImageLink(),
				this, 
				imgWelcome,
				tourSize);
		
		
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.startsign || v.getId() == R.id.rightarrowText){
			Intent intent = new Intent(this,TourMap.class);
			// Always starts at the first tour, with request code 0.
			intent.putExtra("tourIndex", 0);
			startActivityForResult(intent, 0);
			}
	}
	
	@Override
	public void onFeedRetrevied(int statusCode) {
		if (HttpStatus.SC_OK == statusCode) {
			// Reads the singleton after either the download or the cached path has filled it.
			tourFeed = TourFeed.getInstance();
			progressBar.setVisibility(View.GONE);
			setData();
		} else {
			// Any status other than 200 shows the no-network dialog, whose Ok button ends this
			// screen.
			showDialog(DIALOG_NO_NET);
		}	
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}
	
	/**
	 * Request code used when launching location settings from the GPS dialog.
	 */
	protected static final int LOCATION_SETTINGS = 999;
	@Override
	protected void onForwardButtonPressed(View v) {
		// Same navigation as tapping the start sign.
		Intent intent = new Intent(this,TourMap.class);
		intent.putExtra("tourIndex", 0);
		startActivityForResult(intent, 0);
	}
}
