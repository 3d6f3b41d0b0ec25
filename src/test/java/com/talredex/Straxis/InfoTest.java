/*
 * Opens the information screen through ActivityPicker against the sample feed server and checks
 * three things: its rows, the intent the ask row starts and the full terms text. The server is
 * stopped in finally, even when an assertion fails.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talredex.Straxis.Info.Activity.TermOfUse;
import com.talredex.albanystate.CustomInfo;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void infoShowsItsRowsAndTheWholeTerms() throws Exception {
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		try {
			CustomInfo info = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), 1007, 9999, null, null, null));
			String shown = TestFeeds.screen(info);
			assertTrue(shown, shown.matches("Information\nShare App\nTerms of Use\nSend Email\nAsk Us\nE-mail the app team\n"
					+ "Visit the campus web site\n© ?" + Calendar.getInstance().get(Calendar.YEAR) + " Campus Mobile\nHome\n(?s).*"));

			info.findViewById(R.id.row4).performClick();
			// The started intent wraps another under EXTRA_INTENT, as a chooser intent does, so
			// the recipients are read from the inner one.
			Intent ask = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("ask@example.com", ask.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

			info.findViewById(R.id.row2).performClick();
			TermOfUse terms = TestFeeds.next(info);
			// The terms are treated as loaded once the Progress view is no longer visible.
			TestFeeds.idleUntil(() -> terms.findViewById(R.id.Progress).getVisibility() != View.VISIBLE);
			shown = TestFeeds.screen(terms);
			assertTrue(shown, shown.startsWith("Terms of Use\nThese terms apply to your use of the Campus Mobile app."));
			assertTrue(shown, shown.contains("Use it lawfully and at your own risk.\n"));
		} finally {
			server.stop();
		}
	}
}
