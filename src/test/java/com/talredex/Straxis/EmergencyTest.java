/*
 * Drives the emergency screens in Robolectric against a FeedServer started from a content folder,
 * checking the text each screen shows and the intents its taps start. Each test starts its own
 * server and stops it in a finally block, so a failed assertion still frees it for the next test.
 * Screens are opened through TestFeeds, and each load is awaited with idleUntil before any text is
 * compared.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talredex.Straxis.Emergency.Activity.EmergencyDirectory;
import com.talredex.Straxis.Emergency.Activity.EmergencyLanding;
import com.talredex.Straxis.Emergency.Activity.EmergencyLinks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

	/**
	 * Keeps only the text before the first "Home", so comparisons cover the screen's own content
	 * and not what follows it. A screen with no "Home" keeps its whole text.
	 */
	private static String shown(Activity activity) {
		return TestFeeds.screen(activity).split("Home")[0];
	}

	@Test
	public void landingDialsACallRowAndListsItsDirectoryAndLinks() throws Exception {
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		try {
			EmergencyLanding landing = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(),
					ActivityPicker.EMERGENCY, 9999, null, "Emergency", null));
			// The landing is treated as ready once its scroll view becomes visible. Only then are
			// its rows compared.
			TestFeeds.idleUntil(() -> landing.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
			assertEquals("Emergency\nCall 911\nCampus Police\nEmergency Directory\nEmergency Links\n", shown(landing));

			DirectoryTest.tap(landing, "Call 911");
			// getNextStartedActivity removes the intent from the shadow's queue, so each later
			// call sees only what was started after it.
			Intent call = shadowOf(landing).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL + " tel:911", call.getAction() + " " + call.getData());

			DirectoryTest.tap(landing, "Emergency Directory");
			EmergencyDirectory directory = TestFeeds.next(landing);
			TestFeeds.idleUntil(() -> shown(directory).contains("Important Numbers"));
			assertEquals("Emergency Numbers\nImportant Numbers\nCampus Police\nDispatch - 229-555-0111\nHealth Center\n229-555-0112\n",
					shown(directory));

			// The links row is tapped on the landing, not on the directory, so
			// TestFeeds.next(landing) must give the links screen.
			DirectoryTest.tap(landing, "Emergency Links");
			EmergencyLinks links = TestFeeds.next(landing);
			// The links screen is ready once its list has an adapter, since the rows come from
			// that adapter.
			TestFeeds.idleUntil(() -> ((AdapterView<?>) links.findViewById(R.id.list)).getAdapter() != null);
			assertEquals("Emergency\nLinks\nEmergency Plan (PDF)\nWeather\n", shown(links));
			DirectoryTest.tapRow((AdapterView<?>) links.findViewById(R.id.list), "Weather");
			assertEquals("com.talredex.Straxis.Weather.Activity.Weather",
					shadowOf(links).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	/** A contact without a phone is listed but dials nothing; the others still dial. */
	@Test
	public void directoryListsAContactWithoutAPhone() throws Exception {
		// This test serves its own folder, in which one contact has a note instead of a number.
		FeedServer server = TestFeeds.serve("src/test/resources/emergency");
		try {
			EmergencyDirectory directory = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), EmergencyDirectory.class));
			TestFeeds.idleUntil(() -> shown(directory).contains("Important Numbers"));
			assertEquals("Emergency Numbers\nImportant Numbers\nCampus Police\n229-555-0111\nChaplain\nOn call\n", shown(directory));
			DirectoryTest.tap(directory, "Chaplain");
			// A null here means the tap on the contact without a phone started no activity at all.
			assertNull(shadowOf(directory).getNextStartedActivity());
			DirectoryTest.tap(directory, "Campus Police");
			assertEquals("tel:229-555-0111", shadowOf(directory).getNextStartedActivity().getDataString());
		} finally {
			server.stop();
		}
	}
}
