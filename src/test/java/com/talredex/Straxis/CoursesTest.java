/*
 * Opens the courses and references modules against stub feed servers and walks them by tapping
 * rows. A tap on a course opens its detail screen. A tap on a folder opens the same list activity
 * again, one level down. Each screen is read as plain text and checked for lines in order. In the
 * second test, a reference sub-folder must be fetched for module 17, because the server serves
 * that folder only there.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.talredex.Straxis.Course.Activity.CourseDetails;
import com.talredex.Straxis.Course.Activity.CourseList;
import com.talredex.Straxis.Reference.ReferenceDetails;
import com.talredex.Straxis.Reference.References;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;

/** Courses (module 11) and references (module 17): folders, sub-folders and the course screen. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

	/**
	 * Each test assigns the server itself, because the two tests use different content; it must be
	 * set before anything can fail, since stopServer dereferences it.
	 */
	private FeedServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * T is inferred at the call site, so a wrong activity type only fails there, with a
	 * ClassCastException.
	 */
	private static <T extends Activity> T open(int module, String title, String shows) {
		T list = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), module,
				ActivityPicker.NOT_VALID, null, title, null));
		// The screen is judged loaded once the given text appears.
		TestFeeds.idleUntil(() -> TestFeeds.screen(list).contains(shows));
		return list;
	}

	/** Taps a row as the user would and opens the screen it starts. */
	private static <T extends Activity> T tap(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return TestFeeds.next(activity);
	}

	@Test
	public void aCourseShowsItsSectionsAndAFolderOpensItsLevel() throws Exception {
		server = TestFeeds.serve("stubs/feedserver/content");
		CourseList courses = open(ActivityPicker.COURSES, "Courses", "Science");
		// Row order drives the taps below: row 0 is a course, row 1 a section heading, row 2 the
		// Science folder.
		assertTrue(TestFeeds.screen(courses).contains("ENG 101 Composition\nCourse Catalog\nScience\n"));
		CourseDetails course = tap(courses, 0);
		String screen = TestFeeds.screen(course);
		assertTrue(screen, screen.contains("Courses\nENG 101 Composition\nDetails\nCredits\n3\nInstructor\nDr. Lee\nRoom\nHall 204\n"
				+ "Description\nReading and writing at college level.\n"));
		// A folder opens another CourseList showing only that folder's entries.
		CourseList science = tap(courses, 2);
		assertTrue(TestFeeds.screen(science).contains("BIO 110 Biology\nLabs\n"));
	}

	@Test
	public void aReferenceSubFolderIsFetchedForItsOwnModule() throws Exception {
		// The server knows folder ref-forms only in module 17 (references.xml@mid=11 is empty).
		server = TestFeeds.serve("src/test/resources/references");
		References references = open(ActivityPicker.REFERENCES, "References", "Forms");
		References forms = tap(references, 0);
		// The sub-folder's entries load after the screen opens, so the test waits for them.
		TestFeeds.idleUntil(() -> TestFeeds.screen(forms).contains("Parking Rules"));
		// Tapping the first entry opens its detail screen, which shows the section title and the
		// rule text.
		String screen = TestFeeds.screen(tap(forms, 0));
		assertTrue(screen, screen.contains("References\nParking Rules\nRules\nPark in marked spaces.\n"));
	}
}
