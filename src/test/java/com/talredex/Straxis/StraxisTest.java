/*
 * Launches the app from the splash screen against local feed servers. It checks that the
 * configured modules reach the main wheel, that a config whose only module lacks a wheel icon
 * still opens the main screen, and that an empty config ends in the no-network dialog. It also
 * checks the chant button in the bottom bar, whose player is a static field of BottomBar read by
 * reflection. The main screen is only reached after the splash starts it, so each test first waits
 * for the splash's next started activity.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talredex.Straxis.UI.BottomBar;
import com.talredex.albanystate.UI.VerticalCurveActivity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class StraxisTest {

	@Test
	public void launcherReachesMainScreenWithTheConfigsModules() throws Exception {
		FeedServer server = TestFeeds.serve("src/test/resources/config");
		try {
			ActivityController<Straxis> launch = Robolectric.buildActivity(Straxis.class).setup();
			// Paused and resumed on the splash: the dots keep running and the main screen still opens.
			launch.pause().resume();
			Straxis splash = launch.get();
			// The splash starts the main screen only after its config request has been answered,
			// so the test idles until that intent appears.
			TestFeeds.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
			Activity main = TestFeeds.next(splash);
			assertEquals(VerticalCurveActivity.class, main.getClass());
			// The wheel lists the enabled modules bottom-up, the disabled one left out.
			assertEquals("Weather\nCampus News\n", TestFeeds.screen(main).split("Home")[0]);
		} finally {
			server.stop();
		}
	}

	@Test
	public void mainScreenOpensWhenNoModuleHasAWheelIcon() throws Exception {
		Path content = Files.createTempDirectory("config");
		Files.createDirectories(content.resolve("feeds"));
		// The only module has a display name and sort orders but no icon element, so the main
		// screen has to open without any icon for the wheel.
		Files.writeString(content.resolve("feeds/config.xml"), "<CONFIG><MODULES><MODULE id=\"25\" enabled=\"1\">"
				+ "<DISPLAY>Dining</DISPLAY><FLOWSORT>1</FLOWSORT><LISTSORT>1</LISTSORT></MODULE></MODULES></CONFIG>");
		FeedServer server = TestFeeds.serve(content.toString());
		try {
			Straxis splash = Robolectric.buildActivity(Straxis.class).setup().get();
			TestFeeds.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
			assertEquals(VerticalCurveActivity.class, TestFeeds.next(splash).getClass());
		} finally {
			server.stop();
		}
	}

	@Test
	public void emptyConfigEndsInTheDialogAfterThreeRequests() throws Exception {
		FeedServer server = TestFeeds.serve("src/test/resources/emptyconfig");
		try {
			Straxis splash = Robolectric.buildActivity(Straxis.class).setup().get();
			// The empty config never gives the splash modules, so the wait is for the dialog it
			// ends in rather than for a next screen.
			TestFeeds.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(splash.getString(R.string.noNetworkErrorMessage),
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			// The splash's private counter is read by reflection and must stand at 2 when the
			// dialog is shown.
			assertEquals(2, TestFeeds.field(splash, "counter"));
			assertNotNull(dialog);
		} finally {
			server.stop();
		}
	}

	@Test
	public void chantPlaysWithWavesAndASecondTapStopsIt() throws Exception {
		FeedServer server = TestFeeds.serve("src/test/resources/config");
		try {
			Straxis splash = Robolectric.buildActivity(Straxis.class).setup().get();
			TestFeeds.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
			Activity main = TestFeeds.next(splash);
			// The provider answers for any data source, so the chant's player prepares whatever it
			// is given, with a 5000 ms duration and no preparation delay.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
			View chant = main.findViewById(R.id.chant);
			int[] waves = { R.id.wave1, R.id.wave2, R.id.wave3, R.id.wave4 };

			chant.performClick();
			Field media = BottomBar.class.getDeclaredField("myMedia");
			media.setAccessible(true);
			// myMedia is static, so it is read with a null target; the same player object is
			// inspected again after the second tap.
			MediaPlayer player = (MediaPlayer) media.get(null);
			assertTrue(player.isPlaying());
			// Advancing the main looper by 1100 ms lets the wave animation run long enough that at
			// least one wave is visible.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			boolean waving = false;
			for (int wave : waves) {
				// Only one visible wave is required, since which waves show at a given moment is
				// up to the animation.
				waving |= main.findViewById(wave).getVisibility() == View.VISIBLE;
			}
			assertTrue(waving);

			chant.performClick();
			// END is the shadow player's state after release, so the second tap frees the player,
			// and every wave is hidden as well.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
			for (int wave : waves) {
				assertFalse(main.findViewById(wave).getVisibility() == View.VISIBLE);
			}
		} finally {
			server.stop();
		}
	}
}
