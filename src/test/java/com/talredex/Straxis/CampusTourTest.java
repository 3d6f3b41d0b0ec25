/*
 * Tests the campus tour: the tour list, the walk map and its balloons, place screens with audio
 * and video, other tours, and GPS. The map opens places with startActivityIfNeeded, which goes to
 * the task manager service instead of Robolectric's started-activity queue. The StartIfNeeded
 * shadow therefore records every Intent passed to that service's startActivity, and tests open the
 * last recorded one as the place screen. Before each test the record is cleared, TourFeed.destroy
 * is called and a server on the stub content is started; the server is stopped after the test.
 * Helpers open the tour and collect its rows, let the map settle, read the visible balloon titles,
 * find the topmost overlay at a point, and start the first place's audio.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IActivityTaskManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.talredex.Straxis.CampusTour.Activity.PlaceDescription;
import com.talredex.Straxis.CampusTour.Activity.TourMap;
import com.talredex.Straxis.CampusTour.Model.TourFeed;
import com.talredex.Straxis.Common.Overlays.BubbleBalloonItemizedOverlay;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import feedserver.FeedServer;

/** The campus tour (module 19) on the sample tour feed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CampusTourTest.StartIfNeeded.class)
public class CampusTourTest {

	/** The map opens a place with startActivityIfNeeded, which asks the task manager service directly: keep its intents. */
	@Implements(className = "android.app.ActivityTaskManager", isInAndroidSdk = false)
	public static class StartIfNeeded {
		/**
		 * Static, because shadow methods are static; it persists across tests until the Before
		 * method clears it.
		 */
		static final List<Intent> started = new ArrayList<Intent>();

		@Implementation
		protected static IActivityTaskManager getService() {
			// The deep proxy answers every IActivityTaskManager method, so calls the app makes
			// besides startActivity still get an answer.
			Object host = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
			return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
					new Class<?>[] { IActivityTaskManager.class }, (proxy, method, args) -> {
						// The name check is part of the loop condition, so for every other method
						// the loop never runs; for startActivity, each Intent argument is
						// recorded.
						for (int i = 0; method.getName().equals("startActivity") && i < args.length; i++) {
							if (args[i] instanceof Intent) {
								started.add((Intent) args[i]);
							}
						}
						// Every call, recorded or not, is then passed on to the deep proxy, whose
						// result is returned to the caller.
						return method.invoke(host, args);
					});
		}
	}

	private FeedServer server;

	@Before
	public void serve() throws Exception {
		StartIfNeeded.started.clear();
		TourFeed.destroy();
		server = TestFeeds.serve("stubs/feedserver/content");
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The tour screen with its rows loaded: row 0 is the welcome, then one a tour. */
	private static Activity openTour(List<View> rows) {
		Activity tour = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), ActivityPicker.TOUR, 9999, null, "Campus Tour", null));
		ViewGroup container = (ViewGroup) tour.findViewById(R.id.top_layout_container);
		// Rows exist once the container has its first child, which is the row list itself.
		TestFeeds.idleUntil(() -> container.getChildCount() > 0);
		ViewGroup list = (ViewGroup) container.getChildAt(0);
		// Every child of that list is one row, added to the caller's list in screen order.
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return tour;
	}

	private static Activity openMapOf(Activity from) {
		Activity map = TestFeeds.next(from);
		// Runs three seconds of looper time so that delayed posts, such as the opening balloon,
		// have run before the map is read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return map;
	}

	/** The titles of the balloons open on the map. */
	private static String balloonsOf(Activity map) {
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		String balloons = "";
		for (int i = 0; i < mapView.getChildCount(); i++) {
			// Only visible children count, so hidden balloons are left out; one open balloon
			// gives, for example, "#1 Front Gate;".
			if (mapView.getChildAt(i).getVisibility() == View.VISIBLE) {
				balloons += ((TextView) mapView.getChildAt(i).findViewById(R.id.balloon_item_title)).getText() + ";";
			}
		}
		return balloons;
	}

	/** The overlay drawn last (on top) that has a pin at the point. */
	private static Overlay topAt(MapView mapView, GeoPoint point) {
		Overlay top = null;
		// Later overlays are drawn above earlier ones, so the last overlay with a pin at the point
		// wins; null means no pin is there.
		for (Overlay overlay : mapView.getOverlays()) {
			// Overlays that are not itemized get null pins, which skips the inner loop.
			ItemizedOverlay<?> pins = overlay instanceof ItemizedOverlay ? (ItemizedOverlay<?>) overlay : null;
			for (int i = 0; pins != null && i < pins.size(); i++) {
				if (pins.getItem(i).getPoint().equals(point)) {
					top = overlay;
				}
			}
		}
		return top;
	}

	@Test
	public void tourListsItsToursAndTheWelcomeStartsTheWalk() {
		List<View> rows = new ArrayList<View>();
		Activity tour = openTour(rows);
		assertEquals("Campus Tour\nWelcome\nStart here\nWalking Tour\n3 stops\nPlaces to Eat\n2 places\nHome\nShare\nPhotos\nVideos\nChant\n",
				TestFeeds.screen(tour));

		rows.get(0).performClick();
		Activity welcome = TestFeeds.next(tour);
		assertTrue(TestFeeds.screen(welcome).contains("Tour Info\nWelcome to the campus. Walk the tour"));
		welcome.findViewById(R.id.startsign).performClick();
		Activity map = openMapOf(welcome);
		assertEquals("#1 Front Gate;", balloonsOf(map));

		// The first place has an audio guide: play fetches and plays it.
		((MapView) map.findViewById(R.id.mapView)).getChildAt(0).performClick();
		// The place was started through the task manager, so it is taken from the recorded intents
		// and not from the map's shadow.
		Activity place = TestFeeds.open(StartIfNeeded.started.get(StartIfNeeded.started.size() - 1));
		// Every media source reports 65000 ms, which the screen shows as 01:05.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		place.findViewById(R.id.playButton).performClick();
		// The duration text shows only once the audio has been fetched and prepared.
		TestFeeds.idleUntil(() -> place.findViewById(R.id.audioDurationPlayText).getVisibility() == View.VISIBLE);
		assertTrue(TestFeeds.screen(place).startsWith("Details\nFront Gate\nAudio tour\n00:01\n01:05\nThe tour starts at the front gate.\n"));
	}

	@Test
	public void tourMapStepsThroughItsPlacesInOrderAndOpensAPlace() {
		List<View> rows = new ArrayList<View>();
		Activity tour = openTour(rows);
		// Row 1 is the Walking Tour.
		rows.get(1).performClick();
		Activity map = openMapOf(tour);
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		BubbleBalloonItemizedOverlay places = null;
		for (Overlay overlay : mapView.getOverlays()) {
			// Keeps the last balloon overlay in the list.
			places = overlay instanceof BubbleBalloonItemizedOverlay ? (BubbleBalloonItemizedOverlay) overlay : places;
		}
		assertEquals(3, places.size());
		// The start and end pins are not covered by the balloon layer's pins.
		assertFalse(topAt(mapView, places.getItem(0).getPoint()) instanceof BubbleBalloonItemizedOverlay);
		assertFalse(topAt(mapView, places.getItem(2).getPoint()) instanceof BubbleBalloonItemizedOverlay);

		assertEquals("#1 Front Gate;", balloonsOf(map));
		// Each up arrow moves the balloon one stop forward, and the down arrow moves it back one.
		map.findViewById(R.id.upArrow).performClick();
		assertEquals("#2 Student Center;", balloonsOf(map));
		map.findViewById(R.id.upArrow).performClick();
		assertEquals("#3 Library;", balloonsOf(map));
		map.findViewById(R.id.downArrow).performClick();
		assertEquals("#2 Student Center;", balloonsOf(map));

		// The open balloon is the map's first child; clicking it opens Student Center.
		mapView.getChildAt(0).performClick();
		Intent opened = StartIfNeeded.started.get(StartIfNeeded.started.size() - 1);
		Activity place = TestFeeds.open(opened);
		assertTrue(TestFeeds.screen(place).startsWith("Details\nStudent Center\nWatch the video\nDining, the bookstore and student services.\n"));
		place.findViewById(R.id.videolayout).performClick();
		// The video row starts an intent whose data is the video's page.
		assertEquals("http://www.youtube.com/watch?v=aBcDeFgHiJk", shadowOf(place).getNextStartedActivity().getDataString());

		// Back on the map, which builds itself again: one balloon, still on the place.
		ActivityController<?> controller = (ActivityController<?>) TestFeeds.field(shadowOf(map), "controller");
		controller.pause();
		// onActivityResult is protected, so it is called by reflection with request code 1 and a
		// cancelled result, as when coming back from the place.
		ReflectionHelpers.callInstanceMethod(map, "onActivityResult", ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
		controller.resume();
		ShadowLooper.idleMainLooper();
		// Moving from stop 2 to stop 3 shows the map kept its current place through the rebuild.
		map.findViewById(R.id.upArrow).performClick();
		assertEquals("#3 Library;", balloonsOf(map));
	}

	/** With a fix within 30 m of a place, the GPS button opens that place (which has no audio to play). */
	@Test
	public void gpsNearAPlaceOpensIt() {
		List<View> rows = new ArrayList<View>();
		Activity tour = openTour(rows);
		rows.get(1).performClick();
		Activity map = openMapOf(tour);
		assertTrue(TestFeeds.screen(gpsAtTheStudentCenter(map)).startsWith("Details\nStudent Center\n"));
	}

	@Test
	public void otherToursListTheirPlacesAndOpenOneOnTheMap() {
		List<View> rows = new ArrayList<View>();
		Activity tour = openTour(rows);
		// Row 2 is Places to Eat, which opens a list of its places instead of a map.
		rows.get(2).performClick();
		Activity list = TestFeeds.next(tour);
		assertTrue(TestFeeds.screen(list).contains("Map Type\nDining Hall\nCoffee Corner\n"));

		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		assertEquals("#2 Coffee Corner;", balloonsOf(openMapOf(list)));
	}

	/** The first place opened by itself, its audio guide playing. */
	private static Activity playTheFirstPlace() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		// Opened without extras; it still shows Front Gate, the first place.
		Activity place = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), PlaceDescription.class));
		TestFeeds.idleUntil(() -> TestFeeds.screen(place).startsWith("Details\nFront Gate\n"));
		place.findViewById(R.id.playButton).performClick();
		// The player is read by reflection from the mediaPlayer field.
		TestFeeds.idleUntil(() -> ((MediaPlayer) TestFeeds.field(place, "mediaPlayer")).isPlaying());
		return place;
	}

	/** Audio paused, the screen left and come back to: play plays the guide again. */
	@Test
	public void pausedAudioPlaysAgainAfterLeavingAndComingBack() {
		Activity place = playTheFirstPlace();
		View play = place.findViewById(R.id.playButton);
		// A second click on play while the audio is playing pauses it.
		play.performClick();
		ActivityController<?> controller = (ActivityController<?>) TestFeeds.field(shadowOf(place), "controller");
		// A full round of leaving the screen and coming back: pause, stop, restart, start, resume.
		controller.pause().stop().restart().start().resume();
		play.performClick();
		TestFeeds.idleUntil(() -> ((MediaPlayer) TestFeeds.field(place, "mediaPlayer")).isPlaying());
	}

	/** A guide that breaks off while it plays puts play out of use; the screen stays. */
	@Test
	public void audioThatFailsWhilePlayingDisablesPlay() {
		// A released player throws when asked, as a device's does.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		Activity place = playTheFirstPlace();
		// An unknown error with an IO extra, sent while the guide plays.
		shadowOf((MediaPlayer) TestFeeds.field(place, "mediaPlayer")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		// Runs two seconds of looper time, letting the app handle the error before play is
		// checked.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(place.findViewById(R.id.playButton).isEnabled());
	}

	/** The tour feed can't be had: with its message put away, the back arrow still leaves the map. */
	@Test
	public void backLeavesTheMapWhoseTourFailedToLoad() throws Exception {
		server.stop();
		// An empty temp directory serves no tour feed, so loading the tour fails.
		server = TestFeeds.serve(Files.createTempDirectory("notour").toString());
		Activity map = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), TourMap.class));
		TestFeeds.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		// Cancelling the dialog puts the message away as the user would.
		ShadowDialog.getLatestDialog().cancel();
		map.findViewById(R.id.leftarrow).performClick();
		assertTrue(map.isFinishing());
	}

	/** The GPS button before the map's balloons are up, near a place, opens that place. */
	@Test
	public void gpsBeforeTheBalloonsOpensThePlaceNearby() {
		List<View> rows = new ArrayList<View>();
		Activity tour = openTour(rows);
		rows.get(1).performClick();
		// TestFeeds.next is used without openMapOf's three-second idle, so the balloons are not up
		// yet.
		Activity map = TestFeeds.next(tour);
		assertTrue(TestFeeds.screen(gpsAtTheStudentCenter(map)).startsWith("Details\nStudent Center\n"));
	}

	/** A fix at the Student Center, then the GPS button: the place screen that it opens. */
	private static Activity gpsAtTheStudentCenter(Activity map) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.56941);
		here.setLongitude(-84.14891);
		here.setTime(System.currentTimeMillis());
		// The location goes to the map's own LocationManager, and the looper then runs so the map
		// receives it.
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		ShadowLooper.idleMainLooper();
		map.findViewById(R.id.gps).performClick();
		// The GPS button starts the place through the task manager, so the last recorded intent is
		// that place.
		return TestFeeds.open(StartIfNeeded.started.get(StartIfNeeded.started.size() - 1));
	}
}
