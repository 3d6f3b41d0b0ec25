package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.talredex.albanystate.UI.VerticalCurveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
	public void emptyConfigEndsInTheDialogAfterThreeRequests() throws Exception {
		FeedServer server = TestFeeds.serve("src/test/resources/emptyconfig");
		try {
			Straxis splash = Robolectric.buildActivity(Straxis.class).setup().get();
			TestFeeds.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(splash.getString(R.string.noNetworkErrorMessage),
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			assertEquals(2, TestFeeds.field(splash, "counter"));
			assertNotNull(dialog);
		} finally {
			server.stop();
		}
	}
}
