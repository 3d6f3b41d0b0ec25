/*
 * Shows one campus tour on a Google map with place pins, an optional waypoint path and numbered
 * balloons the user steps through with up and down arrows. On each resume it either downloads the
 * tour feed or reuses the loaded one, and onFeedRetrevied picks the tour from the "tourIndex"
 * intent extra, registers for location updates and rebuilds every overlay. The GPS tab toggles a
 * flag that lets location updates look for the nearest place: a fix within 30 metres of a place
 * opens its description, and a fix more than 16090 metres from the tour's centre shows the
 * off-campus dialog. currentActiveIndex and placeIndex keep the selected place in step across
 * arrow clicks, balloon focus changes, taps and returns from the description screen. The chosen
 * map type is saved in shared preferences and applied again in onCreate.
 */
package com.talredex.Straxis.CampusTour.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.CampusTour.Model.Place;
import com.talredex.Straxis.CampusTour.Model.Tour;
import com.talredex.Straxis.CampusTour.Model.TourFeed;
import com.talredex.Straxis.CampusTour.Overlays.WayPointOverlay;
import com.talredex.Straxis.CampusTour.Parser.TourFeedParser;
import com.talredex.Straxis.Common.Overlays.BubbleBalloonItemizedOverlay;
import com.talredex.Straxis.Common.Overlays.OverlayTapListener;
import com.talredex.Straxis.Common.Overlays.PlaceOverlay;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.LocationAcquirer.LocationAcquirer;
import com.talredex.Straxis.LocationAcquirer.LocationDialogListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.UI.QuickAction.ActionItem;
import com.talredex.Straxis.UI.QuickAction.QuickActionBar;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

