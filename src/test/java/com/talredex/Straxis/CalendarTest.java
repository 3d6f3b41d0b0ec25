/*
 * Exercises the calendar list, search, details, day view, month view and categories, all fed by
 * XML feeds stamped with dates relative to today. openList copies every file under
 * src/test/resources/calendar/feeds into a new temp directory, replacing placeholders in both the
 * file name and the content. It then serves that directory's parent, opens the list and waits for
 * the first event, and each test navigates on from there. The server and the feeds path are
 * instance fields, so the After method can stop the server and a test can delete a feed before it
 * navigates. The day helpers read the system clock at each call.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talredex.Straxis.Calendar.Activity.CalendarCategories;
import com.talredex.Straxis.Calendar.Activity.CalendarDetails;
import com.talredex.Straxis.Calendar.Activity.CalendarList;
import com.talredex.Straxis.Calendar.Activity.CalendarMonthView;
import com.talredex.Straxis.Calendar.Activity.CalendarTodayView;
import com.talredex.Straxis.Calendar.Model.Event;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;

/**
 * The calendar (module 3) as the main screen opens it. The sample events fall on today ({D0}),
 * tomorrow ({D1}), in three days ({D3}) and on another day of this month ({OTHER}): the test
 * writes the feeds of src/test/resources/calendar with those dates.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	/**
	 * Set by openList; it stays null when a test fails before serving, which stopServer checks.
	 */
	private FeedServer server;
	/**
	 * The server root is the parent of this directory, so the rewritten files sit under feeds
	 * within it.
	 */
	private Path feeds;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private static Date day(int offset) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, so offset 1 on the last day of a month
		// gives the first of the next month; the time of day is kept.
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c.getTime();
	}

	/** A day of this month other than today. */
	private static Date otherDay() {
		Calendar c = Calendar.getInstance();
		// Day 14 or earlier gives 20, later gives 5; for example, today 14 → 20 and today 15 → 5.
		// The result is always at least 6 days from today, so it never matches today, tomorrow or
		// three days on, and it stays in this month.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) <= 14 ? 20 : 5);
		return c.getTime();
	}

	/** The date header the list shows over a day's events: "Tuesday\nDec 15 2026\n". */
	private static String header(Date date) {
		// The default locale is used here because the assertions compare against the app's own
		// rendering of the same dates.
		return new SimpleDateFormat("EEEE").format(date) + "\n" + new SimpleDateFormat("MMM dd yyyy").format(date) + "\n";
	}

	private CalendarList openList() throws IOException {
		// Locale.US keeps the ISO dates written into the feeds in ASCII digits whatever the
		// default locale is.
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		feeds = Files.createTempDirectory("calendar").resolve("feeds");
		Files.createDirectories(feeds);
		try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("src/test/resources/calendar/feeds"))) {
			for (Path file : files) {
				// Slot 0 holds the file name and slot 1 the content, so a templated name such as
				// one with {YM} becomes this month's yyyyMM form.
				String[] names = { file.getFileName().toString(), new String(Files.readAllBytes(file), "UTF-8") };
				for (int i = 0; i < 2; i++) {
					names[i] = names[i].replace("{D0}", iso.format(day(0))).replace("{D1}", iso.format(day(1)))
							.replace("{D3}", iso.format(day(3))).replace("{OTHER}", iso.format(otherDay()))
							.replace("{YM}", new SimpleDateFormat("yyyyMM", Locale.US).format(day(0)));
				}
				Files.write(feeds.resolve(names[0]), names[1].getBytes("UTF-8"));
			}
		}
		// Serves the temp root, not the feeds directory itself.
		server = TestFeeds.serve(feeds.getParent().toString());
		// NOT_VALID is the second identifier, and the result is taken as a CalendarList through
		// TestFeeds.open's return type.
		CalendarList list = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(),
				ActivityPicker.CALENDAR, ActivityPicker.NOT_VALID, null, "Events", null));
		// Winter Concert is on today's page, so its presence means the first page has loaded.
		waitFor(list, "Winter Concert");
		return list;
	}

	private static void waitFor(Activity activity, String text) {
		TestFeeds.idleUntil(() -> TestFeeds.screen(activity).contains(text));
	}

	/** Taps the event row with that title and opens the details screen it starts. */
	private static CalendarDetails openEvent(CalendarList list, String title) {
		ListView view = (ListView) list.findViewById(R.id.list);
		ListAdapter adapter = view.getAdapter();
		// Only Event items are checked, which skips the date header rows and the pending row; the
		// first row with a matching title is used.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Event && title.equals(((Event) adapter.getItem(i)).getTitle())) {
				// A null view is passed, because the list's click listener takes the item by
				// position.
				view.performItemClick(null, i, i);
				return TestFeeds.next(list);
			}
		}
		// Thrown when no Event in the adapter has that title, so a missing row fails the test with
		// a clear message.
		throw new AssertionError("no row " + title);
	}

	@Test
	public void listShowsEventsUnderTheirDatesAndLoadsTheNextPageAtTheEnd() throws Exception {
		CalendarList list = openList();
		// Showing the last row (the pending row) posts page 2; its first event falls on the same
		// day as the last one of page 1 and joins it under the same header.
		waitFor(list, "Track Meet");
		String screen = TestFeeds.screen(list);
		// Today's all-day event, then tomorrow's two timed events under one header, then Track
		// Meet under the header for three days on.
		assertTrue(screen, screen.contains(header(day(0)) + "Winter Concert\nChoir and orchestra.\nAll Day\n"
				+ header(day(1)) + "Swim Meet\n<b>Finals</b> at the pool\n2:00 PM\nRelay Race\nFour laps.\n4:00 PM\n"
				+ header(day(3)) + "Track Meet\n"));
		// Page 3 is empty: the pending row goes.
		TestFeeds.idleUntil(() -> !TestFeeds.screen(list).contains("Loading"));
	}

	@Test
	public void searchShowsTheEventsFound() throws Exception {
		CalendarList list = openList();
		((EditText) list.findViewById(R.id.searchText)).setText("concert");
		list.findViewById(R.id.searchicon).performClick();
		// Swim Meet does not match the search, so its absence means the results have replaced the
		// list.
		TestFeeds.idleUntil(() -> !TestFeeds.screen(list).contains("Swim Meet"));
		String screen = TestFeeds.screen(list);
		assertTrue(screen, screen.contains(header(day(0)) + "Winter Concert\n"));
		// With no "Loading" row, the search results show no pending row.
		assertFalse(screen, screen.contains("Loading"));
	}

	@Test
	public void anEventDateWithoutATimeLeavesTheNextFieldWhole() throws Exception {
		CalendarList list = openList();
		((EditText) list.findViewById(R.id.searchText)).setText("fair");
		list.findViewById(R.id.searchicon).performClick();
		waitFor(list, "Book Fair");
		String screen = TestFeeds.screen(list);
		// The description follows the title intact, so an event date without a time leaves the
		// next field whole.
		assertTrue(screen, screen.contains("Book Fair\nUsed books.\n"));
	}

	@Test
	public void detailsShowTitleDayDateTimeLocationAndDescription() throws Exception {
		CalendarList list = openList();
		String screen = TestFeeds.screen(openEvent(list, "Swim Meet"));
		// The list showed the description with <b> tags, while details show plain text; the
		// header's day and date, trimmed to one line, are joined to the time with a comma.
		assertTrue(screen, screen.contains("Swim Meet\n" + header(day(1)).trim() + ", 2:00 PM\nPool\nFinals at the pool\n"));
		screen = TestFeeds.screen(openEvent(list, "Winter Concert"));
		// An all-day event shows "All Day" where a time would go.
		assertTrue(screen, screen.contains(new SimpleDateFormat("MMM dd yyyy").format(day(0)) + ", All Day\nMusic Hall\n"));
	}

	@Test
	public void dayViewShowsTheEventsOfEachDayStepped() throws Exception {
		CalendarList list = openList();
		list.findViewById(R.id.todayEvents).performClick();
		CalendarTodayView dayView = TestFeeds.next(list);
		waitFor(dayView, "Winter Concert");
		assertTrue(TestFeeds.screen(dayView).contains(header(day(0))));
		// The right arrow moves the day view to tomorrow, replacing today's events.
		dayView.findViewById(R.id.rightsmallarrow).performClick();
		waitFor(dayView, "Swim Meet");
		String screen = TestFeeds.screen(dayView);
		assertTrue(screen, screen.contains(header(day(1))));
		assertFalse(screen, screen.contains("Winter Concert"));
	}

	@Test
	public void monthViewListsTheEventsOfATappedDay() throws Exception {
		CalendarList list = openList();
		list.findViewById(R.id.monthEvents).performClick();
		CalendarMonthView month = TestFeeds.next(list);
		// The month feed counts two events today and only one is stored (the other would come on
		// a later page): the day is fetched again.
		waitFor(month, "Winter Concert\nChoir and orchestra.\nAll Day\nLate Show\n");
		assertTrue(TestFeeds.screen(month).contains(new SimpleDateFormat("MMM yyyy", Locale.US).format(day(0))));
		GridView grid = (GridView) month.findViewById(R.id.monthGrid);
		// Format "d" gives the day number without padding, matching the grid buttons' text.
		String other = new SimpleDateFormat("d").format(otherDay());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built fresh from the adapter and taken as a Button; the first one whose
			// text matches the other day is clicked.
			View cell = grid.getAdapter().getView(i, null, grid);
			if (other.equals(((Button) cell).getText().toString())) {
				cell.performClick();
				break;
			}
		}
		waitFor(month, "Open Day");
		// After the tap, the list holds only the tapped day's events.
		assertFalse(TestFeeds.screen(month).contains("Winter Concert"));
	}

	@Test
	public void monthViewArrowsWorkAgainAfterAMonthFails() throws Exception {
		CalendarList list = openList();
		// Only this month has a month feed: the next one is not found.
		Files.delete(feeds.resolve("eventsmonth.xml"));
		list.findViewById(R.id.monthEvents).performClick();
		CalendarMonthView month = TestFeeds.next(list);
		waitFor(month, "Late Show");
		View right = month.findViewById(R.id.rightsmallarrow);
		right.performClick();
		// The test passes only once the right arrow is enabled again after the failed month load.
		TestFeeds.idleUntil(() -> right.isEnabled());
	}

	@Test
	public void aCategoryNarrowsTheList() throws Exception {
		CalendarList list = openList();
		list.findViewById(R.id.rightarrow).performClick();
		CalendarCategories categories = TestFeeds.next(list);
		// Sports is listed before Arts, so position 0 below picks Sports.
		assertTrue(TestFeeds.screen(categories).contains("Sports\nArts\n"));
		((ListView) categories.findViewById(R.id.list)).performItemClick(null, 0, 0);
		CalendarList sports = TestFeeds.next(categories);
		waitFor(sports, "Swim Meet");
		// Winter Concert is not a Sports event, so its absence shows the list was narrowed.
		assertFalse(TestFeeds.screen(sports).contains("Winter Concert"));
	}
}
