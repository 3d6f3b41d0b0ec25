/*
 * Drives the campus map screens under Robolectric against a local feed server, which is started
 * before each test and stopped after it so every test reads the same sample campus feed. Helpers
 * open the map through ActivityPicker, wait for the MapView to show with overlays, and find the
 * balloon overlay. Other helpers tap a pin with synthetic touch events and feed a GPS fix through
 * the shadow LocationManager. Tests follow control from the map to the details, search, campus
 * chooser and GPS screens, checking pins, balloon titles and screen text. The touch and location
 * helpers idle the main looper so their effects are visible when they return.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.talredex.Straxis.Common.Overlays.BubbleBalloonItemizedOverlay;
import com.talredex.Straxis.XCampusMap.Activity.CampusMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import feedserver.FeedServer;

/** The campus map (module 7) on the sample campus map feed. */
@RunWith(RobolectricTestRunner.class)
public class CampusMapTest {

	/**
	 * The server each test reads; it is set in serve and stopped in stop, so a failing test still
	 * frees it for the next one.
	 */
	private FeedServer server;

	@Before
	public void serve() throws Exception {
		// Runs before each test, so the feed requests openMap triggers find the sample content.
		server = TestFeeds.serve("stubs/feedserver/content");
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Builds the intent the main screen sends for the campus map module and opens it through
	 * TestFeeds.open.
	 */
	private static Activity openMap() {
		return TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), ActivityPicker.CAMPUS_MAP, 9999, null, "Campus Map", null));
	}

	/** The map once its feed is drawn. */
	private static MapView mapOf(Activity map) {
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		// The feed loads asynchronously, so this waits until the map is visible and holds at least
		// one overlay; an empty overlay list means no pins are drawn yet.
		TestFeeds.idleUntil(() -> mapView.getVisibility() == View.VISIBLE && !mapView.getOverlays().isEmpty());
		return mapView;
	}

	/**
	 * Returns the first overlay of that type in overlay order, and fails the test instead of
	 * returning null so callers can index into it directly.
	 */
	private static BubbleBalloonItemizedOverlay balloons(MapView mapView) {
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof BubbleBalloonItemizedOverlay) {
				return (BubbleBalloonItemizedOverlay) overlay;
			}
		}
		throw new AssertionError("no balloon overlay");
	}

	/** A finger tap just above a point (on its pin). */
	static void tap(MapView mapView, GeoPoint point) {
		// Projects the point with the map's current projection, so the tap lands where the pin is
		// drawn at the present zoom and centre.
		Point p = mapView.getProjection().toPixels(point, null);
		long t = SystemClock.uptimeMillis();
		// The tap falls 5 pixels above the point, on the pin graphic. Down and up share downTime
		// t, and up comes 50 ms later, so they form one short tap.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		// Runs the handling the touch posted, so the balloon is already showing when tap returns.
		ShadowLooper.idleMainLooper();
	}

	private static void giveLocation(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The fix carries the current wall-clock time, as a live GPS fix would.
		here.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the listeners registered with the shadow manager;
		// idling the looper lets their UI work finish before giveLocation returns.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void mapHasAPinPerBuildingAndABalloonOpensTheBuilding() {
		Activity map = openMap();
		MapView mapView = mapOf(map);
		BubbleBalloonItemizedOverlay pins = balloons(mapView);
		// The sample feed has three buildings, and the pins follow feed order: Library first, Arts
		// Hall last.
		assertEquals(3, pins.size());
		assertEquals("Library", pins.getItem(0).getTitle());
		assertEquals("Arts Hall", pins.getItem(2).getTitle());
		assertTrue(TestFeeds.screen(map).startsWith("Location\nCampus Map\n"));

		// Tapping the first pin opens its balloon, whose title then appears in the screen text
		// after "Map Type".
		tap(mapView, pins.getItem(0).getPoint());
		assertTrue(TestFeeds.screen(map).contains("Map Type\nLibrary\n"));
		// The opened balloon is the map's first child view; clicking it starts the building's
		// details screen.
		mapView.getChildAt(0).performClick();
		assertTrue(TestFeeds.screen(TestFeeds.next(map)).startsWith(
				"Details\nLibrary\n1 College Drive\nSpringfield GA 31705\nBooks, study rooms and the computer lab.\n"));
	}

	@Test
	public void searchFindsABuildingAndShowsItOnTheMap() {
		Activity map = openMap();
		mapOf(map);
		// This tab opens the search screen, which lists the buildings alphabetically under letter
		// headers.
		map.findViewById(R.id.tab_layout2).performClick();
		Activity search = TestFeeds.next(map);
		assertTrue(TestFeeds.screen(search).contains("A\nArts Hall\nL\nLibrary\nS\nStudent Center\n"));

		ListView list = (ListView) search.findViewById(R.id.list);
		((EditText) search.findViewById(R.id.searchText)).setText("cen");
		// Filtering runs after the text changes, so this waits for the two entries the query
		// keeps: the "S" header and Student Center.
		TestFeeds.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertTrue(TestFeeds.screen(search).contains("cen\nGPS\nSearch\nMap\nMap Type\nS\nStudent Center\nHome"));
		// Position 1 is the Student Center row, after its header at 0; the map this opens marks
		// that building by making pin index 1 the active balloon.
		list.performItemClick(null, 1, 1);
		Activity found = TestFeeds.next(search);
		MapView mapView = mapOf(found);
		assertEquals(1, balloons(mapView).getCurrentActiveIndex());
		assertTrue(TestFeeds.screen(found).contains("Map Type\nStudent Center\n"));
	}

	@Test
	public void anotherCampusCanBeChosen() {
		Activity map = openMap();
		mapOf(map);
		// The right arrow opens the campus chooser.
		map.findViewById(R.id.rightarrowText).performClick();
		Activity chooser = TestFeeds.next(map);
		assertTrue(TestFeeds.screen(chooser).startsWith("Select Campus\nMain Campus\nWest Campus\n"));

		((ListView) chooser.findViewById(R.id.list)).performItemClick(null, 1, 1);
		Activity west = TestFeeds.next(chooser);
		MapView mapView = mapOf(west);
		assertTrue(TestFeeds.screen(west).startsWith("Location\nWest Campus\n"));
		assertEquals("Science Center", balloons(mapView).getItem(0).getTitle());
		// GeoPoint holds microdegrees, so this is the West Campus centre at latitude 31.58 and
		// longitude -84.2.
		assertEquals(new GeoPoint(31580000, -84200000), mapView.getMapCenter());
	}

	/** The search's GPS tab names its campus, and the map it opens drops a pin where the user is. */
	@Test
	public void searchGpsTabShowsTheUserOnTheCampus() {
		Activity map = openMap();
		mapOf(map);
		map.findViewById(R.id.tab_layout2).performClick();
		Activity search = TestFeeds.next(map);
		search.findViewById(R.id.gps).performClick();
		Activity here = TestFeeds.next(search);
		MapView mapView = mapOf(here);
		// Before any fix the map has two overlays; the fix appends the user's pin as a third
		// overlay at index 2.
		assertEquals(2, mapView.getOverlays().size());

		giveLocation(31.5699, -84.1501);
		assertEquals(3, mapView.getOverlays().size());
		ItemizedOverlay<?> user = (ItemizedOverlay<?>) mapView.getOverlays().get(2);
		// 31.5699 and -84.1501 times one million give 31569900 and -84150100 microdegrees.
		assertEquals(new GeoPoint(31569900, -84150100), user.getItem(0).getPoint());
	}

	/** Launches that name no campus show the default campus's pins. */
	@Test
	public void launchesWithoutACampusShowTheDefaultCampus() {
		Context app = RuntimeEnvironment.getApplication();
		// The three launches are a point with a location name, current-location mode, and no
		// extras at all; each must show Library, the default campus's first building, as its first
		// pin.
		Intent[] launches = {
				new Intent(app, CampusMap.class).putExtra("Latitude", "31.5699").putExtra("Longitude", "-84.1501").putExtra("LocationName", "Gate"),
				new Intent(app, CampusMap.class).putExtra("MapMode", CampusMap.MODE_CURRENT_LOCATION_DISPLAY),
				new Intent(app, CampusMap.class) };
		for (Intent launch : launches) {
			assertEquals("Library", balloons(mapOf(TestFeeds.open(launch))).getItem(0).getTitle());
		}
	}

	/** Back from a building's details, a GPS fix shows that building beside the user, and its balloon opens it again. */
	@Test
	public void gpsAfterABuildingsDetailsKeepsThatBuilding() {
		// Built through a controller instead of TestFeeds.open, so the test can later pause and
		// resume the same activity as a return from the details screen.
		ActivityController<CampusMap> controller = Robolectric.buildActivity(CampusMap.class,
				ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), ActivityPicker.CAMPUS_MAP, 9999, null, "Campus Map", null)).setup();
		Activity map = controller.get();
		MapView mapView = mapOf(map);
		// Pin 1 is Student Center; clicking its balloon starts the details screen.
		tap(mapView, balloons(mapView).getItem(1).getPoint());
		mapView.getChildAt(0).performClick();
		// Consumes the details intent, so the later TestFeeds.next call sees only the one started
		// after the GPS fix.
		shadowOf(map).getNextStartedActivity();
		controller.pause().resume();

		map.findViewById(R.id.gps).performClick();
		giveLocation(31.5699, -84.1501);
		// After the fix, the kept building is pin 0, and clicking the map's last child view must
		// open its details again.
		tap(mapView, balloons(mapView).getItem(0).getPoint());
		mapView.getChildAt(mapView.getChildCount() - 1).performClick();
		assertTrue(TestFeeds.screen(TestFeeds.next(map)).startsWith("Details\nStudent Center\n"));
	}

	/** A new intent to the open map shows what it asks for: a building on the other campus. */
	@Test
	public void aNewIntentShowsWhatItAsksFor() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityController<CampusMap> controller = Robolectric.buildActivity(CampusMap.class, new Intent(app, CampusMap.class)).setup();
		MapView mapView = mapOf(controller.get());
		// Pause, newIntent and resume is the order in which a running activity receives a new
		// intent. The same MapView is checked afterwards, so the activity must redraw its existing
		// map.
		controller.pause().newIntent(new Intent(app, CampusMap.class).putExtra("MapMode", CampusMap.MODE_LOCATION_DISPLAY)
				.putExtra("CampusID", "west").putExtra("BuidingID", "w1")).resume();
		assertEquals("Science Center", balloons(mapView).getItem(0).getTitle());
	}

	@Test
	public void gpsFarFromCampusSaysSo() {
		Activity map = openMap();
		mapOf(map);
		map.findViewById(R.id.gps).performClick();
		// This fix is more than two degrees of latitude north of the on-campus point used above,
		// far past the 10 miles the message names.
		giveLocation(33.75, -84.39);
		// Reads the message view of the alert the far-away fix raised.
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals("You are more than 10 miles from campus.", message.getText().toString());
	}
}
