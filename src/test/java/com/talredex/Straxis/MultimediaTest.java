/*
 * Tests the multimedia module against FeedServer content: the feed list, image galleries and
 * slides, videos, media lists with in-row audio, retries after failed loads, and PDF downloads.
 * Each test sets server, either through multimedia() for the sample content or by serving a
 * temporary folder it writes. The @After method stops whichever server was set last. Taps go
 * through tap, which builds the row from the adapter, clicks it and returns the started intent. A
 * test then opens that intent with TestFeeds.open, or with Robolectric.buildActivity when it must
 * drive the lifecycle. Feeds and images load in the background, so every read waits first with
 * TestFeeds.idleUntil.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.talredex.Straxis.Utils.AudioPlayer;
import com.talredex.Straxis.WebView.Activity.URLWebView;
import com.talredex.Straxis.XMultimedia.Activity.DetailVideo;
import com.talredex.Straxis.XMultimedia.Activity.ImageGrid;
import com.talredex.Straxis.XMultimedia.Activity.ItemDisplayer;
import com.talredex.Straxis.XMultimedia.Activity.Slide;
import com.talredex.Straxis.XMultimedia.Activity.VideoList;
import com.talredex.Straxis.XMultimedia.Model.MultimediaFeed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import feedserver.FeedServer;

/** Multimedia (module 10): galleries, slides, videos and media lists from the sample content. */
@RunWith(RobolectricTestRunner.class)
public class MultimediaTest {

	/**
	 * Prefix of every feed and media URL in the served content; expected URLs are built from it.
	 */
	private static final String FEEDS = "http://localhost:8765/feeds/";

	/**
	 * Set by each test before any screen opens. stop calls it without a null check, so every test
	 * must serve something.
	 */
	private FeedServer server;

	@After
	public void stop() {
		server.stop();
	}

