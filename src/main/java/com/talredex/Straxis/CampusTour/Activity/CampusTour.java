/*
 * Shows the campus tour menu: a start image above a curved list with a welcome row followed by one
 * row per tour from the shared TourFeed singleton. onResume either starts a
 * DownloadOrRetreiveTask, which reports back through onFeedRetrevied, or calls onFeedRetrevied
 * directly with SC_OK when tours are already loaded. A successful status builds the list through
 * setList and setupListElements, and any other status shows the no-network dialog. Tapping a row
 * opens the welcome screen, the map or a tour list, chosen from the row position. onDestroy clears
 * the singleton and cancels a pending download.
 */
package com.talredex.Straxis.CampusTour.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.CampusTour.Model.TourFeed;
import com.talredex.Straxis.CampusTour.Parser.TourFeedParser;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.CurvedList.CurvedListAdapter;
import com.talredex.Straxis.UI.CurvedList.CurvedListItem;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

import org.apache.http.HttpStatus;

public class CampusTour extends BaseFrameActivity implements View.OnClickListener,
		OnFeedRetreivedListener {

	public final static String TAG = "CampusTourActivity";

	private static final int DIALOG_NO_NET = 0, DIALOG_OOM = 1, DIALOG_NO_GPS_FIX = 2;
	protected static final int LOCATION_SETTINGS = 999;

	private TourFeed tourFeed;

	private LinearLayout menuLayoutContainer;
	private LinearLayout listLayout;

	private ArrayList<CurvedListItem> curvedListItems;
	
	private ImageView imgTour;
	private Integer clickIndex;
	private DownloadOrRetreiveTask downloadTask;

	/**
	 * Row drawables for the top, middle and bottom rows, then the title and subtitle colours,
	 * passed to CurvedListAdapter in this order.
	 */
	protected int[] resources = { R.drawable.tourtoprow,
			R.drawable.tourmiddlerow, R.drawable.tourbottomrow,
			R.color.curvedlist_row_title_color, R.color.black };

	/**
	 * Target size for the start image in pixels, scaled from 300 by 180 by screen density. At
	 * density 1.5 the size is 450 by 270.
	 */
	private ImageLoader.ImageConfig tourSize = new ImageLoader.ImageConfig() {
		@Override
		public int getWidth() {
			return (int) (300*ApplicationController.density);
		}

		@Override
		public int getHeight() {
			return (int) (180*ApplicationController.density);
		}

		@Override
		public boolean isFixAspect() {
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.campustour_campustour_main);

		setActivityTitle(R.string.campusTour);

		menuLayoutContainer = (LinearLayout) findViewById(R.id.top_layout_container);
		imgTour = (ImageView) findViewById(R.id.campusTourLogo);

	}

	@Override
	protected void onResume() {
		super.onResume();
		progressBar.setVisibility(View.VISIBLE);

		// A null tour list means the feed has not been parsed yet. This is also the case after
		// onDestroy, because TourFeed.destroy runs there.
		if(TourFeed.getInstance().getTours() == null){
			downloadTask = new DownloadOrRetreiveTask(this, "CampusTour",
				getString(R.string.tourFeed),
				Utils.buildFeedUrl(getApplicationContext(), R.string.tourFeed),
				new TourFeedParser(), false, this);
			downloadTask.execute();
		}
		else{
			// Cached data goes through the same callback as a finished download, so the list is
			// built in one place.
			onFeedRetrevied(HttpStatus.SC_OK);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tourFeed = null;
		// Resetting the singleton makes the next visit to this screen download the feed again.
		TourFeed.destroy();
		if (downloadTask != null)
			downloadTask.cancel(true);
	}

	public void onClick(View v) {
		Log.d("TOUR",""+v.getId());
		// The tag is the adapter position set in setupListElements. Position 0 is the welcome row,
		// so subtracting one turns tour rows into zero-based tour indices.
		clickIndex = (Integer) v.getTag();
		clickIndex-=1;
		Log.d(TAG, "Index" + clickIndex);
		Intent intent = new Intent();
		if (clickIndex == -1) {
			intent.setClass(this, WelcomeTour.class);
		} else if (clickIndex == 0) {
			intent.setClass(this, TourMap.class);
			intent.putExtra("tourIndex", clickIndex);
		} else {
			intent.setClass(this, TourList.class);
			intent.putExtra("tourIndex", clickIndex);
		}
		startActivityForResult(intent, 0);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Both dialogs finish the activity when Ok is pressed. Any other id returns null.
		switch (id) {
		case DIALOG_NO_NET:
			builder.setMessage(getString(R.string.noNetworkErrorMessage))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									CampusTour.this.finish();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_OOM:
			builder.setMessage(
					"Not enough memory available to perform this operation ")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									CampusTour.this.finish();
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}

		return dialog;
	}

	private void setList() {
		// Removes the previous list so that another resume does not add a second copy under the
		// first.
		menuLayoutContainer.removeAllViews();
		// The image view is tagged with its URL before loading, which lets ImageLoader link the
		// request to this view.
		imgTour.setTag(tourFeed.getStartImage());
		ImageLoader imgLoader = new ImageLoader(this);
		imgLoader.displayImage(tourFeed.getStartImage(), this, imgTour, tourSize);

		// Converts 10 and 20 dp to pixels for the list padding. At density 2 these give 20 and 40
		// pixels.
		final int DIP_10 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());
		final int DIP_20 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics());

		listLayout = new LinearLayout(this);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		listLayout.setPadding(DIP_20, DIP_10, DIP_20, 0);
		setupListElements();
		menuLayoutContainer
				.addView(listLayout);
		progressBar.setVisibility(View.GONE);
	}

	private void setupListElements() {
		// The first item is always the welcome row, so tour i ends up at adapter position i + 1.
		curvedListItems = new ArrayList<CurvedListItem>();
		CurvedListItem welcomeListItem = new CurvedListItem();
		welcomeListItem.setTitle(tourFeed.getWelcomeDescription().getTitle()
				.toString());
		welcomeListItem.setSubTitle(tourFeed.getWelcomeDescription()
				.getSubTitle().toString());
		Log.d("TOUR",tourFeed.getWelcomeDescription()
				.getSubTitle().toString());
		welcomeListItem.setIcon(getResources().getDrawable(R.drawable.welcome));
		curvedListItems.add(welcomeListItem);

		for (int i = 0; i < tourFeed.getTours().size(); i++) {
			CurvedListItem tour = new CurvedListItem();
			tour.setTitle(tourFeed.getTours().get(i).getTitle().toString());
			tour.setSubTitle(tourFeed.getTours().get(i).getSubtitle()
					.toString());
			// The icon is chosen from the feed's image name. Names other than start, restaurants
			// and places leave the row without an icon.
			if (tourFeed.getTours().get(i).getImageName().equals("start"))
				tour.setIcon(getResources().getDrawable(R.drawable.start));
			else if (tourFeed.getTours().get(i).getImageName()
					.equals("restaurants"))
				tour.setIcon(getResources().getDrawable(R.drawable.restaurants));
			else if (tourFeed.getTours().get(i).getImageName()
					.equals("places"))
				tour.setIcon(getResources().getDrawable(R.drawable.places));
			curvedListItems.add(tour);
		}
		CurvedListAdapter curvedListAdapter = new CurvedListAdapter(this,
				curvedListItems, resources);

		// Rows are added straight into the LinearLayout rather than through a ListView. Each row
		// keeps its position as its tag, which onClick reads back.
		for (int i = 0; i < curvedListAdapter.getCount(); i++) {
			View item = curvedListAdapter.getView(i, null, null);
			item.setTag(i);
			Log.d("TOUR",item.getTag().toString());
			item.setOnClickListener(this);
			listLayout.addView(item);
		}

	}

	public void onFeedRetrevied(int statusCode) {
		if (statusCode == HttpStatus.SC_OK) {
			tourFeed = TourFeed.getInstance();
			// Hides the spinner that onResume showed. setList hides it again once the rows are
			// built.
			progressBar.setVisibility(View.GONE);
			setList();

		} else {
			showDialog(DIALOG_NO_NET);
		}

	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
	}

}
