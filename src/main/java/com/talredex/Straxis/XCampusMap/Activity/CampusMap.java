/*
 * Shows a campus map built from a downloaded map feed, with pins, balloons, a current-location pin
 * and a map/satellite switch. onCreate builds the layout and wires the tabs. onResume reads the
 * intent extras and either reuses the loaded feed or starts a DownloadOrRetreiveTask, whose
 * callback onFeedRetrevied calls setMap to choose the campus and build the overlays. Location
 * fixes from LocationAcquirer arrive in onSuccess, and balloon taps arrive in onTap, which opens
 * the detail screen. The "mapMode" string in the "u360prefs" preferences is read in onCreate and
 * written by setMapType and setMap, so the chosen map type carries over to later launches.
 */
package com.talredex.Straxis.XCampusMap.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.talredex.Straxis.ApplicationController.ApplicationController;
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
import com.talredex.Straxis.XCampusMap.Model.Building;
import com.talredex.Straxis.XCampusMap.Model.Campus;
import com.talredex.Straxis.XCampusMap.Model.MapFeed;
import com.talredex.Straxis.XCampusMap.Parser.MapFeedParser;

import java.util.List;

import org.apache.http.HttpStatus;

/**
 * Acts as its own listener for location results, for feed download completion and for balloon
 * taps, so each of these callbacks works on the fields set by onResume and setMap.
 */
public class CampusMap extends MapActivity implements LocationDialogListener, OnFeedRetreivedListener, OverlayTapListener {
	/**
	 * Values of the "MapMode" intent extra and of currentMapMode; setMap uses them to pick between
	 * centring on the campus, showing one located building, and centring and then requesting a
	 * location fix.
	 */
	public static final int MODE_DEFAULT_DISPLAY = 0;
	public static final int MODE_LOCATION_DISPLAY = 1;
	public static final int MODE_CURRENT_LOCATION_DISPLAY = 2;
	public static final int MODE_MAP_TYPE_DISPLAY = 3;

	private static final String TAG = "CampusMap";

	/**
	 * Ten miles in metres, at 1609 m per mile: 16090. onSuccess compares it with the distance that
	 * Location.distanceBetween returns, which is also in metres.
	 */
	protected static final float TEN_MILES = 10 * 1609;

	private BubbleBalloonItemizedOverlay balloonOverlay;

	private TextView titleTextView;
	public MapFeedParser mapFeedParser = new MapFeedParser();
	private MapFeed mapFeed;

	private Campus currentCampus;
	private Building currentBuilding;

	private String campusID;
	private String buildingID;

	/**
	 * onResume reloads the map only while this is not MODE_LOCATION_DISPLAY, so the mode set by
	 * onTap keeps the current map when the user returns from the detail screen.
	 */
	private int currentMapMode = MODE_DEFAULT_DISPLAY;

	private ProgressBar progressBar;
	private MapView mapView;
	private MapController mapController;
	private BottomBar bb;
	private ImageView imgBack;

	private ImageView imgGPS;
	private RelativeLayout gpsTab;

	private RelativeLayout searchTab;

	private ImageButton imgForwardArrow;

	private RelativeLayout mapTypeTab;

	private LocationAcquirer locationAcquirer;

	/**
	 * Copied from the feed in onFeedRetrevied; it chooses between the pin branch and the
	 * single-location branch of setMap, and onTap uses it too.
	 */
	private boolean isPinsEnabled = false;

	private RelativeLayout showMapTab;

	/**
	 * Read from string resources in onCreate; buildingZoomLevel is raised to at least
	 * defaultZoomLevel.
	 */
	private int defaultZoomLevel;

	private int buildingZoomLevel;

	private QuickActionBar quicAction;

	private ActionItem normalMap;

	private ActionItem satelliteMap;

	private TableLayout mapTypeTable;

	/**
	 * Holds "none" until a type is saved; setMap then replaces it with the feed's default view and
	 * saves that.
	 */
	private String mapMode;

	private String latitude;

	private String longitude;

	private String locationTitle;

	/**
	 * Index, in the current campus's building list, of the pin whose building id matched
	 * buildingID; later pin passes tap this balloon again.
	 */
	private int currentIndex;

	protected PlaceOverlay placeOverlay;

	private DownloadOrRetreiveTask downloadTask;

