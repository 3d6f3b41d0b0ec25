/*
 * Drives the admissions screens under Robolectric against a local FeedServer started from a
 * sample-content directory. The server is stopped in finally so that a failing test does not leave
 * it running. Each test opens a screen, waits with TestFeeds.idleUntil for the feed to land, then
 * acts through taps or clicks and checks the text shown, the next started screen, a toast or a
 * dialog. The helpers share one pattern: they peek at a started intent while waiting, then let
 * TestFeeds.next or getNextStartedActivity take it.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.talredex.Straxis.Admissions.Counselor.Activity.CounselorDetails;
import com.talredex.Straxis.Admissions.Counselor.Activity.CounselorSearchList;
import com.talredex.Straxis.Admissions.Counselor.Activity.FindCounselor;
import com.talredex.Straxis.Admissions.Counselor.Activity.RefineSearch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class AdmissionsTest {

	private static final String CONTENT = "stubs/feedserver/content";

	/**
	 * Keeps only the screen text before the first "Home". For "Admissions\nFind a
	 * Counselor\nHome\n..." that is "Admissions\nFind a Counselor\n", and text with no "Home"
	 * comes back whole.
	 */
	private static String shown(Activity activity) {
		return TestFeeds.screen(activity).split("Home")[0];
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each tap is checked against its own
	 * screen and the next call sees the intent that follows.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
	}

	/**
	 * Builds the landing the way the main screen does for the admissions module. It then waits
	 * until the progress view stops being visible, which is what marks the landing as loaded here.
	 */
	private static Activity openLanding() {
		Activity landing = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(),
				ActivityPicker.ADMISSIONS, 9999, null, "Admissions", null));
		TestFeeds.idleUntil(() -> landing.findViewById(R.id.Progress).getVisibility() != View.VISIBLE);
		return landing;
	}

	/** The counselor grid, as the landing's "Find a Counselor" opens it, with the sample counselors. */
	private static FindCounselor openGrid() {
		FindCounselor grid = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), FindCounselor.class));
		// The grid counts as loaded once it has an adapter; asserting before that would find no
		// counselor rows.
		TestFeeds.idleUntil(() -> ((AdapterView<?>) grid.findViewById(R.id.grid)).getAdapter() != null);
		return grid;
	}

	/** The next screen the activity starts, once its feed has come. */
	private static Activity nextAfterFeed(Activity activity) {
		// peekNextStartedActivity leaves the intent in place, so TestFeeds.next can still take it
		// after the wait.
		TestFeeds.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return TestFeeds.next(activity);
	}

	@Test
	public void landingOpensTheGridAndACounselorsPhotoThenBio() throws Exception {
		FeedServer server = TestFeeds.serve(CONTENT);
		try {
			Activity landing = openLanding();
			assertEquals("CustomAdmissionsLanding", landing.getClass().getSimpleName());
			assertEquals("Admissions\nFind a Counselor\nAdmissions Events\nAdmissions News\nContact Admissions\n", shown(landing));
			// The Contact and Events intents are each consumed by started, so when "Find a
			// Counselor" is tapped its intent is the next one in the queue.
			DirectoryTest.tap(landing, "Contact Admissions");
			assertEquals("com.talredex.Straxis.Contact.Activity.ContactForm", started(landing));
			DirectoryTest.tap(landing, "Admissions Events");
			assertEquals("com.talredex.Straxis.Calendar.Activity.CalendarList", started(landing));
			DirectoryTest.tap(landing, "Find a Counselor");
			// Peeked rather than taken, because TestFeeds.next below opens this same intent.
			assertEquals(FindCounselor.class.getName(), shadowOf(landing).peekNextStartedActivity().getComponent().getClassName());

			FindCounselor grid = TestFeeds.next(landing);
			TestFeeds.idleUntil(() -> ((AdapterView<?>) grid.findViewById(R.id.grid)).getAdapter() != null);
			assertEquals("Find a Counselor\nAdvanced Search\nJane Doe\nMark Lee\nRosa Diaz\n", shown(grid));
			DirectoryTest.tapRow((AdapterView<?>) grid.findViewById(R.id.grid), "Mark Lee");
			CounselorDetails card = TestFeeds.next(grid);
			assertEquals("Counselor\nMark Lee\nAdmissions Counselor\n", shown(card));
			// The name is tapped only after the large photo has a drawable. The expanded text
			// checked next then adds the contact lines, the web link and the bio.
			TestFeeds.idleUntil(() -> ((ImageView) card.findViewById(R.id.photoBig)).getDrawable() != null);
			DirectoryTest.tap(card, "Mark Lee");
			assertEquals("Counselor\nMark Lee\nAdmissions Counselor\nmark.lee@example.edu\nPhone: 229-555-0101\n"
					+ "http://localhost:8765/counselors/C-002\n[web] <p>Mark helps students from Atlanta Metro apply and visit the campus.</p>\n",
					shown(card));
		} finally {
			server.stop();
		}
	}

	@Test
	public void zipSearchGivesTheCardTheListOrNoCounselors() throws Exception {
		FeedServer server = TestFeeds.serve(CONTENT);
		try {
			FindCounselor grid = openGrid();
			EditText zip = (EditText) grid.findViewById(R.id.searchtext);
			// The same field is reused for three zip codes. One match opens the card directly, two
			// matches open CounselorSearchList, and none shows a toast.
			zip.setText("31701");
			grid.findViewById(R.id.searchicon).performClick();
			Activity card = nextAfterFeed(grid);
			assertEquals("Counselor\nJane Doe\nAdmissions Counselor\n", shown(card));

			zip.setText("31705");
			grid.findViewById(R.id.searchicon).performClick();
			Activity list = nextAfterFeed(grid);
			assertEquals(CounselorSearchList.class, list.getClass());
			assertEquals("Find a Counselor\n31705\nRefine Search\nJane Doe\nAdmissions Counselor\nSouthwest Georgia\n"
					+ "Mark Lee\nAdmissions Counselor\nAtlanta Metro\n", shown(list));

			zip.setText("39999");
			grid.findViewById(R.id.searchicon).performClick();
			TestFeeds.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("No counselors found", ShadowToast.getTextOfLatestToast());
			// Confirms the empty result starts no screen at all, not merely a different one.
			assertNull(shadowOf(grid).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}

	/** A search that fails for want of a network leaves the list usable. */
	@Test
	public void aFailedSearchLeavesTheListEnabled() {
		// No FeedServer is served in this test. The wait ends when a dialog appears, and the list
		// must still be enabled after it.
		CounselorSearchList list = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), CounselorSearchList.class)
				.putExtra("searchQuery", ""));
		((EditText) list.findViewById(R.id.searchtext)).setText("31701");
		list.findViewById(R.id.searchicon).performClick();
		TestFeeds.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(list.findViewById(R.id.list).isEnabled());
	}

	/** A search started while the grid still loads, then the screen left: no fetch opens a screen from it. */
	@Test
	public void leavingDuringASearchStopsEveryFetch() throws Exception {
		List<Runnable> fetches = new ArrayList<Runnable>();
		// AsyncTask work is collected in fetches instead of being run, so both the grid's own load
		// and the search are still pending when the activity is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		FeedServer server = TestFeeds.serve(CONTENT);
		try {
			ActivityController<FindCounselor> controller = Robolectric.buildActivity(FindCounselor.class).setup();
			FindCounselor grid = controller.get();
			((EditText) grid.findViewById(R.id.searchtext)).setText("31701");
			grid.findViewById(R.id.searchicon).performClick();
			controller.pause().stop().destroy();
			// Runs each held fetch after destroy, then drains the main looper so any result posted
			// back is handled before the check.
			fetches.forEach(Runnable::run);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(grid).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}

	/** The location search finds a regional counselor who is not in the grid's list; the card still shows him. */
	@Test
	public void locationSearchFindsACounselorMissingFromTheFullList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted up front so that tapping the GPS button can go on
		// to read a location.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		FeedServer server = TestFeeds.serve(CONTENT);
		try {
			FindCounselor grid = openGrid();
			grid.findViewById(R.id.searchGps).performClick();
			// A fix is fed straight to the location service. The card expected from it names Sam
			// Park, who does not appear in the grid.
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(31.5785);
			fix.setLongitude(-84.1557);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			Activity card = nextAfterFeed(grid);
			assertEquals("Counselor\nSam Park\nRegional Counselor\n", shown(card));
			// The card must stay open, not finish, even though its counselor was missing from the
			// grid's list.
			assertTrue(!card.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void advancedSearchByStateFindsACounselor() throws Exception {
		FeedServer server = TestFeeds.serve(CONTENT);
		try {
			FindCounselor grid = openGrid();
			grid.findViewById(R.id.advancedButton).performClick();
			RefineSearch refine = TestFeeds.next(grid);
			// Choosing index 3 of the state spinner is expected to select "GA", as checked below.
			// The high-school spinner is waited on until it becomes enabled before anything reads
			// it.
			Spinner schools = (Spinner) refine.findViewById(R.id.spinnerHS);
			((Spinner) refine.findViewById(R.id.spinnerState)).setSelection(3);
			TestFeeds.idleUntil(() -> schools.isEnabled());
			// The spinners list their choices: states, countries, and the state's high schools after a blank one.
			assertEquals("Advanced Search\nState\nAL\nFL\nGA\nSC\nTN\nZip code\nCountry\nUnited States\nCanada\nMexico\n"
					+ "High school\nAlbany High\nWestover High\nFind Counselors\n", shown(refine));
			assertEquals("GA", ((Spinner) refine.findViewById(R.id.spinnerState)).getSelectedItem());
			// Moving the focus onto the search button, as a keyboard or a screen reader does.
			refine.findViewById(R.id.buttonSearch).requestFocus();
			refine.findViewById(R.id.buttonSearch).performClick();
			Activity card = nextAfterFeed(refine);
			assertEquals("Counselor\nMark Lee\nAdmissions Counselor\n", shown(card));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aLandingItemWithNoScreenDoesNothing() throws Exception {
		// Uses its own content directory, whose landing includes a "Live Chat" item with no screen
		// behind it.
		FeedServer server = TestFeeds.serve("src/test/resources/admissions");
		try {
			Activity landing = openLanding();
			DirectoryTest.tap(landing, "Live Chat");
			assertNull(shadowOf(landing).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}
}