	/** The Multimedia screen as the main screen opens it, with its feed list loaded. */
	private Activity multimedia() throws IOException {
		server = TestFeeds.serve("stubs/feedserver/content");
		Activity screen = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(),
				10, 9999, null, "Multimedia", null));
		// The feed list counts as loaded once the list has an adapter.
		TestFeeds.idleUntil(() -> list(screen).getAdapter() != null);
		return screen;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	/** Taps a row of a list or grid; returns the intent of the screen it starts. */
	private static Intent tap(Activity screen, AdapterView<?> view, int row) {
		// The row view goes to the click listener, with the row index as both position and id. The
		// intent is removed from the shadow's queue, and it is null if the tap started nothing.
		view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void galleryShowsItsImagesAndTheSlideItsHighResImage() throws Exception {
		Activity multimedia = multimedia();
		// The gallery is built with a controller so the test can later take it through stop and
		// restart.
		ActivityController<ImageGrid> gallery = Robolectric.buildActivity(ImageGrid.class,
				tap(multimedia, list(multimedia), 0)).setup();
		GridView grid = (GridView) gallery.get().findViewById(R.id.gridview);
		TestFeeds.idleUntil(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		ImageView tile = (ImageView) grid.getAdapter().getView(1, null, grid);
		// A grid cell's tag is its small image URL, the _s file, and the slide shows the matching
		// _l file.
		assertEquals(FEEDS + "media/hall_s.png", tile.getTag());
		TestFeeds.idleUntil(() -> tile.getDrawable() instanceof BitmapDrawable);

		Intent slideIntent = tap(gallery.get(), grid, 1);
		Slide slide = TestFeeds.open(slideIntent);
		ImageView image = (ImageView) slide.findViewById(R.id.flipper);
		TestFeeds.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		// The slide shows a bitmap 160 pixels wide, which is the large image of the tapped cell.
		assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// Back from the slide the grid loads again: each image is still there once.
		Object adapter = grid.getAdapter();
		gallery.pause().stop().restart().start().resume();
		TestFeeds.idleUntil(() -> grid.getAdapter() != adapter);
		// Cell 0 of the reloaded grid passes the slide every large URL in order. A list of exactly
		// two shows the reload did not add the images again.
		List<String> urls = tap(gallery.get(), grid, 0).getStringArrayListExtra("url");
		assertEquals(List.of(FEEDS + "media/quad_l.png", FEEDS + "media/hall_l.png"), urls);
	}

	@Test
	public void videoListShowsTheVideosAndTheDetailsStartThePlayer() throws Exception {
		Activity multimedia = multimedia();
		VideoList videos = TestFeeds.open(tap(multimedia, list(multimedia), 2));
		// An adapter alone is not enough; the wait also needs at least one video row before the
		// text is read.
		TestFeeds.idleUntil(() -> list(videos).getAdapter() != null && list(videos).getAdapter().getCount() > 0);
		assertTrue(TestFeeds.screen(videos).contains("Welcome Week\n2:05\n1234 views\n"));
		// The feed gives the video one thumbnail.
		ImageView thumbnail = (ImageView) list(videos).getAdapter().getView(0, null, list(videos)).findViewById(R.id.icon);
		assertEquals(FEEDS + "media/welcome.png", thumbnail.getTag());

		DetailVideo details = TestFeeds.open(tap(videos, list(videos), 0));
		assertTrue(TestFeeds.screen(details).contains(
				"Welcome Week\n1234 views\nMove-in day and the first week on campus.\n"));
		details.findViewById(R.id.playButton).performClick();
		Intent play = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(FEEDS + "media/welcome.mp4", play.getDataString());
	}

	@Test
	public void videoListTakesTheVideoFeedThatIsNotMarkedDefault() throws Exception {
		Path content = Files.createTempDirectory("media");
		Files.createDirectories(content.resolve("feeds"));
		Files.copy(Paths.get("stubs/feedserver/content/feeds/videos.xml"), content.resolve("feeds/videos.xml"));
		// One video feed, marked default="0", pointing at a copy of the sample videos feed.
		Files.writeString(content.resolve("feeds/multimedia.xml"), "<MULTIMEDIA><FEED default=\"0\"><NAME>Videos</NAME>"
				+ "<TYPE>YouTube</TYPE><ID>13</ID><URL>" + FEEDS + "videos.xml</URL></FEED></MULTIMEDIA>");
		server = TestFeeds.serve(content.toString());
		// As the bottom bar's Videos button and module 1006 open it: from the multimedia feed.
		VideoList videos = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(),
				1006, 9999, null, "Videos", null));
		TestFeeds.idleUntil(() -> list(videos).getAdapter() != null && list(videos).getAdapter().getCount() > 0);
		assertTrue(TestFeeds.screen(videos).contains("Welcome Week\n2:05\n"));
	}

	@Test
	public void feedTypesOpenTheirScreensAndAMediaListPlaysItsItems() throws Exception {
		Activity multimedia = multimedia();
		ListView feeds = list(multimedia);
		// Each feed row is tapped in turn and only the started intent is checked: rows 0 and 1
		// open ImageGrid, row 1 with fetchFrom "flickr", row 2 opens VideoList and row 4 opens
		// URLWebView.
		assertEquals(ImageGrid.class.getName(), tap(multimedia, feeds, 0).getComponent().getClassName());
		Intent flickr = tap(multimedia, feeds, 1);
		assertEquals(ImageGrid.class.getName(), flickr.getComponent().getClassName());
		assertEquals("flickr", flickr.getStringExtra("fetchFrom"));
		assertEquals(VideoList.class.getName(), tap(multimedia, feeds, 2).getComponent().getClassName());
		Intent link = tap(multimedia, feeds, 4);
		assertEquals(URLWebView.class.getName(), link.getComponent().getClassName());
		assertEquals(FEEDS + "media/guide.html", link.getStringExtra("Link"));

		// Row 3 opens the media list, which is then really opened to try its rows.
		ItemDisplayer items = TestFeeds.open(tap(multimedia, feeds, 3));
		assertTrue(TestFeeds.screen(items).contains("Welcome Talk\nCampus Guide\n"));
		// The mp3 row plays in place; the page row opens the web view.
		String mp3 = FEEDS + "media/welcome.mp3";
		// Same registration as for the podcast test: a 60000 ms duration and no preparation delay,
		// so the shadow player can start this mp3.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ListView rows = list(items);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.play).performClick();
		AudioPlayer player = (AudioPlayer) TestFeeds.field(items, "audioPlayer");
		// Waits until the private audioPlayer field reports that it is playing.
		TestFeeds.idleUntil(player::isPlaying);
		assertEquals(mp3, player.getUrl());
		// A new view for row 0, built after playback starts, must show the pause drawable, so rows
		// reflect the player's state whenever they are built.
		ImageView pause = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.play);
		assertEquals(R.drawable.pausebutton, shadowOf(pause.getBackground()).getCreatedFromResId());
		assertEquals(FEEDS + "media/guide.html", tap(items, rows, 1).getStringExtra("Link"));
	}

	@Test
	public void aGalleryImageThatCannotBeLoadedShowsNoOtherImage() throws Exception {
		Path content = Files.createTempDirectory("media");
		Files.createDirectories(content.resolve("feeds/media"));
		Files.copy(Paths.get("stubs/feedserver/content/feeds/media/quad_s.png"), content.resolve("feeds/media/quad_s.png"));
		// One default feed with an empty URL and two images, the second of which is not in the
		// served folder.
		Files.writeString(content.resolve("feeds/multimedia.xml"), "<MULTIMEDIA><FEED default=\"1\"><NAME>Photos</NAME><TYPE>Images</TYPE>"
				+ "<ID>11</ID><URL></URL><IMAGE><LOWRESLINK>" + FEEDS + "media/quad_s.png</LOWRESLINK></IMAGE>"
				+ "<IMAGE><LOWRESLINK>" + FEEDS + "media/gone_s.png</LOWRESLINK></IMAGE></FEED></MULTIMEDIA>");
		server = TestFeeds.serve(content.toString());
		// Opened without extras, so the grid is filled from this multimedia feed.
		ImageGrid gallery = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), ImageGrid.class));
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		TestFeeds.idleUntil(() -> grid.getAdapter() != null);
		ImageView quad = (ImageView) grid.getAdapter().getView(0, null, grid);
		TestFeeds.idleUntil(() -> quad.getDrawable() instanceof BitmapDrawable);
		// The missing image, asked for once the other has loaded: it keeps the placeholder.
		ImageView gone = (ImageView) grid.getAdapter().getView(1, null, grid);
		Drawable placeholder = gone.getDrawable();
		assertFalse(placeholder instanceof BitmapDrawable);
		// Waits until the missing image's drawable changes from the placeholder, then requires
		// that the new one is still not a bitmap.
		TestFeeds.idleUntil(() -> gone.getDrawable() != placeholder);
		assertFalse(gone.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void galleryLoadsOnRetryAfterAFailedLoad() throws Exception {
		// After a retry against the sample content, the gallery must show 2 images.
		assertEquals(2, imagesAfterARetry(new Intent(RuntimeEnvironment.getApplication(), ImageGrid.class), "stubs/feedserver/content"));
	}

	@Test
	public void galleryRetryAsksForTheFeedOfItsModule() throws Exception {
		Path content = Files.createTempDirectory("media");
		Files.createDirectories(content.resolve("feeds"));
		// Only a copy named multimedia.xml@mid=10 is served, so the retry finds the two images
		// only if it asks for the feed of the module given in ModuleID 10.
		Files.copy(Paths.get("stubs/feedserver/content/feeds/multimedia.xml"), content.resolve("feeds/multimedia.xml@mid=10"));
		assertEquals(2, imagesAfterARetry(new Intent(RuntimeEnvironment.getApplication(), ImageGrid.class).putExtra("ModuleID", 10), content.toString()));
	}

	/** Opens the gallery with no feed to be had, then serves the content folder and taps the dialog's retry: the images shown. */
	private int imagesAfterARetry(Intent intent, String content) throws Exception {
		// An empty folder makes the first load fail, and the gallery shows its dialog.
		server = TestFeeds.serve(Files.createTempDirectory("empty").toString());
		ImageGrid gallery = TestFeeds.open(intent);
		TestFeeds.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		// The content is served before the positive button is pressed, so the retry it triggers
		// can succeed.
		server.stop();
		server = TestFeeds.serve(content);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE)
				.performClick();
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		TestFeeds.idleUntil(() -> grid.getAdapter() != null);
		return grid.getAdapter().getCount();
	}

	@Test
	public void aVideoWithoutAPlayableFormatOpensItsDetails() throws Exception {
		Path content = Files.createTempDirectory("media");
		Files.createDirectories(content.resolve("feeds"));
		// Every yt:format="5" attribute is removed from the sample feed, leaving the video with no
		// playable format.
		Files.writeString(content.resolve("feeds/videos.xml"), Files.readString(
				Paths.get("stubs/feedserver/content/feeds/videos.xml")).replace(" yt:format=\"5\"", ""));
		server = TestFeeds.serve(content.toString());
		VideoList videos = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), VideoList.class)
				.putExtra("Url", FEEDS + "videos.xml"));
		TestFeeds.idleUntil(() -> list(videos).getAdapter() != null && list(videos).getAdapter().getCount() > 0);
		DetailVideo details = TestFeeds.open(tap(videos, list(videos), 0));
		details.findViewById(R.id.playButton).performClick();
		// Play then shows this toast instead of starting an activity.
		assertEquals("no url posted to play!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPdfWithAShortNameIsDownloadedAndOpened() throws Exception {
		Path content = Files.createTempDirectory("files");
		Files.createDirectories(content.resolve("files"));
		Files.copy(Paths.get("stubs/feedserver/content/files/visitorguide.pdf"), content.resolve("files/guide.pdf"));
		server = TestFeeds.serve(content.toString());
		TestFeeds.installPdfViewer();
		// The media item is built in code and passed as the "medias" extra, so no feed is read;
		// only the PDF itself is downloaded.
		MultimediaFeed.Feed.Media pdf = new MultimediaFeed.Feed.Media();
		pdf.setTitle("Guide");
		pdf.setLink("http://localhost:8765/files/guide.pdf");
		ArrayList<MultimediaFeed.Feed.Media> medias = new ArrayList<MultimediaFeed.Feed.Media>(List.of(pdf));
		ItemDisplayer items = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), ItemDisplayer.class)
				.putParcelableArrayListExtra("medias", medias));
		// The intent that tap returns is ignored, because the viewer starts only after the
		// download. The wait below peeks for it.
		tap(items, list(items), 0);
		TestFeeds.idleUntil(() -> shadowOf(items).peekNextStartedActivity() != null);
		assertEquals("application/pdf", shadowOf(items).getNextStartedActivity().getType());
	}

	@Test
	public void theMarketButtonOfTheAudioDialogDoesNotCrashWithoutAStore() throws Exception {
		Path content = Files.createTempDirectory("media");
		Files.createDirectories(content.resolve("feeds"));
		// A Link feed whose URL is an mp3, so tapping it goes to the audio path rather than a web
		// page.
		Files.writeString(content.resolve("feeds/multimedia.xml"), "<MULTIMEDIA><FEED default=\"0\"><NAME>Talk</NAME>"
				+ "<TYPE>Link</TYPE><ID>15</ID><URL>" + FEEDS + "media/welcome.mp3</URL></FEED></MULTIMEDIA>");
		server = TestFeeds.serve(content.toString());
		// With activity checks on, starting an activity that nothing resolves fails as it would on
		// a device without a store.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity multimedia = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(),
				10, 9999, null, "Multimedia", null));
		TestFeeds.idleUntil(() -> list(multimedia).getAdapter() != null);
		tap(multimedia, list(multimedia), 0);
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(multimedia.getString(R.string.audio_problem_msg), shadowOf(dialog).getMessage());
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted; the test passes if nothing throws.
		ShadowLooper.idleMainLooper();
	}
}