	/**
	 * Feed address taken from the "Url" extra, or built from R.string.mapFeed when the extra is
	 * missing or too short.
	 */
	private String urlMapFeed = null;

	/**
	 * Cleared at the end of the first pin pass in setMap.
	 */
	private boolean isFirstTime = true;

	private TextView tvLocation;

	private static final int DIALOG_NO_NET = 0;
	private static final int DIALOG_NO_DATA = 1;
	private static final int DIALOG_OUT_OF_CAMPUS = 2;
	private static final int DIALOG_NO_LOCATION = 3;
	/**
	 * Request codes for startActivityForResult; only LOCATION_CHOOSER is checked in
	 * onActivityResult.
	 */
	private static final int LOCATION_DISPLAY_DETAILS_REQUEST = 444;
	private static final int LOCATION_CHOOSER = 333;
	protected static final int LOCATION_SETTINGS = 999;

	private boolean isFromLocationChooser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When true, the first pin pass does not open a balloon for the selected building.
		isFirstTime = getIntent().getBooleanExtra("dontShowPinFirstTime", true);

		// Root layout stacks the inflated screen, the zoom controls and the bottom bar; children
		// added later are drawn on top, so the controls sit over the map.
		RelativeLayout layout = new RelativeLayout(this);

		LayoutInflater inf = LayoutInflater.from(this);
		View v = inf.inflate(R.layout.xcampusmap_campusmap_main, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Appending custom view
		layout.addView(v, lp);

		// ZoomControls
		zoomControls = new ZoomControls(this);
		zoomControls.setVisibility(View.VISIBLE);
		// Bottom padding of 10 dp, converted to pixels for the current screen density.
		zoomControls.setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));

		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapController.zoomIn();
			}
		});

		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapController.zoomOut();
			}
		});
		RelativeLayout.LayoutParams zoomLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (ApplicationController.isLowResolution) {
			// Raw pixel margin that lifts the zoom controls above the bottom bar: 40 px on
			// low-resolution screens, otherwise 80 px.
			zoomLayout.bottomMargin = 40;
		} else {
			zoomLayout.bottomMargin = 80;
		}
		zoomLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		zoomLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(zoomControls, zoomLayout);
		// end ZoomControls

		bb = new BottomBar(this);
		Utils.enableFocus(this, v);

		lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Appending custom view
		layout.addView(bb, lp);

		setContentView(layout);

		titleTextView = (TextView) findViewById(R.id.Title);
		// Falls back to the generic campus map title when no "Title" extra is given; onResume may
		// later replace it with the "CampusName" extra.
		String str = getIntent().getStringExtra("Title");
		if (str == null) {
			str = getString(R.string.campusmap);
		}
		titleTextView.setText(str);
		setTitle(str);
		Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
		Utils.setTopBarStyle(this, R.id.farleftHalftone, R.id.farleftShine);
		Utils.setTopBarStyle(this, R.id.leftHalftone, R.id.leftShine);
		Utils.setTopBarStyle(this, R.id.rightHalftone, R.id.rightShine);
		Utils.setTopBarStyle(this, R.id.farrightHalftone, R.id.farrightShine);

		progressBar = (ProgressBar) findViewById(R.id.Progress);

		// gps
		imgGPS = (ImageView) findViewById(R.id.gps);
		gpsTab = (RelativeLayout) findViewById(R.id.tab_layout1);

		imgGPS.setOnClickListener(curLocationClickListener);
		gpsTab.setOnClickListener(curLocationClickListener);

		mapView = (MapView) findViewById(R.id.mapView);
		// Kept hidden until onFeedRetrevied receives a feed with at least one campus.
		mapView.setVisibility(View.INVISIBLE);
		mapController = mapView.getController();

		// search
		searchTab = (RelativeLayout) findViewById(R.id.tab_layout2);
		searchTab.setOnClickListener(searchTabClickListener);
		// Enabled in onFeedRetrevied only after a non-empty feed arrives, because the search
		// screen is handed mapFeed.
		searchTab.setEnabled(false);

		// showMap
		showMapTab = (RelativeLayout) findViewById(R.id.tab_layout3);

		// back
		imgBack = (ImageView) findViewById(R.id.leftarrow);

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// forward
		tvLocation = (TextView) findViewById(R.id.rightarrowText);
		imgForwardArrow = (ImageButton) findViewById(R.id.rightarrow);

		tvLocation.setVisibility(View.GONE);
		// Campus-chooser controls stay hidden unless setMap finds more than one campus in the
		// feed.
		imgForwardArrow.setVisibility(View.INVISIBLE);
		tvLocation.setOnClickListener(locationClickListener);
		imgForwardArrow.setOnClickListener(locationClickListener);

		mapTypeTab = (RelativeLayout) findViewById(R.id.tab_layout4);
		mapTypeTab.setOnClickListener(mapTypeListener);

		ImageView img = (ImageView) findViewById(R.id.map_view);
		img.setOnClickListener(mapTypeListener);

		locationAcquirer = new LocationAcquirer(this, this);

		// Integer.parseInt throws NumberFormatException if the resource is not a plain integer.
		defaultZoomLevel = Integer.parseInt(getString(R.string.map_zoom));

		buildingZoomLevel = Integer.parseInt(getString(R.string.map_zoom_details));

		// Example: with map_zoom 15 and map_zoom_details 12, the building zoom becomes 15, so
		// showing a building never zooms out past the campus view.
		if (buildingZoomLevel < defaultZoomLevel) {
			buildingZoomLevel = defaultZoomLevel;
		}

		// The same file and mode are used in setMapType and setMap.
		SharedPreferences settings = getSharedPreferences("u360prefs", MODE_PRIVATE);
		mapMode = settings.getString("mapMode", "none");

		// With no saved type, setMapMode("none") shows satellite imagery until setMap applies and
		// saves the feed's default view.
		if (mapMode.equals("none")) {
			setMapMode(mapMode, mapView);

		}

		createMapTypeActionItems();

		urlMapFeed = getIntent().getStringExtra("Url");
		if (urlMapFeed == null) {
			urlMapFeed = Utils.buildFeedUrl(this, R.string.mapFeed);
		} else {
			// Extras shorter than three characters, for example "ab", are treated as missing and
			// replaced by the built feed address.
			if (urlMapFeed.length() < 3) {
				urlMapFeed = Utils.buildFeedUrl(this, R.string.mapFeed);
			}
		}

	}

	/**
	 * Builds the two menu entries once; mapTypeListener adds the same items to a new
	 * QuickActionBar on each tap, so this must run before that listener can fire.
	 */
	private void createMapTypeActionItems() {

		normalMap = new ActionItem();
		normalMap.setTitle("Map ");
		normalMap.setIcon(getResources().getDrawable(R.drawable.map_map));
		normalMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setMapType("map");
				// quicAction is the bar built by mapTypeListener, which always exists by the time
				// one of its items can be clicked.
				quicAction.dismiss();
			}
		});

		satelliteMap = new ActionItem();
		satelliteMap.setTitle("Satellite ");
		satelliteMap.setIcon(getResources().getDrawable(R.drawable.map_satellite));
		satelliteMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setMapType("satellite");
				quicAction.dismiss();
			}
		});
	}

	/**
	 * Hides the zoom controls and highlights the map-type tab while the menu is open; setMapType
	 * shows the controls again and moves the highlight back to the show-map tab.
	 */
	private View.OnClickListener mapTypeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			zoomControls.setVisibility(View.INVISIBLE);
			gpsTab.setBackgroundResource(R.drawable.green);
			showMapTab.setBackgroundResource(R.drawable.green);
			mapTypeTab.setBackgroundResource(R.drawable.darkgreen);

			quicAction = new QuickActionBar(mapTypeTab);
			quicAction.addActionItem(normalMap);
			quicAction.addActionItem(satelliteMap);

			quicAction.show();

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_NO_NET:
			builder.setMessage(this.getString(R.string.noNetworkErrorMessage)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					CampusMap.this.finish();

				}
			});
			dialog = builder.create();
			break;

		case DIALOG_NO_DATA:
			builder.setMessage(this.getString(R.string.noDataMessage)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					progressBar.setVisibility(View.VISIBLE);

					// A new parser gives the retried download an empty feed to fill; its result
					// returns through onFeedRetrevied.
					mapFeedParser = new MapFeedParser();

					downloadTask = new DownloadOrRetreiveTask(CampusMap.this, TAG, null, urlMapFeed, mapFeedParser, false, CampusMap.this);
					downloadTask.execute();

				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					CampusMap.this.finish();
				}
			});

			dialog = builder.create();
			break;
		case DIALOG_OUT_OF_CAMPUS:
			builder.setIcon(R.drawable.icon).setTitle(getString(R.string.offCampusHeader)).setMessage(getString(R.string.offCampusMessage))
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		case DIALOG_NO_LOCATION:
			builder.setIcon(R.drawable.icon).setTitle("Location Unavailable").setMessage(getString(R.string.gps_message))
					.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();

							startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS);
						}
					}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		default:
			// Unknown ids get no dialog.
			dialog = null;

		}

		return dialog;
	}

	/**
	 * Makes the new intent the one that onResume rereads, and has onResume reload the map for it,
	 * also when the map is in MODE_LOCATION_DISPLAY.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
		// Campus and building ids are stored only for a mode other than the default display;
		// onResume then rereads all of these from the new intent.
		this.currentMapMode = intent.getIntExtra("MapMode", MODE_DEFAULT_DISPLAY);
		this.latitude = intent.getStringExtra("Latitude");
		this.longitude = intent.getStringExtra("Longitude");
		this.locationTitle = intent.getStringExtra("LocationName");
		if (this.currentMapMode != MODE_DEFAULT_DISPLAY) {
			this.campusID = intent.getStringExtra("CampusID");
			this.buildingID = intent.getStringExtra("BuidingID");

		}
		// onResume sets the mode from the new intent; until then it must not skip the reload.
		this.currentMapMode = MODE_DEFAULT_DISPLAY;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped in MODE_LOCATION_DISPLAY so the map is kept as it is on return from a detail
		// screen; onNewIntent resets the mode so that a new intent is still loaded.
		if (currentMapMode != MODE_LOCATION_DISPLAY) {
			progressBar.setVisibility(View.VISIBLE);
			currentMapMode = getIntent().getIntExtra("MapMode", MODE_DEFAULT_DISPLAY);
			latitude = getIntent().getStringExtra("Latitude");
			longitude = getIntent().getStringExtra("Longitude");
			locationTitle = getIntent().getStringExtra("LocationName");
			campusID = getIntent().getStringExtra("CampusID");
			buildingID = getIntent().getStringExtra("BuidingID");

			String titleName = getIntent().getStringExtra("CampusName");
			if (titleName != null) {
				// Names of one character or less leave the current title in place.
				if (titleName.length() > 1) {
					titleTextView.setText(titleName);
					setTitle(titleName);
				}
			}

			Log.d(TAG, "CampusID " + campusID);
			Log.d(TAG, "BuildingID " + buildingID);
			// Example: CampusID "c1" with BuidingID "b2" forces MODE_LOCATION_DISPLAY whatever the
			// "MapMode" extra says.
			if ((campusID != null) && (buildingID != null)) {
				currentMapMode = MODE_LOCATION_DISPLAY;
			}

			mapView.getOverlays().clear();
			mapView.invalidate();
			// A feed that is already loaded and has campuses is reused by calling the download
			// callback directly with HTTP 200, so no new download starts.
			if ((mapFeed != null) && (mapFeed.getBuildings().getCampus().size() != 0)) {
				onFeedRetrevied(HttpStatus.SC_OK);
			} else {
				downloadTask = new DownloadOrRetreiveTask(CampusMap.this, TAG, null, urlMapFeed, mapFeedParser, false, CampusMap.this);
				downloadTask.execute();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the feed task if one was started.
		if (downloadTask != null)
			downloadTask.cancel(true);
	}

	// Anything other than "map" shows satellite imagery
	void setMapMode(String t, MapView mapView) {
		mapView.setTraffic(false);

		if (t.equals("map")) {
			mapView.setSatellite(false);
		} else {
			mapView.setSatellite(true);
		}
	}

	/**
	 * Required by MapActivity; returns false because this screen shows no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	private ZoomControls zoomControls;

	/**
	 * Applies and saves the chosen type, moves the highlight back to the show-map tab, resets the
	 * zoom to defaultZoomLevel and shows the zoom controls that mapTypeListener hid.
	 */
	public void setMapType(String type) {
		gpsTab.setBackgroundResource(R.drawable.green);
		showMapTab.setBackgroundResource(R.drawable.darkgreen);
		mapTypeTab.setBackgroundResource(R.drawable.green);
		setMapMode(type, this.mapView);

		SharedPreferences prefs = getApplicationContext().getSharedPreferences("u360prefs", MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString("mapMode", type);
		e.commit();
		mapController.setZoom(defaultZoomLevel);

		zoomControls.setVisibility(View.VISIBLE);

	}

	/**
	 * Pass null for both latitude and longitude to pick currentCampus from campusID, or the
	 * default campus when no id is given. When coordinates are passed, the previous currentCampus
	 * is kept, or picked the same way if there is none yet. If no campus matches, currentCampus
	 * keeps its old value, which may be null.
	 */
	private void setMap(String campusID, int whichMapOverlay, String latitude, String longitude, String locationName, boolean pinsEnabled) {
		GeoPoint point;
		OverlayItem item;
		// A campus is chosen when no coordinates are given or when none has been chosen yet.
		if (((latitude == null) && (longitude == null)) || (currentCampus == null)) {

			// Setting Campus

			if (mapFeed.getBuildings().getCampus().size() > 1) {
				tvLocation.setVisibility(View.VISIBLE);
				imgForwardArrow.setVisibility(View.VISIBLE);

			}

			for (Campus campus : mapFeed.getBuildings().getCampus()) {

				// In current-location mode an empty campusID keeps the campus already shown; the
				// default campus is picked only when there is none yet.
				if (((campusID == null) || (campusID.length() == 0)) && ((whichMapOverlay != MODE_CURRENT_LOCATION_DISPLAY) || (currentCampus == null))) {
					if (campus.isDefault()) {
						currentCampus = campus;
						break;
					}
				} else {
					if (campus.getId().equals(campusID)) {
						currentCampus = campus;
						break;
					}
				}
			}

		}

		// On first use, the feed's default view is applied, saved and kept in mapMode, so later
		// launches read it in onCreate.
		if (mapMode.equals("none")) {
			setMapMode(mapFeed.getBuildings().getDefaultView(), this.mapView);
			SharedPreferences prefs = getApplicationContext().getSharedPreferences("u360prefs", MODE_PRIVATE);
			SharedPreferences.Editor e = prefs.edit();
			e.putString("mapMode", mapFeed.getBuildings().getDefaultView());
			e.commit();
			mapMode = mapFeed.getBuildings().getDefaultView();
		} else {
			setMapMode(mapMode, this.mapView);
		}

		// mapOverlays is the live overlay list of the map view, so clearing it and adding to it
		// below change what is drawn.
		List<Overlay> mapOverlays = mapView.getOverlays();
		mapView.getOverlays().clear();
		mapView.invalidate();

		mapView.postInvalidate();

		// Pin mode puts a pin for every building of the campus into both a plain overlay and a
		// balloon overlay, added in the same order, so a balloon index equals the building's
		// position in the list.
		if (pinsEnabled) {

			Drawable drawable = this.getResources().getDrawable(R.drawable.bluepin);

			placeOverlay = new PlaceOverlay(drawable, null);

			balloonOverlay = new BubbleBalloonItemizedOverlay(this.getResources().getDrawable(R.drawable.bluepin), mapView, this);
			balloonOverlay.setBalloonBottomOffset((int) (30 * ApplicationController.density));

			int count = 0;
			for (Building building : currentCampus.getBuildings()) {

				// Degrees become integer microdegrees for GeoPoint, for example 40.123456 becomes
				// 40123456; Double.parseDouble throws if a coordinate string is not numeric.
				point = new GeoPoint((int) (Double.parseDouble(building.getLatitude()) * 1E6), (int) (Double.parseDouble(building.getLongitude()) * 1E6));
				item = new OverlayItem(point, building.getName(), building.getDescription());
				placeOverlay.addOverlay(item);

				balloonOverlay.addOverlay(item);

				// The building whose id equals buildingID gets its balloon tapped open, and its
				// index and object are kept for later passes and for onSuccess.
				if (building.getId().equals(buildingID)) {
					balloonOverlay.setTap(count);
					currentIndex = count;
					currentBuilding = building;

				}

				count++;

			}

			mapOverlays.add(placeOverlay);

			mapView.invalidate();

			mapOverlays.add(balloonOverlay);
			mapView.invalidate();

			// Pin mode centres on the campus centre, not on the selected building.
			double lat = Double.parseDouble(currentCampus.getCenterLatitude());
			double longtitude = Double.parseDouble(currentCampus.getCenterLongitude());
			GeoPoint gp = new GeoPoint((int) (lat * 1E6), (int) (longtitude * 1E6));
			mapController.animateTo(gp);

			int mapZoomLevel = defaultZoomLevel;
			// Location display zooms three levels closer than the default, for example from 15 to
			// 18.
			if (whichMapOverlay == MODE_LOCATION_DISPLAY) {
				mapZoomLevel += 3;
			}

			mapController.setZoom(mapZoomLevel);

			// After the first pass, the balloon at currentIndex is tapped again; that index may
			// come from an earlier pass if no building matched this time.
			if (!isFirstTime) {
				balloonOverlay.setTap(this.currentIndex);
			}
			isFirstTime = false;

			// Current-location mode asks for a fix right away; the result arrives in onSuccess,
			// onError or onCancel.
			if (whichMapOverlay == MODE_CURRENT_LOCATION_DISPLAY) {
				locationAcquirer.getLocation(true);
			}

		} else {

			// Without pins, default mode only centres on the campus at the default zoom and adds
			// no overlay.
			if (whichMapOverlay == MODE_DEFAULT_DISPLAY) {
				double defaultLatitiude = Double.parseDouble(currentCampus.getCenterLatitude());

				double defaultLongitude = Double.parseDouble(currentCampus.getCenterLongitude());
				GeoPoint defaultGP = new GeoPoint((int) (defaultLatitiude * 1E6), (int) (defaultLongitude * 1E6));
				mapController.animateTo(defaultGP);
				mapController.setZoom(defaultZoomLevel);

			} else if (whichMapOverlay == MODE_LOCATION_DISPLAY) {

				// Without coordinates, the building with id buildingID is shown, or else the
				// campus's first building.
				if ((latitude == null) || (longitude == null)) {
					currentBuilding = null;
					for (Building building : currentCampus.getBuildings()) {

						if (building.getId().equals(buildingID)) {
							currentBuilding = building;
							break;
						}
					}

					if (currentBuilding == null) {
						currentBuilding = currentCampus.getBuildings().get(0);
					}

					point = new GeoPoint((int) (Double.parseDouble(currentBuilding.getLatitude()) * 1E6), (int) (Double.parseDouble(currentBuilding.getLongitude()) * 1E6));

				} else {
					point = new GeoPoint((int) (Double.parseDouble(latitude) * 1E6), (int) (Double.parseDouble(longitude) * 1E6));

				}

				mapController.animateTo(point);
				mapController.setZoom(buildingZoomLevel);

				Drawable drawable = this.getResources().getDrawable(R.drawable.purplepin);

				balloonOverlay = new BubbleBalloonItemizedOverlay(drawable, mapView, this);

				// The balloon label is the given location name, or else the building name;
				// onFeedRetrevied passes coordinates only together with a name.
				item = new OverlayItem(point, locationName == null ? currentBuilding.getName() : locationName, null);

				balloonOverlay.addOverlay(item);
				balloonOverlay.setTap(0);
				// A balloon for free coordinates has its button removed, since it does not stand
				// for a feed building.
				if ((latitude != null) && (longitude != null)) {
					balloonOverlay.removeButton();
				}

				mapOverlays.add(balloonOverlay);

			}

		}
		mapView.invalidate();

		progressBar.setVisibility(View.GONE);

	}

	/**
	 * Sends the feed, the feed address and the current ids to the campus chooser, then closes this
	 * screen.
	 */
	private View.OnClickListener locationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent detailIntent = new Intent(CampusMap.this, CampusMapLocationChooser.class);
			detailIntent.putExtra("mapFeed", mapFeed);
			detailIntent.putExtra("Url", urlMapFeed);
			detailIntent.putExtra("CampusID", currentCampus.getId());
			if (currentBuilding != null) {
				detailIntent.putExtra("BuidingID", currentBuilding.getId());
			}
			startActivityForResult(detailIntent, LOCATION_CHOOSER);
			isFromLocationChooser = true;
			finish();

		}
	};

	/**
	 * Sends the campus id, when a campus is chosen, together with the feed address and the feed to
	 * the search screen, then closes this screen.
	 */
	private View.OnClickListener searchTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intentSearch = new Intent(CampusMap.this, CampusMapSearch.class);
			if (currentCampus != null) {
				intentSearch.putExtra("campusID", currentCampus.getId());
			}
			intentSearch.putExtra("Url", urlMapFeed);
			intentSearch.putExtra("mapFeed", mapFeed);

			startActivity(intentSearch);
			finish();
		}
	};

	/**
	 * Highlights the GPS tab and asks LocationAcquirer for a fix; the result comes back through
	 * the location listener methods below.
	 */
	private View.OnClickListener curLocationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			gpsTab.setBackgroundResource(R.drawable.darkgreen);
			showMapTab.setBackgroundResource(R.drawable.green);
			mapTypeTab.setBackgroundResource(R.drawable.green);

			locationAcquirer.getLocation(true);

		}
	};

	@Override
	public void onCancel() {
		gpsTab.setBackgroundResource(R.drawable.green);
		showMapTab.setBackgroundResource(R.drawable.darkgreen);
		mapTypeTab.setBackgroundResource(R.drawable.green);

	}

	@Override
	public void onError() {
		gpsTab.setBackgroundResource(R.drawable.green);
		showMapTab.setBackgroundResource(R.drawable.darkgreen);
		mapTypeTab.setBackgroundResource(R.drawable.green);

		showDialog(DIALOG_NO_LOCATION);
	}

	@Override
	public void onLocationNotAllowed() {

	}

	@Override
	public void onSuccess(final Location location) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					float[] results = new float[1];

					// Distance in metres from the fix to the campus centre, written into
					// results[0].
					Location.distanceBetween(location.getLatitude(), location.getLongitude(), Double.parseDouble(currentCampus.getCenterLatitude()),
							Double.parseDouble(currentCampus.getCenterLongitude()), results);

					// Example: a fix 20000 m from the centre exceeds 16090 m, so the off-campus
					// dialog shows and the map stays unchanged.
					if (results[0] > TEN_MILES) {
						showDialog(DIALOG_OUT_OF_CAMPUS);
					} else {

						// MODE_DEFAULT_DISPLAY and MODE_CURRENT_LOCATION_DISPLAY: drops a pin at the
						// user's location on top of the existing overlays.
						if (currentMapMode != MODE_LOCATION_DISPLAY) {

							GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
							mapController.animateTo(point);
							mapController.setZoom(defaultZoomLevel);

							List<Overlay> mapOverlays = mapView.getOverlays();

							Drawable drawable = CampusMap.this.getResources().getDrawable(R.drawable.droppin);

							placeOverlay = new PlaceOverlay(drawable, null);

							OverlayItem item = new OverlayItem(point, null, null);
							placeOverlay.addOverlay(item);

							mapOverlays.add(placeOverlay);
							mapView.invalidate();

						} else if (currentMapMode == MODE_LOCATION_DISPLAY) {
							// The previous pins and balloon are replaced by a drop pin at the fix
							// and a single balloon for currentBuilding.
							List<Overlay> mapOverlays = mapView.getOverlays();
							if (balloonOverlay != null) {
								mapOverlays.remove(balloonOverlay);
							}
							if (placeOverlay != null) {
								mapOverlays.remove(placeOverlay);
							}

							GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));

							Drawable drawable = CampusMap.this.getResources().getDrawable(R.drawable.droppin);

							placeOverlay = new PlaceOverlay(drawable, null);

							OverlayItem item = new OverlayItem(point, null, null);
							placeOverlay.addOverlay(item);

							mapOverlays.add(placeOverlay);

							GeoPoint currentBuildingPoint = new GeoPoint((int) (Double.parseDouble(currentBuilding.getLatitude()) * 1E6),
									(int) (Double.parseDouble(currentBuilding.getLongitude()) * 1E6));

							balloonOverlay = new BubbleBalloonItemizedOverlay(CampusMap.this.getResources().getDrawable(R.drawable.purplepin), mapView, CampusMap.this);

							OverlayItem buildingItem = new OverlayItem(currentBuildingPoint, currentBuilding.getName(), null);

							balloonOverlay.addOverlay(buildingItem);

							mapOverlays.add(balloonOverlay);

							// Centre halfway between the fix and the building, with spans of their
							// differences. Example: latitudes 40100000 and 40200000 give a centre
							// of 40150000 and a span of 100000, so zoomToSpan fits both points.
							int centerPointLatitude = (point.getLatitudeE6() + currentBuildingPoint.getLatitudeE6()) / 2;
							int centerPointLongitude = (point.getLongitudeE6() + currentBuildingPoint.getLongitudeE6()) / 2;

							int latitudeViewSpan = Math.abs(point.getLatitudeE6() - currentBuildingPoint.getLatitudeE6());
							int longitudeViewSpan = Math.abs(point.getLongitudeE6() - currentBuildingPoint.getLongitudeE6());
							GeoPoint centerGeoPoint = new GeoPoint(centerPointLatitude, centerPointLongitude);
							mapController.animateTo(centerGeoPoint);
							mapController.zoomToSpan(latitudeViewSpan, longitudeViewSpan);
							mapView.invalidate();
						}

					}

				} catch (Exception e) {
					// Any failure here, such as an unparsable coordinate or a missing campus or
					// building, is printed and the fix is ignored.
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onFeedRetrevied(int response) {
		if (response == HttpStatus.SC_OK) {
			mapFeed = mapFeedParser.getMapFeed();

			// A feed with no campuses shows the no-data dialog, whose Ok button downloads again.
			if (mapFeed.getBuildings().getCampus().size() == 0) {
				progressBar.setVisibility(View.GONE);
				showDialog(DIALOG_NO_DATA);
			} else {
				searchTab.setEnabled(true);
				mapView.setVisibility(View.VISIBLE);
				isPinsEnabled = mapFeed.getBuildings().isPinsEnabled();
				// Coordinates are used only when both of them and a title are present; otherwise
				// setMap picks the location from the ids.
				if ((latitude != null) && (longitude != null) && (locationTitle != null)) {
					setMap(campusID, currentMapMode, latitude, longitude, locationTitle, isPinsEnabled);
				} else {
					setMap(campusID, currentMapMode, null, null, null, isPinsEnabled);
				}

			}

		} else {

			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_NET);
		}
	}

	@Override
	public void onTap(int index, boolean noDirection) {
		// With pins on, index refers to the position in currentCampus's building list, so it
		// follows the order the pins were added in setMap. The single balloon that a location
		// fix shows in MODE_LOCATION_DISPLAY is currentBuilding itself.
		if (isPinsEnabled && (balloonOverlay.size() == currentCampus.getBuildings().size())) {
			currentBuilding = currentCampus.getBuildings().get(index);
			buildingID = currentBuilding.getId();
			isFromLocationChooser = true;
		}
		// Setting MODE_LOCATION_DISPLAY before the detail screen opens stops onResume from
		// reloading the map when the user comes back.
		if (currentBuilding != null) {
			currentMapMode = MODE_LOCATION_DISPLAY;
			Intent detailIntent = new Intent(this, CampusMapDetail.class);
			detailIntent.putExtra("name", currentBuilding.getName());
			// Address lines are passed only when they are not empty.
			if (currentBuilding.getAddress1().length() > 0) {
				detailIntent.putExtra("address1", currentBuilding.getAddress1());
			}
			if (currentBuilding.getAddress2().length() > 0) {
				detailIntent.putExtra("address2", currentBuilding.getAddress2());
			}
			detailIntent.putExtra("city", currentBuilding.getCity());
			detailIntent.putExtra("state", currentBuilding.getState());
			detailIntent.putExtra("zip", currentBuilding.getZip());
			detailIntent.putExtra("imgURL", currentBuilding.getImageURL());
			detailIntent.putExtra("description", currentBuilding.getDescription());
			detailIntent.putExtra("mapFeed", mapFeed);
			detailIntent.putExtra("Url", urlMapFeed);
			detailIntent.putExtra("CampusID", currentCampus.getId());
			if (currentBuilding != null) {
				detailIntent.putExtra("BuidingID", currentBuilding.getId());
			}
			startActivityForResult(detailIntent, LOCATION_DISPLAY_DETAILS_REQUEST);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOCATION_CHOOSER) {
			if (resultCode == Activity.RESULT_OK) {
				isFromLocationChooser = true;
				campusID = data.getStringExtra("campusID");
				urlMapFeed = data.getStringExtra("Url");
				Log.d(TAG, "CampusID " + campusID);

			}
		}
	}

}
