/*
 * Drives the bulletins screen against a local feed server, checking the JSON feed, read marks,
 * categories and the details screen. Each test starts the server on a content directory and opens
 * the screen through ActivityPicker with the same arguments the main screen uses. It then waits
 * for the list adapter, taps rows, and inspects the activity that each tap starts. The helpers
 * share no state beyond the activity passed in. Every test stops the server in a finally block, so
 * a failed assertion never leaves it running into the next test.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.GlobalShare.ShareDataProvider;
import com.talredex.Straxis.Utils.DatabaseHelper;
import com.talredex.Straxis.WebView.Activity.URLWebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import feedserver.FeedServer;

/** Bulletins: the JSON feed, read marks, categories and the details screen. */
@RunWith(RobolectricTestRunner.class)
public class BulletinsTest {

	@Test
	public void aTappedBulletinOpensWithItsTextAndLinkAndIsMarkedRead() throws Exception {
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		try {
			Activity bulletins = open();
			String list = TestFeeds.screen(bulletins);
			// The flattened screen text shows the library bulletin as row 0 and the parking
			// bulletin as row 1, which is why the tap below uses position 1.
			assertTrue(list, list.contains("Categories\nBulletins\nLibrary hours over the break\n"
					+ "The library closes at 5 p.m. from December 20 to January 5.\n\n\nMon, 16 Dec 2013 \nParking lot B closed\n"));
			Activity details = tap(bulletins, 1);
			assertTrue(TestFeeds.screen(details).contains("Parking lot B closed\nParking lot B closed\nFri, 13 Dec 2013 \n08:00 AM\n"
					+ "[web] <p>Lot B is closed for paving on Saturday. Use lot C.</p>\n"));
			String link = "http://localhost:8765/pages/parking.html";
			// The details activity is a ShareDataProvider, and its data carries the bulletin's own
			// link.
			assertEquals(link, ((ShareDataProvider) details).getData().getUrlResource());
			WebView content = (WebView) details.findViewById(R.id.Content);
			// The WebView client is asked to load a different URL; the asserts below show that the
			// started URLWebView receives the bulletin's link under "Link", not the URL that was
			// clicked.
			shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://localhost:8765/other");
			Intent page = shadowOf(details).getNextStartedActivity();
			assertEquals(URLWebView.class.getName(), page.getComponent().getClassName());
			assertEquals(link, page.getStringExtra("Link"));
			// Only row 1 was opened, so row 0 keeps its red dot and row 1 turns gray.
			assertEquals(R.drawable.reddot, dot(bulletins, 0));
			assertEquals(R.drawable.graydot, dot(bulletins, 1));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aCategoryNarrowsTheListAndOpensTheBulletinTapped() throws Exception {
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		try {
			Activity bulletins = open();
			bulletins.findViewById(R.id.rightarrowText).performClick();
			Activity categories = TestFeeds.next(bulletins);
			ListView names = (ListView) categories.findViewById(R.id.list);
			// The category order is not assumed: Academics is taken from row 0 if it is there,
			// otherwise from row 1.
			int academics = names.getItemAtPosition(0).equals("Academics") ? 0 : 1;
			Activity filtered = tap(categories, academics);
			// The filtered list fills in after its feed is read, so the count is only checked once
			// the adapter exists.
			TestFeeds.idleUntil(() -> list(filtered).getAdapter() != null);
			assertEquals(2, list(filtered).getCount());
			// Row 1 of the filtered list is the registration bulletin, which sits at row 2 of the
			// full list.
			Activity details = tap(filtered, 1);
			assertEquals("Spring registration opens", ((TextView) details.findViewById(R.id.NewsTitle)).getText().toString());
			// The read mark follows the bulletin read, in the full list too.
			assertEquals(R.drawable.graydot, dot(bulletins, 2));
			assertEquals(R.drawable.reddot, dot(bulletins, 1));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aBulletinStillOpensWithItsTextAfterTheDatabaseIsUpgraded() throws Exception {
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		try {
			Activity bulletins = open();
			// As the previous version left it: the next open runs onUpgrade.
			SQLiteDatabase db = new DatabaseHelper(bulletins).getWritableDatabase();
			// One below the stored version makes the next getWritableDatabase see an older schema,
			// so opening the details screen goes through the upgrade path.
			db.setVersion(db.getVersion() - 1);
			// The handle is closed so that the details screen opens the database itself and sees
			// the lowered version.
			db.close();
			Activity details = tap(bulletins, 1);
			// The body still shows, so the upgrade leaves the bulletin readable.
			assertTrue(TestFeeds.screen(details).contains("[web] <p>Lot B is closed for paving on Saturday. Use lot C.</p>\n"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aFeedThatFailsToParseEndsInTheAppsMessage() throws Exception {
		// The served directory holds a bulletins feed that does not parse, unlike the shared stub
		// content.
		FeedServer server = TestFeeds.serve("src/test/resources/bulletins");
		try {
			Activity bulletins = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), 12, 9999, null, "Bulletins", null));
			// The dialog appears only after the background load fails, so the test waits for it
			// before reading it.
			TestFeeds.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
			// A parse failure ends in the same message resource that the app uses for a missing
			// network.
			assertEquals(bulletins.getString(R.string.noNetworkErrorMessage),
					((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		} finally {
			server.stop();
		}
	}

	/** Bulletins from the main screen's call, its list shown, with no read marks left from other tests. */
	private static Activity open() {
		Activity screen = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), 12, 9999, null, "Bulletins", null));
		((List<?>) TestFeeds.field(screen, "selectedItems")).clear();
		TestFeeds.idleUntil(() -> list(screen).getAdapter() != null);
		return screen;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	private static Activity tap(Activity screen, int position) {
		ListView list = list(screen);
		// A fresh row view from the adapter stands in for the clicked view, and the position
		// doubles as the id; the activity this click starts is then taken with TestFeeds.next.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return TestFeeds.next(screen);
	}

	/** The dot a row shows when the list draws it again. */
	private static int dot(Activity screen, int position) {
		ListView list = list(screen);
		// Passing no convertView makes the adapter build the row anew, so the dot reflects the
		// current read state.
		ImageView dot = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.dot);
		// The drawable's source resource id is what gets compared with R.drawable.reddot and
		// R.drawable.graydot.
		return shadowOf(dot.getDrawable()).getCreatedFromResId();
	}
}
