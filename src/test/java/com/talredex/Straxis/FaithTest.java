/*
 * Exercises the Faith Service screens in Robolectric against a FeedServer. The @Before method
 * starts it from the sample content and the @After method stops it, so every test gets a fresh
 * server. Most tests enter through the landing grid as the main screen does, tap the item with a
 * given title, then tap list rows. They check the next screen's text, the intents its buttons
 * start, or the state of its media player. Every screen that loads a feed is awaited with
 * TestFeeds.idleUntil before anything is read from it.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talredex.Straxis.FaithService.Activity.FaithScheduleDetails;
import com.talredex.Straxis.FaithService.View.DailyPodcastsTab;
import com.talredex.Straxis.UI.CurvedList.CurvedListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class FaithTest {

	/**
	 * Replaced by serve before each test and stopped by stop after it.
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

	/** Opens module 35 as the main screen does and taps the grid item with that title. */
	private Activity openFromLanding(String title) {
		Activity landing = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), 35, 9999,
				null, "Faith Service", null));
		GridView grid = (GridView) landing.findViewById(R.id.iconsGrid);
		TestFeeds.idleUntil(() -> grid.getAdapter() != null);
		int position = 0;
		// The position has no upper bound, so the title must be in the grid for this loop to end
		// on a real item.
		while (!title.equals(((CurvedListItem) grid.getAdapter().getItem(position)).getTitle())) {
			position++;
		}
		// performItemClick with a null view still calls the grid's item click listener for this
		// position and id.
		grid.performItemClick(null, position, position);
		return TestFeeds.next(landing);
	}

	private static Activity tapRow(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// The list fills from a feed after the screen opens, so this waits until there is a row at
		// the wanted position, not just an adapter.
		TestFeeds.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(null, position, position);
		return TestFeeds.next(screen);
	}

	@Test
	public void prayerOpensItsText() {
		Activity prayers = openFromLanding("Prayers");
		Activity details = tapRow(prayers, 1);
		// The screen text is the assertion message, so a failure shows what was actually on
		// screen.
		assertTrue(TestFeeds.screen(prayers), TestFeeds.screen(prayers).contains("Morning Prayer\nEvening Prayer"));
		assertTrue(TestFeeds.screen(details), TestFeeds.screen(details).contains("Evening Prayer\nWatch over us this night."));
	}

	@Test
	public void saintOfTheDayShowsItsTextAndPlaysItsAudio() {
		Activity saints = openFromLanding("Saint of the Day");
		Activity details = tapRow(saints, 0);
		assertTrue(TestFeeds.screen(saints), TestFeeds.screen(saints).contains("Saint Patrick\nMarch 17"));
		assertTrue(TestFeeds.screen(details).contains("Patron of the island."));
		details.findViewById(R.id.btnPlay).performClick();
		// Play hands the audio to another app: a view intent with an audio MIME type and the
		// file's URL.
		Intent play = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		assertEquals("http://localhost:8765/audio/patrick.mp3", play.getDataString());
	}

	@Test
	public void theMarketButtonOfTheSaintsAudioDialogDoesNotCrashWithoutAStore() {
		Activity details = tapRow(openFromLanding("Saint of the Day"), 0);
		// checkActivities(true) makes Robolectric fail startActivity when no installed activity
		// resolves the intent, as on a device without a store. The test passes as long as the play
		// button, the dialog's positive button and the looper run throw nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		details.findViewById(R.id.btnPlay).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(details.getString(R.string.audio_problem_msg), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the button posted to the main looper, so an exception from that work
		// surfaces inside this test.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void dailyReadingsOpenAndPodcastsPlayInTheRow() {
		Activity readings = openFromLanding("Daily Readings");
		ListView readingList = (ListView) readings.findViewById(R.id.listView);
		TestFeeds.idleUntil(() -> readingList.getAdapter() != null);
		assertTrue(TestFeeds.screen(readings), TestFeeds.screen(readings).contains("First Reading\nIn the beginning was the Word.\n"));
		readingList.performItemClick(null, 0, 0);
		assertTrue(TestFeeds.screen(TestFeeds.next(readings)).contains("In the beginning was the Word."));

		// findViewWithTag compares tags with equals, so the boxed Integer 1 matches the tab whose
		// view is read next as podcastsView.
		readings.findViewById(R.id.tabBar).findViewWithTag(1).performClick();
		// The tab and its list are private fields, reached through TestFeeds.field by name.
		DailyPodcastsTab podcasts = (DailyPodcastsTab) TestFeeds.field(readings, "podcastsView");
		ListView podcastList = (ListView) TestFeeds.field(podcasts, "listView");
		TestFeeds.idleUntil(() -> podcastList.getAdapter() != null);
		String url = "http://localhost:8765/audio/homily.mp3";
		// Registers the homily URL with ShadowMediaPlayer, with a 60000 ms duration and no
		// preparation delay. The shadow player then knows this source and can bring it to STARTED.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The row is built straight from the adapter rather than taken from the list's layout, so
		// its play button exists without a layout pass.
		View row = podcastList.getAdapter().getView(0, null, podcastList);
		assertTrue(TestFeeds.screen(readings).contains("Sunday Homily"));
		row.findViewById(R.id.play).performClick();
		// The condition always holds; the call is made only so that work queued by the click runs
		// before the player state is read.
		TestFeeds.idleUntil(() -> true);
		// The player is two private fields deep: audioPlayer on the tab, then mediaPlayer inside
		// that.
		Object player = TestFeeds.field(podcasts, "audioPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED,
				shadowOf((MediaPlayer) TestFeeds.field(player, "mediaPlayer")).getState());
	}

	@Test
	public void bookGroupShowsEveryChapterOfEachBookAndOpensOne() {
		Activity bible = openFromLanding("The Bible");
		Activity group = tapRow(bible, 1);
		assertTrue(TestFeeds.screen(bible), TestFeeds.screen(bible).contains("Old Testament\nPentateuch\nNew Testament\nGospels"));
		ListView list = (ListView) group.findViewById(R.id.list);
		// Position 0 holds the name Genesis, position 1 holds Genesis's chapter grid and position
		// 3 holds the next book's grid.
		Adapter books = list.getAdapter();
		assertEquals("Genesis", books.getItem(0));

		// A list row is measured with no height limit: all 12 of Genesis's chapters are laid out.
		GridView genesis = (GridView) books.getView(1, null, list);
		genesis.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Laying out at the measured height gives the grid room for every cell, so getChildCount
		// counts all chapters and not only those that would fit on screen.
		genesis.layout(0, 0, 500, genesis.getMeasuredHeight());
		assertEquals(12, genesis.getChildCount());

		// Child 2 is the third cell, and the Url extra ends in 3.html, so the chapters are
		// numbered from 1.
		genesis.getChildAt(2).performClick();
		assertEquals("http://localhost:8765/bible/genesis/3.html",
				shadowOf(group).getNextStartedActivity().getStringExtra("Url"));

		// A recycled grid row shows the chapters of its new book.
		GridView exodus = (GridView) books.getView(3, genesis, list);
		assertEquals(7, exodus.getAdapter().getCount());
	}

	@Test
	public void scheduleShowsEachGroupOnceAfterResume() {
		Activity schedule = openFromLanding("Mass Schedule");
		ListView list = (ListView) schedule.findViewById(R.id.list);
		TestFeeds.idleUntil(() -> list.getAdapter() != null);
		assertTrue(TestFeeds.screen(schedule).contains("Campus Chapel"));
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(schedule).getNextStartedActivity();
		// Built with Robolectric.buildActivity rather than TestFeeds.open, so the test holds a
		// controller and can drive pause and resume itself.
		ActivityController<FaithScheduleDetails> details = Robolectric.buildActivity(FaithScheduleDetails.class, intent)
				.setup();
		// Pause then resume runs onResume a second time. The timetable must still hold one child
		// per group, 2 in all, not 4.
		details.pause().resume();
		LinearLayout timetable = (LinearLayout) details.get().findViewById(R.id.timetable);
		assertEquals(2, timetable.getChildCount());
		String shown = TestFeeds.screen(details.get());
		assertTrue(shown.contains("1 College Way\nSpringfield"));
		assertTrue(shown.contains("Sunday Mass\nSunday\n9:00 AM, 11:00 AM\nNotes\nChoir at 11\nWeekday Mass"));
	}
}
