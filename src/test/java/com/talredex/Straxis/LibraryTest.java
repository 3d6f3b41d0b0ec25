/*
 * Tests the library module in Robolectric: catalogue search, the results list, book details, hours
 * and contact. A FeedServer is started before each test and stopped after it. The helpers chain:
 * landing opens the module and waits for its rows, search types a query and presses the icon,
 * results follows to the list the search opens, and book taps a row and waits for its details.
 * Views are found by exact text through a recursive walk of the window. top keeps the screen text
 * up to the first "Home" line.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.talredex.Straxis.Library.Activity.LibraryBookDetails;
import com.talredex.Straxis.Library.Activity.LibrarySearchResults;
import com.talredex.Straxis.Library.Model.Record;
import com.talredex.Straxis.XCampusMap.Activity.CampusMap;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import feedserver.FeedServer;

/** Library: catalogue search, book details, hours and contact. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * One test replaces this with a server for a temporary folder; stop always stops whichever
	 * server is current.
	 */
	private FeedServer server;

	@Before
	public void serve() throws Exception {
		server = TestFeeds.serve("stubs/feedserver/content");
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The Library module as the main screen opens it, once its rows are shown. */
	private static Activity landing() {
		Activity landing = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(),
				ActivityPicker.LIBRARY, 9999, null, "Library", null));
		// The landing's rows go into top_layout_container, so any child there means the screen is
		// ready.
		TestFeeds.idleUntil(() -> ((ViewGroup) landing.findViewById(R.id.top_layout_container)).getChildCount() > 0);
		return landing;
	}

	private static void search(Activity screen, String query) {
		((EditText) screen.findViewById(R.id.searchtext)).setText(query);
		screen.findViewById(R.id.searchicon).performClick();
	}

	private static Activity results(String query) {
		Activity landing = landing();
		search(landing, query);
		Activity results = TestFeeds.next(landing);
		// Waits until the list on the screen the search started has an adapter.
		TestFeeds.idleUntil(() -> ((ListView) results.findViewById(R.id.list)).getAdapter() != null);
		return results;
	}

	private static Activity book(Activity results, int position) {
		ListView list = (ListView) results.findViewById(R.id.list);
		list.performItemClick(null, position, position);
		Activity details = TestFeeds.next(results);
		// The details screen counts as ready once some TextView reads exactly "Details"; until
		// then text returns null.
		TestFeeds.idleUntil(() -> text(details, "Details") != null);
		return details;
	}

	private static TextView text(Activity activity, String text) {
		return text(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first, in child order, from the given view. Returns the first TextView, or subclass,
	 * whose whole text equals the string, or null if none does.
	 */
	private static TextView text(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		// Putting the instanceof test in the loop condition makes leaf views end the walk with no
		// extra branch.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = text(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Starts at the view with the given text and climbs until a view has a click listener, so
	 * either the label or its nearest clickable ancestor is clicked. The text must be on screen,
	 * or the loop has a null row.
	 */
	private static Activity row(Activity landing, String title) {
		View row = text(landing, title);
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		return TestFeeds.next(landing);
	}

	private static String top(Activity activity) {
		// split takes a regular expression, but "Home\n" holds no special characters, so it splits
		// on that literal line.
		return TestFeeds.screen(activity).split("Home\n")[0];
	}

	@Test
	public void searchListsTheBooksAndABookOpensItsDetailsFromTheLookup() {
		Activity results = results("campus");
		assertEquals("Library\ncampus\nA History of the Campus\nJane Doe\nCampus Press, 2010\nAvailable\n"
				+ "Gardens of the South\nJohn Roe\nGreen Books, 2004\nChecked out\n", top(results));
		// Availability is shown in colour: the "Available" line must use the solid_dark_green
		// resource colour.
		assertEquals(results.getResources().getColor(R.color.solid_dark_green), text(results, "Available").getCurrentTextColor());

		Activity details = book(results, 0);
		assertEquals("Book Details\nA History of the Campus\nJane Doe\nCampus Press, 2010\nAvailable\nDetails\n"
				+ "Location\nMain stacks, floor 2\nSummary\n"
				+ "The story of the campus from its founding to today, with maps and photographs.\n"
				+ "Online copy\nURL: http://localhost:8765/feeds/book-b100.html\n", top(details));
	}

	@Test
	public void anEmptyLookupShowsTheRecordsOwnDetails() {
		// The second result, "Gardens of the South", is the one checked out, and its details end
		// with the record's own location and due date.
		Activity details = book(results("campus"), 1);
		assertTrue(top(details).endsWith("Checked out\nDetails\nLocation\nMain stacks, floor 3\nDue\nApril 2\n"));
	}

	@Test
	public void aDetailNamingAURLWithoutALinkShowsAsPlainText() {
		// The record is built in code and passed as the "record" extra, so no feed is read. Its
		// detail's value mentions a URL but holds no link.
		Record record = new Record();
		Record.Detail detail = new Record.Detail();
		detail.setName("Online copy");
		detail.setValue("URL to follow");
		record.addToDescription(detail);
		Activity details = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), LibraryBookDetails.class).putExtra("record", record));
		assertTrue(top(details).endsWith("Details\nOnline copy\nURL to follow\n"));
	}

	/** Scrolling reuses the row of a book with a cover for a book without one. */
	@Test
	public void aRecycledRowShowsTheNoCoverPictureForABookWithoutACover() throws Exception {
		Path content = Files.createTempDirectory("library");
		Files.createDirectories(content.resolve("feeds"));
		// Two records: the first has a cover image URL, the second has none.
		Files.writeString(content.resolve("feeds/librarysearch.xml"), "<records><record><booktitle>A History of the Campus</booktitle>"
				+ "<image>http://localhost:8765/cover.png</image></record><record><booktitle>Gardens of the South</booktitle></record></records>");
		// The shared server is swapped for one on this folder, so the results screen reads this
		// feed; the @After method stops the new one.
		server.stop();
		server = TestFeeds.serve(content.toString());
		Activity results = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), LibrarySearchResults.class).putExtra("query", "campus"));
		ListView list = (ListView) results.findViewById(R.id.list);
		TestFeeds.idleUntil(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0's view is passed as convertView for row 1, so the adapter must replace the cover
		// it set up for row 0 with the no-image drawable.
		ImageView cover = (ImageView) list.getAdapter().getView(1, row, list).findViewById(R.id.bookCover);
		assertEquals(R.drawable.librarybooknoimage, shadowOf(cover.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aQueryUnderThreeCharactersIsRefusedSpacesNotCounted() {
		Activity landing = landing();
		// The query is four characters long but only two once its spaces are trimmed, so it must
		// be refused with a toast and start no activity.
		search(landing, " ab ");
		assertEquals("Please enter 3 or more characters to search", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(landing).getNextStartedActivity());
	}

	@Test
	public void theClearButtonEmptiesTheSearchBox() {
		Activity results = results("campus");
		results.findViewById(R.id.delete).performClick();
		assertEquals("", ((EditText) results.findViewById(R.id.searchtext)).getText().toString());
	}

	@Test
	public void hoursShowTheFirstBlockOpenAndTheOthersFold() {
		Activity hours = row(landing(), "Hours");
		// Two children in hoursList, one per block, mean the hours feed has loaded.
		TestFeeds.idleUntil(() -> ((ViewGroup) hours.findViewById(R.id.hoursList)).getChildCount() == 2);
		assertEquals("Library Hours\nMain Library\nMon-Thu\n7:30am - 12am\nFri\n7:30am - 6pm\nSat-Sun\n10am - 6pm\n"
				+ "Reference Desk\n", top(hours));
		// A block's title toggles it: the first tap shows its times, the second hides them again.
		text(hours, "Reference Desk").performClick();
		assertTrue(top(hours).endsWith("Reference Desk\nMon-Fri\n9am - 5pm\n"));
		text(hours, "Reference Desk").performClick();
		assertTrue(top(hours).endsWith("Reference Desk\n"));
	}

	@Test
	public void theContactsAddressOpensTheMapOnTheLibrary() {
		Activity contact = row(landing(), "Contact the Library");
		assertEquals("Contact the Library\nCampus Library\nReference desk: 555-0100\n1 College Drive\n"
				+ "Springfield, GA 31705\nTap the address for the map.\nE-mail the library\nLibrary staff directory\n",
				top(contact));
		text(contact, "1 College Drive").performClick();
		Intent map = shadowOf(contact).getNextStartedActivity();
		assertEquals(CampusMap.class.getName(), map.getComponent().getClassName());
		// The map intent must carry MapMode 1 and the campus and building ids from the string
		// resources.
		assertEquals(1, map.getIntExtra("MapMode", 0));
		assertEquals(contact.getString(R.string.libraryCampusID), map.getStringExtra("CampusID"));
		assertEquals(contact.getString(R.string.libraryBuidingID), map.getStringExtra("BuidingID"));
		// The intent is then really opened. The map is ready once its view is visible and has
		// overlays, and the map type line names the library.
		Activity campusMap = TestFeeds.open(map);
		MapView mapView = (MapView) campusMap.findViewById(R.id.mapView);
		TestFeeds.idleUntil(() -> mapView.getVisibility() == View.VISIBLE && !mapView.getOverlays().isEmpty());
		assertTrue(TestFeeds.screen(campusMap).contains("Map Type\nLibrary\n"));
	}
}
