/*
 * Exercises the athletics screens under Robolectric, with a FeedServer started per test from a
 * content directory and stopped in finally. A test reaches a screen either through the intent the
 * main screen builds (mainScreenIntent) or through one built for a single sport (sport). It waits
 * through loaded or TestFeeds.idleUntil for a feed to fill a list, then moves on by clicking rows
 * or tapping visible text. Screen text is checked with contains, so text before or after the
 * expected run does not matter. column, by contrast, compares one view across all rows exactly.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.NewsDetails;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData.SubModule;
import com.talredex.Straxis.XAthletics.Activity.Athletics;
import com.talredex.Straxis.XAthletics.Activity.AthleticsCampusChooser;
import com.talredex.Straxis.XAthletics.Activity.AthleticsNews;
import com.talredex.Straxis.XAthletics.Activity.ScheduleEvent;
import com.talredex.Straxis.XAthletics.Activity.SportsHeadlines;
import com.talredex.Straxis.XAthletics.Nuo.Activity.AthleticsLanding;
import com.talredex.Straxis.XAthletics.Nuo.Activity.SportsImageGrid;
import com.talredex.Straxis.XAthletics.Nuo.Activity.SportsNews;
import com.talredex.Straxis.XAthletics.Nuo.Activity.SportsRoster;
import com.talredex.Straxis.XAthletics.Nuo.Activity.SportsRosterDetails;
import com.talredex.Straxis.XAthletics.Nuo.Activity.SportsSchedule;
import com.talredex.Straxis.XMultimedia.Activity.Slide;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import feedserver.FeedServer;

/** Athletics (module 2): the classic screens, the enhanced (Nuo) screens and the schedule's rules. */
@RunWith(RobolectricTestRunner.class)
public class AthleticsTest {

	private static final String SAMPLE = "stubs/feedserver/content";