public class TourMap extends MapActivity implements View.OnClickListener,
		OverlayTapListener, LocationListener, OnFeedRetreivedListener,
		LocationDialogListener, ItemizedOverlay.OnFocusChangeListener {
	public static final String TAG = "TourMapActivity";
	public static final int LOCATION_CHANGE = 155;
	/**
	 * Radius in metres, compared with Location.distanceBetween results in handleLocationUpdate; a
	 * fix farther than this from the tour's centre gets the off-campus dialog and no location
	 * marker.
	 */
	protected static final float TEN_MILES = 16090.0F;
	private DownloadOrRetreiveTask downloadTask;
	/**
	 * Request code for the location settings screen; onActivityResult skips restoring the balloon
	 * selection when it sees this code, and onCreateDialog passes the same value 999 as a literal.
	 */
	private static final int LOCATION_SETTINGS = 999;
	public static final int DOWNLOAD_COMPLETED = 1;
	protected static final int NO_CONNECTION = 0;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_NO_NET = 0;
	private static final int DIALOG_OOM = 1;
	private static final int DIALOG_NO_LOCATION = 3;
	private static final int DIALOG_OUT_OF_CAMPUS = 4;
	/** The root layout holding the map screen and the bottom bar. */
	private RelativeLayout relativeLayout = null;
	/** The progress bar. */
	private ProgressBar progressBar;
	private ImageView imgUpArrowButton;
	/**
	 * Read from the intent in onFeedRetrevied with a default of 0; tour 0 alone gets green start
	 * and red end pins plus the waypoint path.
	 */
	private int tourIndex;
	private ImageView imgDownArrowButton;
	private ImageView imgGPS;
	public TourFeed tourFeed;
	private MapView mapView;
	/**
	 * Index of the selected place; -1 from the intent means no place was passed, which setMap
	 * turns into 0 and a delayed balloon build.
	 */
	private int currentActiveIndex = 0;
	private MapController mapController;

	private LocationManager locationManager;
	private String provider;
	private List<Overlay> mapOverlays;
	private Location lastKnownLocation;
	/**
	 * Tracking flag flipped between 0 and 1 by the GPS tab; it starts at 0, so onLocationChanged
	 * ignores updates until the first tap.
	 */
	private int mapList;
	/**
	 * Place last opened through onTap, used by onActivityResult to select that balloon again on
	 * return.
	 */
	private int placeIndex;
	private LocationAcquirer locationAcquirer;
	private BubbleBalloonItemizedOverlay balloonOverlay;
	private PlaceOverlay currentLocationOverlay;
	private Tour tourData;
	private String mapMode;
	private RelativeLayout gpsTab;
	private RelativeLayout showMapTab;
	private RelativeLayout mapTypeTab;
	protected QuickActionBar quicAction;
	private ActionItem normalMap;
	private ActionItem satelliteMap;
	private BottomBar bottomBar;
	protected static final int MODE_CALCULATE_NEAREST = 1;

	/**
	 * Builds the screen in code: the inflated map layout fills the parent except for a 40dp bottom
	 * margin, and the BottomBar is pinned into that space.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		relativeLayout = new RelativeLayout(this);
		LayoutInflater factory = LayoutInflater.from(this);
		final View inflatedView = factory.inflate(
				R.layout.campustour_tourmap_main, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// 40dp turned into pixels so the map stops above the bottom bar, e.g. 60 pixels on a
		// screen with density 1.5.
		layoutParams.bottomMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40f, getResources()
						.getDisplayMetrics());
		relativeLayout.addView(inflatedView, layoutParams);

		bottomBar = new BottomBar(this);
		bottomBar.setFocusable(true);
		bottomBar.setFocusableInTouchMode(false);
		// Only a gained focus is forwarded to the bar; losing focus is not reported to it.
		bottomBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					bottomBar.onFocusChanged(hasFocus);

			}
		});

		RelativeLayout.LayoutParams layoutParamsFlipper = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsFlipper.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(bottomBar, layoutParamsFlipper);

		setContentView(relativeLayout);
		Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
		Utils.setTopBarStyle(this, R.id.farleftHalftone, R.id.farleftShine);
		Utils.setTopBarStyle(this, R.id.leftHalftone, R.id.leftShine);
		Utils.setTopBarStyle(this, R.id.rightHalftone, R.id.rightShine);
		Utils.setTopBarStyle(this, R.id.farrightHalftone, R.id.farrightShine);
		imgGPS = (ImageView) findViewById(R.id.gps);
		imgGPS.setOnClickListener(this);

		gpsTab = (RelativeLayout) findViewById(R.id.tab_layout1);
		showMapTab = (RelativeLayout) findViewById(R.id.tab_layout3);

		findViewById(R.id.tab_layout2).setOnClickListener(this);
		findViewById(R.id.leftarrow).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(true);
		TextView textView = (TextView) findViewById(R.id.Title);
		textView.setText("" + getString(R.string.tour));

		mapTypeTab = (RelativeLayout) findViewById(R.id.tab_layout4);
		mapTypeTab.setOnClickListener(mapTypeListener);
		ImageView maptype = (ImageView) findViewById(R.id.map_view);
		maptype.setOnClickListener(mapTypeListener);
		// The default "none" matches no case in setMapMode and falls to its last branch, giving
		// the plain map.
		SharedPreferences prefs = getSharedPreferences("u360prefs",
				Context.MODE_PRIVATE);
		mapMode = prefs.getString("mapMode_tour", "none");
		setMapMode(mapMode, mapView);

		createMapTypeActionItems();
		imgUpArrowButton = (ImageView) findViewById(R.id.upArrow);
		imgDownArrowButton = (ImageView) findViewById(R.id.downArrow);
		imgUpArrowButton.setVisibility(View.VISIBLE);
		imgDownArrowButton.setVisibility(View.VISIBLE);
		imgUpArrowButton.setOnClickListener(this);
		imgDownArrowButton.setOnClickListener(this);
		// The arrows are shown but stay disabled until setBaloonOverlay enables them once a tour
		// is loaded, so their handlers never run without tourData and balloonOverlay.
		imgUpArrowButton.setEnabled(false);
		imgDownArrowButton.setEnabled(false);

		// Falls back to -1 when the caller gave no place.
		currentActiveIndex = getIntent().getIntExtra("placeIndex", -1);

		// This activity is passed as both arguments; the LocationDialogListener callbacks it
		// implements below do nothing.
		locationAcquirer = new LocationAcquirer(this, this);
		locationAcquirer.isSwitchToWirelessRequired(true);
		locationAcquirer.setSilent(true);
	}

	/**
	 * Runs on every return to the screen, so the map is rebuilt each time; with the feed already
	 * in memory, onFeedRetrevied is called directly with SC_OK instead of waiting for a download.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		progressBar.setVisibility(View.VISIBLE);
		if (TourFeed.getInstance().getTours() == null) {
			// The task is given this activity as its OnFeedRetreivedListener, whose callback is
			// onFeedRetrevied.
			downloadTask = new DownloadOrRetreiveTask(this, "CampusTour",
					getString(R.string.tourFeed), Utils.buildFeedUrl(
							getApplicationContext(), R.string.tourFeed),
					new TourFeedParser(), false, this);
			downloadTask.execute();

		} else {
			onFeedRetrevied(HttpStatus.SC_OK);

		}
		// Called on every resume, whether or not the feed is ready.
		locationAcquirer.getLocation(true);

	}

	/**
	 * Stops the download and location updates while the screen is hidden; setData registers for
	 * updates again on the next resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (downloadTask != null)
			downloadTask.cancel(true);
		if (locationManager != null)
			locationManager.removeUpdates(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (locationManager != null)
			locationManager.removeUpdates(this);
	}

	/**
	 * Builds the two menu items once; each new QuickActionBar made in mapTypeListener reuses them,
	 * and their clicks apply and save the type and then dismiss whatever bar quicAction holds at
	 * that moment.
	 */
	private void createMapTypeActionItems() {
		normalMap = new ActionItem();
		normalMap.setTitle("Map ");
		normalMap.setIcon(this.getResources().getDrawable(
				R.drawable.map_map));
		normalMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setMapType("map");
				quicAction.dismiss();
			}
		});
		satelliteMap = new ActionItem();
		satelliteMap.setTitle("Satellite ");
		satelliteMap.setIcon(this.getResources().getDrawable(
				R.drawable.map_satellite));
		satelliteMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setMapType("satellite");
				quicAction.dismiss();
			}
		});

	}

	/**
	 * Highlights the map-type tab and anchors a fresh QuickActionBar on it on each click, so
	 * quicAction is always set before an item can be clicked.
	 */
	private View.OnClickListener mapTypeListener = new View.OnClickListener() {
		public void onClick(View event) {
			gpsTab.setBackgroundResource(R.drawable.green);
			showMapTab.setBackgroundResource(R.drawable.green);
			mapTypeTab.setBackgroundResource(R.drawable.darkgreen);
			quicAction = new QuickActionBar(mapTypeTab);
			quicAction.addActionItem(normalMap);
			quicAction.addActionItem(satelliteMap);
			quicAction.show();
		}
	};

	/**
	 * Only the satellite setting differs between branches: "satellite" and "hybrid" turn it on,
	 * and any other string, including "none", gives the plain map; traffic is off in every case.
	 */
	void setMapMode(String mapMode, MapView mapView) {
		if (mapMode.equals("map")) {
			mapView.setSatellite(false);
			mapView.setTraffic(false);
		} else if (mapMode.equals("satellite")) {

			mapView.setSatellite(true);
			mapView.setTraffic(false);
		} else if (mapMode.equals("hybrid")) {
			mapView.setSatellite(true);
			mapView.setTraffic(false);
		} else {
			mapView.setSatellite(false);
			mapView.setTraffic(false);

		}

	}

	/**
	 * Moves the highlight back to the show-map tab, applies the type and saves it under
	 * "mapMode_tour", the key onCreate reads at the next start.
	 */
	public void setMapType(String mapMode) {
		gpsTab.setBackgroundResource(R.drawable.green);
		showMapTab.setBackgroundResource(R.drawable.darkgreen);
		mapTypeTab.setBackgroundResource(R.drawable.green);
		setMapMode(mapMode, mapView);
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("mapMode_tour", mapMode);
		edit.commit();
	}

	/**
	 * Called from onFeedRetrevied once tourData is set; registers for location updates and then
	 * draws the map for that tour.
	 */
	private void setData() {

		// Initiate the Location Manager

		locationManager = (LocationManager) getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		criteria.setSpeedRequired(true);

		// Passing false lets disabled providers be chosen as well; the best match for fine
		// accuracy with speed support is used.
		provider = locationManager.getBestProvider(criteria, false);
		// Asks for updates with no minimum time and a minimum movement of 30 metres between them.
		locationManager.requestLocationUpdates(provider, 0, 30, this);

		setMap(tourData);

	}

	/**
	 * Dispatches by view id; the up and down arrows step the balloon selection and keep the arrow
	 * states in step with the ends of the place list.
	 */
	public void onClick(View v) {

		int setTapIndex = 0;
		// places is only read in the up-arrow branch, which can run only after setBaloonOverlay
		// has enabled the arrows, so tourData is set by then.
		ArrayList<Place> places = (tourData != null) ? tourData.getPlaceList() : null;
		if (v.getId() == R.id.upArrow) {
			int currentActiveIndex = balloonOverlay.getCurrentActiveIndex();

			Log.d(TAG, "CurrentActive Index " + currentActiveIndex);
			// Example: with 5 places and the balloon at 3, the next index is 4, which equals size
			// - 1, so the up arrow greys out and the down arrow is enabled.
			setTapIndex = currentActiveIndex + 1;
			(this.balloonOverlay).setTap(setTapIndex);
			if (setTapIndex == places.size() - 1) {
				imgUpArrowButton.setImageResource(R.drawable.headeruparrow_inactive);
				imgUpArrowButton.setEnabled(false);
			} else {
				imgUpArrowButton.setImageResource(R.drawable.headeruparrow);
				imgUpArrowButton.setEnabled(true);
			}
			imgDownArrowButton.setImageResource(R.drawable.headerdownarrow);
			imgDownArrowButton.setEnabled(true);
			currentActiveIndex = balloonOverlay.getCurrentActiveIndex();

		} else if (v.getId() == R.id.downArrow) {
			this.currentActiveIndex = balloonOverlay.getCurrentActiveIndex();
			Log.d(TAG, "CurrentActive Index " + this.currentActiveIndex);
			// Steps back one place but never below 0; e.g. from 2 it goes to 1, and from 1 it goes
			// to 0, which greys out the down arrow.
			setTapIndex = (currentActiveIndex != 0) ? this.currentActiveIndex - 1
					: 0;
			balloonOverlay.setTap(setTapIndex);
			if (setTapIndex == 0) {
				imgDownArrowButton.setImageResource(R.drawable.headerdownarrow_inactive);
				imgDownArrowButton.setEnabled(false);

			} else {
				imgDownArrowButton.setImageResource(R.drawable.headerdownarrow);
				imgDownArrowButton.setEnabled(true);

			}
			imgUpArrowButton.setImageResource(R.drawable.headeruparrow);
			imgUpArrowButton.setEnabled(true);
			this.currentActiveIndex = balloonOverlay.getCurrentActiveIndex();

		}

		else if (v.getId() == R.id.leftarrow) {

			finish();
		}

		else if (v.getId() == R.id.gps) {
			// The GPS tab flips tracking on or off for onLocationChanged, and each tap also checks
			// the current position at once.
			if (mapList == 0) {
				mapList = 1;
			} else {
				mapList = 0;
			}

			lastKnownLocation = Utils.getLastKnownLocation(getApplicationContext());
			// A latitude or longitude of exactly 0.0 is treated the same as having no fix.
			if (lastKnownLocation == null
					|| lastKnownLocation.getLongitude() == 0.0
					|| lastKnownLocation.getLatitude() == 0.0) {
				if (lastKnownLocation != null) {
					Log.e(TAG, "last turned 0");
				} else {
					Log.e(TAG, "NULL");

				}
				AlertDialog alert = new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle("Location Unavailable")
						.setMessage(getString(R.string.gps_message))
						.setPositiveButton("Close",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create();

				alert.show();

			}

			else if (lastKnownLocation != null && tourData != null) {
				// Runs the nearest-place check right away with the stored fix instead of waiting
				// for the next update.
				handleLocationUpdate(lastKnownLocation,
						TourMap.MODE_CALCULATE_NEAREST);

			}

		} else if (v.getId() == R.id.tab_layout2) {
			// Opens the list for the same tour and closes the map, so back from the list does not
			// return here.
			Intent intent = new Intent(this, TourList.class);
			intent.putExtra("tourIndex", tourIndex);
			startActivity(intent);
			finish();

		}

	}

	/**
	 * Builds the dialogs requested through showDialog; the no-network and out-of-memory dialogs
	 * close the activity on Ok, and an unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {

		case DIALOG_NO_NET:
			builder.setMessage(getString(R.string.noNetworkErrorMessage))
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							});
			alertDialog = builder.create();
			break;
		case DIALOG_OOM:
			builder.setMessage(
					"Not enough memory available to perform this operation ")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							});
			alertDialog = builder.create();
			break;
		case DIALOG_NO_LOCATION:
			alertDialog = builder
					.setIcon(R.drawable.icon)
					.setTitle("Location Unavailable")
					.setMessage(getString(R.string.gps_message))
					.setPositiveButton("Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Opens the system location settings with request code 999,
									// which onActivityResult recognises as LOCATION_SETTINGS and
									// does not treat as a return from a place.
									startActivityForResult(
											new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS),
											999);

								}
							})
					.setNegativeButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// Close writes "mapFlag" = 2 into the shared "u360prefs" file.
									SharedPreferences mapFlagPref = getSharedPreferences(
											"u360prefs", Context.MODE_PRIVATE);

									SharedPreferences.Editor edit = mapFlagPref.edit();
									edit.putInt("mapFlag", 2);
									edit.commit();

								}
							}).create();
			alertDialog = builder.create();
			break;
		case DIALOG_OUT_OF_CAMPUS:
			alertDialog = builder
					.setIcon(R.drawable.icon)
					.setTitle(getString(R.string.offCampusHeader))
					.setMessage(getString(R.string.offCampusMessage))
					.setPositiveButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
			alertDialog = builder.create();
			break;
		}

		return alertDialog;

	}

	/**
	 * Required by MapActivity; this map never shows a route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Steps run in this order: clear old overlays, add pins, add the waypoint path for tour 0, fit
	 * the camera to all places, then add the balloons. With no place given (-1) the first place is
	 * selected and the balloons are added after 2000 ms; otherwise they are added at once.
	 */
	protected void setMap(Tour tour) {
		mapController = mapView.getController();
		// Each resume builds the map again: the pins and balloons of the last build go first.
		mapView.getOverlays().clear();
		mapView.removeAllViews();

		mapView.invalidate();
		setPlaceOverlay();
		if (tourIndex == 0) {
			setPathOverlay();
		}
		// Centres and zooms on every place of the tour, not on the user's position.
		setZoomAndCentre(tour.getPlaceList());

		if (currentActiveIndex == -1) {
			currentActiveIndex = 0;
			mapView.invalidate();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					setBaloonOverlay();

				}
			}, 2000);
		} else {
			setBaloonOverlay();
			mapView.invalidate();

		}

	}

	/**
	 * Draws the tour's waypoints as one overlay above the pins already added.
	 */
	private void setPathOverlay() {

		WayPointOverlay wayPointOverlay = new WayPointOverlay(
				tourData.getWaypoints());
		mapView.getOverlays().add(wayPointOverlay);
		mapView.invalidate();

	}

	/*
	 * Set regular Place Overlays
	 */

	private void setPlaceOverlay() {
		int blueStart = 0;
		int blueEnd;
		mapOverlays = mapView.getOverlays();
		ArrayList<Place> places = tourData.getPlaceList();
		blueEnd = places.size();
		if (tourIndex == 0) {
			blueStart = blueStart + 1;
			blueEnd = blueEnd - 1;
		}
		PlaceOverlay placeOverLay = new PlaceOverlay(this.getResources()
				.getDrawable(R.drawable.bluepin), null);
		for (int i = blueStart; i < blueEnd; i++) {
			Place place = places.get(i);
			placeOverLay.addOverlay(place.toOverlayItem());
		}
		if (tourIndex == 0) {
			PlaceOverlay placeOverLay1 = new PlaceOverlay(this.getResources()
					.getDrawable(R.drawable.greenpin), null);
			Place p1 = places.get(0);
			placeOverLay1.addOverlay(p1.toOverlayItem());
			PlaceOverlay placeOverLayLast = new PlaceOverlay(this
					.getResources().getDrawable(R.drawable.redpin), null);
			Place p2 = places.get(places.size() - 1);
			placeOverLayLast.addOverlay(p2.toOverlayItem());
			// Added in start, middle, end order after any overlays already in the list.
			mapOverlays.add(placeOverLay1);
			mapOverlays.add(placeOverLay);
			mapOverlays.add(placeOverLayLast);

		} else {
			mapOverlays.add(placeOverLay);

		}
		mapView.invalidate();
	}

	/*
	 * Setting Balloon Overlays
	 */

	private void setBaloonOverlay() {

		mapView.invalidate();
		mapOverlays = mapView.getOverlays();
		ArrayList<Place> places = tourData.getPlaceList();
		// The balloon overlay holds every place, numbered from 1 in its title, and is added below
		// the pin overlays so the start and end pins stay visible; taps pass through the pins to it.
		balloonOverlay = new BubbleBalloonItemizedOverlay(this.getResources()
				.getDrawable(R.drawable.bluepin), mapView, this);
		// 30 scaled by the density value kept in ApplicationController, e.g. 45 pixels at density
		// 1.5.
		balloonOverlay.setBalloonBottomOffset((int) (30 * ApplicationController.density));
		balloonOverlay.setOnFocusChangeListener(this);
		for (int i = 0; i < places.size(); i++) {
			Place place = places.get(i);
			balloonOverlay.addOverlay(place.toOverlayItem("#" + (i + 1) + " "
					+ place.getName(), null));
		}
		mapOverlays.add(0, balloonOverlay);
		mapView.invalidate();
		balloonOverlay.setTap(currentActiveIndex);
		imgUpArrowButton.setEnabled(true);
		imgDownArrowButton.setEnabled(true);
		// Down shows active only past the first place, and up shows active only before the last;
		// with 3 places and index 2, up shows inactive.
		if (currentActiveIndex > 0)
			imgDownArrowButton.setImageResource(R.drawable.headerdownarrow);
		else
			imgDownArrowButton
					.setImageResource(R.drawable.headerdownarrow_inactive);
		if (currentActiveIndex < places.size() - 1)
			imgUpArrowButton.setImageResource(R.drawable.headeruparrow);
		else
			imgUpArrowButton
					.setImageResource(R.drawable.headeruparrow_inactive);
	}

	/*
	 * Set CurrentLocation Overlay
	 */
	private void setCurrenLocationOverlay(Location location) {
		if (location != null && !(location.getLongitude() == 0.0)
				&& !(location.getLatitude() == 0.0)) {

			mapOverlays = mapView.getOverlays();
			if (currentLocationOverlay != null) {
				mapOverlays.remove(currentLocationOverlay);
			}
			currentLocationOverlay = new PlaceOverlay(this.getResources()
					.getDrawable(R.drawable.currentlocation), null);
			// Degrees are turned into the microdegrees GeoPoint expects, e.g. 40.5 becomes
			// 40500000.
			GeoPoint geoPoint = new GeoPoint(
					(int) (location.getLatitude() * 1e6),
					(int) (location.getLongitude() * 1e6));
			OverlayItem oItem = new OverlayItem(geoPoint, "CurrentLocation",
					null);
			currentLocationOverlay.addOverlay(oItem);
			mapController.animateTo(geoPoint);
			mapOverlays.add(currentLocationOverlay);
			mapView.invalidate();
		}

	}

	/**
	 * The tour's centre is the middle of the box around its places; a fix beyond TEN_MILES from it
	 * shows the off-campus dialog and nothing else. Otherwise, in nearest mode, every place is
	 * measured and the closest is chosen; within 30 metres its balloon is selected and its
	 * description opened. The current-location marker is drawn in every in-range case.
	 */
	private void handleLocationUpdate(Location currentLocation, int mode) {

		if (currentLocation != null && (currentLocation.getLongitude() != 0.0)
				&& (currentLocation.getLatitude() != 0.0)) {
			ArrayList<Integer> lats = findMinMaxLatitude(tourData
					.getPlaceList());
			ArrayList<Integer> longs = findMinMaxLongitude(tourData
					.getPlaceList());
			int minLatitude = lats.get(0);
			int maxLatitude = lats.get(1);
			// Midpoint in microdegrees, e.g. a box from 40100000 to 40120000 gives 40110000.
			int centerLatitude = (minLatitude + maxLatitude) / 2;
			int minLongitude = longs.get(0);
			int maxLongitude = longs.get(1);
			int centerLongitude = (minLongitude + maxLongitude) / 2;
			GeoPoint mapCenter = new GeoPoint(centerLatitude, centerLongitude);
			float[] result = new float[1];
			// The centre goes back to degrees for distanceBetween, which writes the distance in
			// metres into result[0].
			Location.distanceBetween(currentLocation.getLatitude(),
					currentLocation.getLongitude(),
					mapCenter.getLatitudeE6() / 1E6,
					mapCenter.getLongitudeE6() / 1E6, result);

			if (result[0] > TEN_MILES) {
				showDialog(DIALOG_OUT_OF_CAMPUS);
			} else {
				if (mode == MODE_CALCULATE_NEAREST) {
					float distance = 0;
					int index = 0;
					float distances[] = null;
					for (int idx = 0; idx < tourData.getPlaceList().size(); idx++) {

						Place place = tourData.getPlaceList().get(idx);
						distances = new float[1];
						Location.distanceBetween(
								currentLocation.getLatitude(),
								currentLocation.getLongitude(),
								place.getLatitude(), place.getLongitude(),
								distances);
						// The first place seeds the minimum, and a later place replaces it only
						// when strictly closer, so on a tie the earlier index wins. Example:
						// distances 120, 25, 25 give index 1, and 25 <= 30 opens place 1.
						if (idx == 0) {
							distance = distances[0];
							index = idx;
						}

						else if (distances[0] < distance) {
							distance = distances[0];
							index = idx;

						}

					}
					Log.d(TAG, "Distance " + distance + " " + index);
					if (distance <= 30.0) {
						Log.d(TAG, "Fired Distance " + distance + " " + index);
						if (balloonOverlay != null)
							balloonOverlay.setTap(index);
						onTap(index, true);

					}
				}

				setCurrenLocationOverlay(currentLocation);

			}
		} else {
			Log.d(TAG, "Location is null");
		}

	}

	/**
	 * Handles a balloon tap and the automatic open from handleLocationUpdate (isAuto true). It
	 * records the index in both placeIndex and currentActiveIndex, so the same balloon is selected
	 * when the description screen returns.
	 */
	public void onTap(int index, boolean isAuto) {

		Log.d(TAG, "OnTapFired "
				+ tourData.getPlaceList().get(index).getName());
		Intent intent = new Intent(this, PlaceDescription.class);
		intent.putExtra("tourIndex", tourIndex);
		intent.putExtra("placeIndex", index);
		intent.putExtra("From", "map");
		intent.putExtra("isAutoFired", isAuto);
		placeIndex = index;
		currentActiveIndex = placeIndex;
		// The place index is used as the request code; startActivityIfNeeded returns false when
		// this activity is already the best handler and nothing is launched.
		boolean isActivityRequired = startActivityIfNeeded(intent, index);
		if (isActivityRequired)
			Log.d(TAG, "Starting Activity");
		else
			Log.d(TAG, "Not Starting  Activity");
	}

	/**
	 * On return from a place description the balloon for that place is selected again; a return
	 * from the location settings leaves the selection as it is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LOCATION_SETTINGS) {
			balloonOverlay.setTap(placeIndex);
			currentActiveIndex = placeIndex;
		}
	};

	/**
	 * Ignored until the GPS tab has turned tracking on; each fix after that is stored and checked
	 * for a nearby place, which can open its description without a tap.
	 */
	public void onLocationChanged(Location location) {
		if (mapList != 0) {
			Log.d(TAG, "Location Change Fired");

			lastKnownLocation = location;
			handleLocationUpdate(location, MODE_CALCULATE_NEAREST);
		}

	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/*
	 * Find min Max latitudes
	 */
	private ArrayList<Integer> findMinMaxLatitude(ArrayList<Place> places) {
		ArrayList<Integer> lats = new ArrayList<Integer>();
		int min = 81000000, max = -81000000;
		for (Place place : places) {
			int placeLat = place.getLatitude1E6();
			if (min > placeLat) {
				min = placeLat;
			}
			if (max < placeLat) {
				max = placeLat;
			}
		}
		lats.add(min);
		lats.add(max);

		return lats;

	}

	/*
	 * Find min Max Longs
	 */
	private ArrayList<Integer> findMinMaxLongitude(ArrayList<Place> places) {
		ArrayList<Integer> longs = new ArrayList<Integer>();
		int min = 181000000, max = -181000000;
		for (Place place : places) {
			int placeLong = place.getLongitude1E6();
			if (min > placeLong) {
				min = placeLong;
			}
			if (max < placeLong) {
				max = placeLong;
			}
		}
		longs.add(min);
		longs.add(max);

		return longs;
	}

	/*
	 * Set Zoom level accordingly pass the list to be zoomed into
	 */
	private void setZoomAndCentre(ArrayList<Place> places) {
		mapController = mapView.getController();
		ArrayList<Integer> lats = findMinMaxLatitude(places);
		ArrayList<Integer> longs = findMinMaxLongitude(places);
		int latSpan = Math.abs(lats.get(0) - lats.get(1));
		int longSpan = Math.abs(longs.get(0) - longs.get(1));
		int minLatitude = lats.get(0);
		int maxLatitude = lats.get(1);
		int centerLatitude = (minLatitude + maxLatitude) / 2;
		int minLongitude = longs.get(0);
		int maxLongitude = longs.get(1);
		int centerLongitude = (minLongitude + maxLongitude) / 2;
		GeoPoint mapCenter = new GeoPoint(centerLatitude, centerLongitude);
		mapController.animateTo(mapCenter);
		mapController.zoomToSpan(latSpan, longSpan);
	}

	/**
	 * Entry point once the feed is available, either from the download task or directly from
	 * onResume. On 200 it hides the progress bar, takes the tour at the intent's "tourIndex"
	 * (default 0) and builds the map; any other status shows the no-network dialog, whose Ok
	 * closes the screen.
	 */
	public void onFeedRetrevied(int statusCode) {
		if (HttpStatus.SC_OK == statusCode) {
			progressBar.setVisibility(View.GONE);
			tourFeed = TourFeed.getInstance();
			tourIndex = getIntent().getIntExtra("tourIndex", 0);
			tourData = tourFeed.getTours().get(tourIndex);
			setData();
		} else
			showDialog(DIALOG_NO_NET);

	}

	/**
	 * The acquirer's result callbacks are empty, so its outcome does not change this screen
	 * directly.
	 */
	public void onSuccess(Location location) {

	}

	public void onError() {

	}

	public void onCancel() {

	}

	public void onLocationNotAllowed() {

	}

	/**
	 * Keeps currentActiveIndex and the arrows in step when a balloon gains focus, posted to the
	 * handler so it runs after the current event. The last place disables up and the first
	 * disables down; with a single place, index 0 equals size - 1, so the first branch wins and up
	 * is disabled while down stays enabled.
	 */
	public void onFocusChanged(final ItemizedOverlay overlay,
			final OverlayItem newFocus) {

		final ArrayList<Place> places = this.tourData.getPlaceList();
		if (overlay instanceof BubbleBalloonItemizedOverlay) {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				public void run() {
					int item = ((BubbleBalloonItemizedOverlay) overlay)
							.getIndex(newFocus);
					currentActiveIndex = item;
					if (item == (places.size() - 1)) {
						imgUpArrowButton
								.setImageResource(R.drawable.headeruparrow_inactive);
						imgUpArrowButton.setEnabled(false);
						imgDownArrowButton
								.setImageResource(R.drawable.headerdownarrow);
						imgDownArrowButton.setEnabled(true);

					} else if (item == 0) {
						imgUpArrowButton
								.setImageResource(R.drawable.headeruparrow);
						imgUpArrowButton.setEnabled(true);
						imgDownArrowButton
								.setImageResource(R.drawable.headerdownarrow_inactive);
						imgDownArrowButton.setEnabled(false);
					} else {
						imgUpArrowButton
								.setImageResource(R.drawable.headeruparrow);
						imgUpArrowButton.setEnabled(true);
						imgDownArrowButton
								.setImageResource(R.drawable.headerdownarrow);
						imgDownArrowButton.setEnabled(true);
					}

				}
			});

		}

	}

}
