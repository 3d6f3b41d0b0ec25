/*
 * Exercises the radio screen under Robolectric against a local feed server. Before each test the
 * server starts and a created PlaybackService has its binder registered with the application, so
 * the screen's bindService reaches that same instance and the tests can read its state directly.
 * Each test opens the screen through ActivityPicker, taps the first gallery row's button and waits
 * on the service. It then checks the button image, the notification, an error dialog or private
 * fields read by reflection. Media info for the stream URL has to be registered before play is
 * tapped, because the shadow player looks it up when it is given the data source.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Straxis.Radio.Service.PlaybackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import feedserver.FeedServer;

/** The campus radio (module 21) on the sample radio feed; the stream is the host's MediaPlayer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	/**
	 * The shadow player's behaviour is keyed by this exact URL, so the media info registered under
	 * it only applies if the screen hands the player the same string.
	 */
	private static final String STREAM = "http://localhost:8765/radio/campusfm";

	private final Application app = RuntimeEnvironment.getApplication();
	private FeedServer server;
	private PlaybackService service;

	@Before
	public void serve() throws Exception {
		// Each test gets its own server, and stop() shuts it down after the test whatever the
		// outcome.
		server = TestFeeds.serve("stubs/feedserver/content");
		// The started service, which the screen binds to.
		service = Robolectric.buildService(PlaybackService.class).create().get();
		// Without this registration, bindService under Robolectric would not hand the screen this
		// service's binder, and isPlaying()/isPaused() here would watch a different instance from
		// the one the screen drives.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.onBind(null));
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * The gallery stays hidden until it has its stations, so the text is only compared once it
	 * turns visible; the expected text fixes both stations from the sample feed plus the row of
	 * buttons below them.
	 */
	private static Gallery openRadio() {
		Activity radio = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), ActivityPicker.RADIO, 9999, null, "Radio", null));
		Gallery gallery = (Gallery) radio.findViewById(R.id.galleryRadio);
		TestFeeds.idleUntil(() -> gallery.getVisibility() == View.VISIBLE);
		assertEquals("Radio\nCampus FM\nJazz Hour\nHome\nShare\nPhotos\nVideos\nChant\n", TestFeeds.screen(radio));
		return gallery;
	}

	/** Taps the play/pause button of the station on show. */
	private static void tapPlay(Gallery gallery) {
		// getView with a null convertView builds a new row for position 0, so the click runs the
		// listener the adapter attaches and always targets the first station.
		gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.btnPlay).performClick();
	}

	/** The image of the station's button as drawn now. */
	private static int buttonOf(Gallery gallery) {
		ImageView button = (ImageView) gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.btnPlay);
		// getCreatedFromResId gives the drawable resource the image was loaded from, which can be
		// compared with R.drawable ids; the row is rebuilt on each call, so it reflects the
		// adapter's current state.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playReachesPlayingWithItsNotificationThenPausesAndPlaysOn() {
		// A 600000 ms duration with no preparation delay lets the player prepare and start at
		// once, and stay playing for the whole test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 0));
		Gallery gallery = openRadio();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		tapPlay(gallery);
		// The button only switches to the pause image and notification 21 only carries the station
		// title once the service reports playing, so both checks wait for that first.
		TestFeeds.idleUntil(() -> service.isPlaying());
		assertEquals(R.drawable.radiopausebutton, buttonOf(gallery));
		assertEquals("Campus FM", shadowOf(shadowOf(notifications).getNotification(21)).getContentText());

		// The second tap pauses and the third resumes from the pause, so the button toggles by the
		// service's state and does not restart the stream.
		tapPlay(gallery);
		TestFeeds.idleUntil(() -> service.isPaused());
		assertEquals(R.drawable.radioplaybutton, buttonOf(gallery));
		tapPlay(gallery);
		TestFeeds.idleUntil(() -> service.isPlaying());

		// Leaving the screen lets go of the service, which plays on.
		ActivityController<?> controller = (ActivityController<?>) TestFeeds.field(shadowOf((Activity) gallery.getContext()), "controller");
		// Destroying the activity through its own controller runs its teardown, which unbinds.
		// Exactly one unbound connection, with the service still playing, shows that leaving the
		// screen drops the binding but not the playback.
		controller.pause().stop().destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertTrue(service.isPlaying());
	}

	@Test
	public void anUnreachableStreamEndsInTheError() {
		// A negative preparation delay keeps the shadow player in PREPARING, so the failure comes
		// only from the error fired by hand below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(0, -1));
		Gallery gallery = openRadio();
		tapPlay(gallery);
		MediaPlayer player = (MediaPlayer) TestFeeds.field(service, "mediaPlayer");
		// The error listener is only fired once the player is preparing, which is the state the
		// service is in while it waits on the stream.
		TestFeeds.idleUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARING);
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		TestFeeds.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals("No data available.", message.getText().toString());
		assertEquals(false, service.isPlaying());
	}

	/** The stations show, and play waits, while the service is not bound yet. */
	@Test
	public void stationsShowBeforeTheServiceIsBound() {
		// declareComponentUnbindable makes bindService fail for PlaybackService, so the screen
		// never receives a connection.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlaybackService.class));
		Gallery gallery = openRadio();
		tapPlay(gallery);
		assertEquals(R.drawable.radioplaybutton, buttonOf(gallery));
		// The tap is kept as isPendingPlayOn rather than acted on: the button stays on the play
		// image until a service is there to play.
		assertTrue((Boolean) TestFeeds.field(gallery.getContext(), "isPendingPlayOn"));
	}

	/** Opened for a station the feed no longer lists (as from the notification of one playing): the stations show and the first one plays. */
	@Test
	public void aStationNoLongerInTheFeedOpensOnTheFirst() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 0));
		// RADIO_URL names a station missing from the sample feed, as an intent from a notification
		// could.
		Intent intent = ActivityPicker.pickActivity(app, ActivityPicker.RADIO, 9999, null, "Radio", null).putExtra("RADIO_URL", "http://localhost:8765/radio/gone");
		Activity radio = TestFeeds.open(intent);
		Gallery gallery = (Gallery) radio.findViewById(R.id.galleryRadio);
		TestFeeds.idleUntil(() -> gallery.getVisibility() == View.VISIBLE);
		tapPlay(gallery);
		TestFeeds.idleUntil(() -> service.isPlaying());
		// The station that plays is the first one in the feed, not the one named in the intent.
		assertEquals("Campus FM", service.getRadioDetails().getTitle());
	}
}