	@Test
	public void classicSportShowsHeadlinesNewsAndSchedule() throws Exception {
		FeedServer server = TestFeeds.serve(SAMPLE);
		try {
			Athletics athletics = TestFeeds.open(mainScreenIntent());
			// Row 0 of the sports list is Sports Headlines and row 1 is Football, matching the
			// text asserted next.
			ListView sports = loaded((ListView) athletics.findViewById(R.id.list));
			assertTrue(TestFeeds.screen(athletics).contains("Campuses\nAthletics\nSports Headlines\nFootball\nBasketball\n"));

			click(sports, 0);
			SportsHeadlines headlines = TestFeeds.next(athletics);
			loaded((ListView) headlines.findViewById(android.R.id.list));
			assertTrue(TestFeeds.screen(headlines).contains("Sports Headlines\nRams win the home opener\n"));

			click(sports, 1);
			AthleticsNews news = TestFeeds.next(athletics);
			ListView items = loaded((ListView) news.findViewById(android.R.id.list));
			assertTrue(TestFeeds.screen(news).contains("Football\nNews\nSchedule\nRams win the home opener\n"));
			click(items, 0);
			// getNextStartedActivity consumes the NewsDetails intent, so the intent TestFeeds.next
			// opens after the Schedule tap is the schedule's.
			Intent details = shadowOf(news).getNextStartedActivity();
			assertEquals(NewsDetails.class.getName(), details.getComponent().getClassName());
			assertEquals("Rams win the home opener", details.getStringExtra("Title"));

			tap(news, "Schedule");
			ScheduleEvent schedule = TestFeeds.next(news);
			loaded((ListView) schedule.findViewById(android.R.id.list));
			String shown = TestFeeds.screen(schedule);
			// The shown text is passed as the message so that a failure prints the whole screen.
			// The first game has a time and a 21 to 14 win; the second shows "TBD" in place of a
			// time and no score.
			assertTrue(shown, shown.contains("River State\n07 Sep \nHome Stadium\n02:00 PM\n21\n-\n14\nW\n"));
			assertTrue(shown, shown.contains("Hill College\n14 Sep \nHill Field\nTBD\n"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void choosingAnotherCampusReloadsTheSports() throws Exception {
		FeedServer server = TestFeeds.serve(SAMPLE);
		try {
			ActivityController<Athletics> controller = Robolectric.buildActivity(Athletics.class, mainScreenIntent()).setup();
			Athletics athletics = controller.get();
			loaded((ListView) athletics.findViewById(R.id.list));
			tap(athletics, "Campuses");
			// The main screen is paused before the chooser opens, so the resume below follows a
			// real pause as it would on a device.
			controller.pause();
			AthleticsCampusChooser chooser = TestFeeds.next(athletics);
			ListView campuses = (ListView) chooser.findViewById(R.id.list);
			assertTrue(TestFeeds.screen(chooser).contains("Main Campus\nWest Campus\n"));
			// Picking row 1, West Campus, is expected to finish the chooser with RESULT_OK.
			click(campuses, 1);
			assertTrue(chooser.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

			// As the platform does on the way back: the result, then onResume.
			shadowOf(athletics).receiveResult(chooser.getIntent(), Activity.RESULT_OK, null);
			controller.resume();
			// Success means three things: the new campus's sports appear, Football is gone, and
			// campus ID "2" is stored under athleticsCampusID in the u360prefs preferences.
			TestFeeds.idleUntil(() -> TestFeeds.screen(athletics).contains("Soccer\nTennis\n"));
			assertFalse(TestFeeds.screen(athletics).contains("Football"));
			assertEquals("2", athletics.getSharedPreferences("u360prefs", Context.MODE_PRIVATE).getString("athleticsCampusID", null));
		} finally {
			server.stop();
		}
	}

	@Test
	public void scheduleTimesAndResultsOnBothScreens() throws Exception {
		// Uses its own content directory, whose four games cover the time and result edge cases.
		FeedServer server = TestFeeds.serve("src/test/resources/athletics");
		try {
			// Midnight is a time not set yet; a missing time or result shows blank, not a crash;
			// the classic screen takes the time override; "TBA" has no time token.
			ScheduleEvent classic = TestFeeds.open(sport(ScheduleEvent.class, null));
			ListView games = loaded((ListView) classic.findViewById(android.R.id.list));
			// One entry per game: the classic screen shows "TBD", blank, the override "Noon", then
			// blank.
			assertEquals("TBD||Noon|", column(games, R.id.eventtime));
			assertEquals("L|||", column(games, R.id.EventResult));
			// Only the first game gets a dash between scores; the other rows show a single space.
			assertEquals("-| | | ", column(games, R.id.dash));

			SportsSchedule nuo = TestFeeds.open(sport(SportsSchedule.class, null));
			games = loaded((ListView) TestFeeds.field(nuo, "listView"));
			// For the third game the enhanced screen shows "07:30 PM" where the classic screen
			// shows the override "Noon", so this screen does not take the override.
			assertEquals("TBD||07:30 PM|", column(games, R.id.eventtime));
			assertEquals("-| | | ", column(games, R.id.dash));
		} finally {
			server.stop();
		}
	}

	@Test
	public void enhancedSportShowsNewsScheduleRosterAndPhotos() throws Exception {
		FeedServer server = TestFeeds.serve(SAMPLE);
		try {
			// The intent ActivityPicker gives module 2 when useEnhanceAthletics is "true".
			Intent intent = mainScreenIntent().setClass(RuntimeEnvironment.getApplication(), AthleticsLanding.class);
			AthleticsLanding landing = TestFeeds.open(intent);
			// The landing counts as loaded once it lists Sports Headlines and Sports; tapping
			// Sports then opens Athletics.
			TestFeeds.idleUntil(() -> TestFeeds.screen(landing).contains("Sports Headlines\nSports\n"));

			tap(landing, "Sports");
			Athletics sports = TestFeeds.next(landing);
			ListView list = loaded((ListView) sports.findViewById(R.id.list));
			assertTrue(TestFeeds.screen(sports).contains("Athletics\nFootball\nBasketball\n"));

			click(list, 0);
			SportsNews news = TestFeeds.next(sports);
			loaded((ListView) TestFeeds.field(news, "listView"));
			String shown = TestFeeds.screen(news);
			assertTrue(shown, shown.contains("Football\nNews\nSchedule\nRoster\nPhotos\nRams win the home opener\n"));

			tap(news, "Schedule");
			SportsSchedule schedule = TestFeeds.next(news);
			loaded((ListView) TestFeeds.field(schedule, "listView"));
			assertTrue(TestFeeds.screen(schedule).contains("River State\n07 Sep \nHome Stadium\n02:00 PM\n"));

			tap(schedule, "Roster");
			SportsRoster roster = TestFeeds.next(schedule);
			ListView players = loaded((ListView) TestFeeds.field(roster, "listView"));
			assertTrue(TestFeeds.screen(roster).contains("Sam Carter\nLee Morgan\n"));
			click(players, 0);
			SportsRosterDetails details = TestFeeds.next(roster);
			shown = TestFeeds.screen(details);
			assertTrue(shown, shown.contains("Football\nSam Carter\nQuarterback, Senior\nNumber\n7\nHeight\n6-2\nHometown\nSpringfield\n"));

			// Tapped on the roster screen, whose views are still in place after it started the
			// details screen.
			tap(roster, "Photos");
			SportsImageGrid photos = TestFeeds.next(roster);
			GridView grid = (GridView) TestFeeds.field(photos, "gridView");
			TestFeeds.idleUntil(() -> grid.getAdapter() != null);
			assertEquals(2, grid.getAdapter().getCount());
			// Tapping picture 1 of 2 passes that position and the list of both picture URLs to
			// Slide.
			grid.performItemClick(null, 1, 1);
			Intent slide = shadowOf(photos).getNextStartedActivity();
			assertEquals(Slide.class.getName(), slide.getComponent().getClassName());
			assertEquals(1, slide.getIntExtra("position", -1));
			assertEquals(2, ((List<?>) slide.getSerializableExtra("url")).size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void unknownTopNavCodeKeepsTheScreen() throws Exception {
		FeedServer server = TestFeeds.serve(SAMPLE);
		try {
			ArrayList<SubModule> tabs = new ArrayList<SubModule>();
			tabs.add(tab("athletics_news", "News"));
			// "athletics_tickets" is a code the screen does not know. Tapping its tab must start
			// nothing and leave the news screen open.
			tabs.add(tab("athletics_tickets", "Tickets"));
			SportsNews news = TestFeeds.open(sport(SportsNews.class, tabs));
			tap(news, "Tickets");
			assertNull(shadowOf(news).getNextStartedActivity());
			assertFalse(news.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void newsRowRecycledForAnItemWithoutImageHidesTheImage() throws Exception {
		FeedServer server = TestFeeds.serve(SAMPLE);
		try {
			AthleticsNews news = TestFeeds.open(sport(AthleticsNews.class, null));
			assertEquals(View.GONE, imageOfRecycledRow(loaded((ListView) news.findViewById(android.R.id.list))));
		} finally {
			server.stop();
		}
	}

	@Test
	public void headlineRowRecycledForAnItemWithoutImageHidesTheImage() throws Exception {
		FeedServer server = TestFeeds.serve(SAMPLE);
		try {
			SportsHeadlines headlines = TestFeeds.open(sport(SportsHeadlines.class, null));
			assertEquals(View.GONE, imageOfRecycledRow(loaded((ListView) headlines.findViewById(android.R.id.list))));
		} finally {
			server.stop();
		}
	}

	@Test
	public void enhancedNewsRowRecycledForAnItemWithoutImageHidesTheImage() throws Exception {
		FeedServer server = TestFeeds.serve(SAMPLE);
		try {
			SportsNews news = TestFeeds.open(sport(SportsNews.class, null));
			assertEquals(View.GONE, imageOfRecycledRow(loaded((ListView) TestFeeds.field(news, "listView"))));
		} finally {
			server.stop();
		}
	}

	/** The image view of the first row (the sample's item with an image) when the list reuses it for the second (without one). */
	private static int imageOfRecycledRow(ListView list) {
		// Row 0 is built fresh and then handed back as convertView for row 1, the way a ListView
		// reuses a row. The adapter must then hide the image the first item had shown.
		View row = list.getAdapter().getView(0, null, list);
		return list.getAdapter().getView(1, row, list).findViewById(R.id.imgNews).getVisibility();
	}

	/** The intent the main screen builds for module 2. */
	private static Intent mainScreenIntent() {
		// Built by ActivityPicker for the ATHLETICS module, so the test gets whichever screen the
		// picker chooses for that module.
		return ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), ActivityPicker.ATHLETICS, 9999, null, "Athletics", null);
	}

	/** A sport's screen as Athletics starts it for Football (news off). */
	private static Intent sport(Class<? extends Activity> screen, ArrayList<SubModule> tabs) {
		// The extras name the sport Football with SportID "12", turn the schedule on and news off.
		// tabs may be null when a test needs no top navigation.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("GameName", "Football").putExtra("SportID", "12")
				.putExtra("AthleticsScheduleEnabled", true).putExtra("AthleticsNewsEnabled", false)
				.putParcelableArrayListExtra("topNavModules", tabs);
	}

	private static SubModule tab(String code, String title) {
		SubModule tab = new SubModule();
		tab.setCodeIdentifier(code);
		tab.setTitle(title);
		tab.setEnabled(true);
		return tab;
	}

	private static ListView loaded(ListView list) {
		// Returns only once the list has an adapter and is visible, so callers read rows only when
		// both hold.
		TestFeeds.idleUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		return list;
	}

	private static void click(AdapterView<?> list, int position) {
		// A fresh row view is built for the click, and the position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** One view's text in each row, joined by "|". */
	private static String column(ListView list, int id) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView gets no convertView for any row, so every row is built fresh and reuse plays
			// no part. Four rows with texts "a", "", "b", "" give "a||b|".
			out.append(i > 0 ? "|" : "").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText());
		}
		return out.toString();
	}

	/** Taps the visible text as a user would: the nearest view that takes the click. */
	private static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no " + text, view);
		// Climbs parent by parent from the matched text view to the first view with a click
		// listener; the loop assumes such an ancestor exists.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// A view that is not VISIBLE, whether GONE or INVISIBLE, is skipped with all its children,
		// so hidden text never matches.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the whole text through contentEquals, so "News" does not match "News Today". The
		// search is depth-first in child order and returns the first match.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
