/*
 * Checks the background work a launch starts: the launcher starts BGService, which downloads
 * gallery images at two resolutions and the splash image for the next launch. The test runs the
 * service by hand, waits for the two ready flags in shared preferences, then checks the cache file
 * names and that the gallery and a second launch work from what was cached once the server is
 * stopped.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.talredex.Straxis.BGService.Service.BGService;
import com.talredex.Straxis.XMultimedia.Activity.ImageGrid;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;

/** The launch's background work: the gallery image prefetch and the next splash image. */
@RunWith(RobolectricTestRunner.class)
public class PrefetchTest {

	/**
	 * Base of the gallery image links in the sample feed; the cache names below are derived from
	 * it.
	 */
	private static final String MEDIA = "http://localhost:8765/feeds/media/";

	@Test
	public void theFirstLaunchPrefetchesTheGalleryAndTheSecondShowsTheNextSplash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		Straxis splash;
		try {
			splash = Robolectric.buildActivity(Straxis.class).setup().get();
			// The launcher asked for the background service; it runs the queued prefetch tasks.
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals(BGService.class.getName(), start.getComponent().getClassName());
			// Robolectric only records the start request; building the service from it and calling
			// startCommand runs the queued tasks.
			Robolectric.buildService(BGService.class, start).create().startCommand(0, 1);
			SharedPreferences prefs = app.getSharedPreferences("u360prefs", 0);
			// Each flag is set only when that resolution's images are fetched, so both must be
			// true before the files are checked.
			TestFeeds.idleUntil(() -> prefs.getBoolean("isLowResReady", false) && prefs.getBoolean("isHighResReady", false));
			// The splash moves on to the main screen; waiting for that keeps the launch from still
			// running after the server is stopped.
			TestFeeds.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		} finally {
			server.stop();
		}
		// Low-res images under the names ImageLoader reads, high-res ones under the names Slide reads.
		for (String image : new String[] { "quad", "hall" }) {
			// Low-res names use URL.hashCode, which differs from the String hash, so the two
			// caches name the same image differently.
			assertTrue(new File(app.getCacheDir(), new URL(MEDIA + image + "_s.png").hashCode() + "_img").exists());
			// High-res images go in a hires subfolder, named by the hash of the link string.
			assertTrue(new File(app.getCacheDir(), "hires/" + (MEDIA + image + "_l.png").hashCode()).exists());
		}
		// With the server gone, the gallery shows the prefetched images from the cached feed.
		ImageGrid gallery = TestFeeds.open(new Intent(app, ImageGrid.class));
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		TestFeeds.idleUntil(() -> grid.getAdapter() != null);
		ImageView tile = (ImageView) grid.getAdapter().getView(0, null, grid);
		// The tile gets a bitmap only once the cached image is decoded.
		TestFeeds.idleUntil(() -> tile.getDrawable() instanceof BitmapDrawable);

		// The next launch shows the splash image the first one fetched.
		Straxis second = Robolectric.buildActivity(Straxis.class).setup().get();
		Drawable background = second.findViewById(R.id.mainLayout).getBackground();
		// The height is that of the splash image fetched during the first launch, which shows it
		// replaced the default background.
		assertEquals(48, ((BitmapDrawable) background).getBitmap().getHeight());
	}
}
