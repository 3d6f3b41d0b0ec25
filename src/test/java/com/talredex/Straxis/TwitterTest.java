/*
 * Robolectric tests of the Twitter screens, each run against a feed server that `open` starts from
 * a folder and `stop` halts after the test. A test opens the main screen through `open`, waits for
 * its progress indicator to leave with `loaded`, then compares the screen's text from
 * `TestFeeds.screen` against expected lines. Some tests drive `TweetAdapter` directly to check
 * that profile pictures arrive in recycled or themed rows.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.Twitter.Activity.TwitterCategoryList;
import com.talredex.Straxis.Twitter.Activity.TwitterFeedList;
import com.talredex.Straxis.Twitter.Activity.TwitterMain;
import com.talredex.Straxis.Twitter.Adapter.TweetAdapter;
import com.talredex.Straxis.Twitter.Model.Tweet;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import feedserver.FeedServer;

/**
 * Tweets of the app's own feeds, on a French device: the feeds' dates are English. (The parser makes
 * its date format once, when a Twitter screen first opens: no other test class opens one.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class TwitterTest {

	/**
	 * Matches one relative-time line in its singular or plural form, e.g. "1 day ago\n" or "12
	 * minutes ago\n", so the checks do not depend on when they run.
	 */
	private static final String TIME = "\\d+ (second|minute|hour|day)s? ago\n";

	private FeedServer server;

	/**
	 * Each test must call `open` first, because `server` stays null until then and `stop` would
	 * fail.
	 */
	@After
	public void stop() {
		server.stop();
	}

	private TwitterMain open(String folder) throws Exception {
		server = TestFeeds.serve(folder);
		// The server is started before the screen opens, so the screen's first fetch finds the
		// feeds.
		return TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), 8, 9999, null, "Twitter", null));
	}

	private static <T extends BaseRetrieveListActivity> T loaded(T screen) {
		// Both INVISIBLE and GONE count as loaded; the same screen is returned so calls can be
		// chained.
		TestFeeds.idleUntil(() -> screen.findViewById(R.id.Progress).getVisibility() != View.VISIBLE);
		return screen;
	}

	@Test
	public void mergedTweetsShowNewestFirstWithTheirTimes() throws Exception {
		String shown = TestFeeds.screen(loaded(open("stubs/feedserver/content")));
		// `matches` must cover the whole text, so the trailing `(?s).*` accepts anything after
		// "Home", with `(?s)` letting the dot cross newlines.
		assertTrue(shown, shown.matches("Accounts\nTwitter\n" + TIME
				+ "CampusNews\nSpring break starts Friday: the library keeps weekend hours all week.\n" + TIME
				+ "CampusAlumni\nReunion weekend sign-ups are open. See you in October!\n" + TIME
				+ "CampusNews\nThe new science building opens its doors on Monday.\nHome\n(?s).*"));
	}

	@Test
	public void anAccountShowsItsOwnTweets() throws Exception {
		TwitterMain main = loaded(open("stubs/feedserver/content"));
		main.findViewById(R.id.rightarrow).performClick();
		TwitterCategoryList accounts = loaded(TestFeeds.next(main));
		// Keeps only the text before the first "Home", which is the header and the account rows.
		assertEquals("Twitter\nCampusNews\nCampusAlumni\n", TestFeeds.screen(accounts).split("Home")[0]);

		AdapterView<?> list = (AdapterView<?>) accounts.findViewById(R.id.list);
		// Position 1 is the second account, CampusAlumni.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Robolectric only records the started intent, so the feed screen is built from it and
		// taken through setup.
		ActivityController<TwitterFeedList> alumni = Robolectric.buildActivity(TwitterFeedList.class,
				shadowOf(accounts).getNextStartedActivity()).setup();
		String shown = TestFeeds.screen(loaded(alumni.get()));
		assertTrue(shown, shown.matches("CampusAlumni\n" + TIME + "CampusAlumni\nReunion weekend sign-ups are open. See you in October!\nHome\n(?s).*"));
		// Coming back to the screen fetches the tweets again: they replace those shown, not add to them.
		assertEquals(shown, TestFeeds.screen(loaded(alumni.pause().resume().get())));
	}

	/** A row reused for a tweet without a picture while its earlier picture still loads. */
	@Test
	public void picturesStillLoadAfterARowIsReusedForATweetWithoutOne() throws Exception {
		TwitterMain main = loaded(open("stubs/feedserver/content"));
		List<Tweet> tweets = new ArrayList<Tweet>();
		// The null middle entry gives a tweet with no picture.
		for (String url : new String[] { "http://localhost:8765/images/news.png", null, "http://localhost:8765/images/photo.png" }) {
			Tweet tweet = new Tweet();
			tweet.setProfileURL(url);
			tweets.add(tweet);
		}
		TweetAdapter adapter = new TweetAdapter(main, R.layout.twitter_tweetadapter_row, tweets);
		// Row 0 is passed back as the reused view for position 1 while its picture may still be
		// loading.
		adapter.getView(1, adapter.getView(0, null, null), null);
		ImageView later = (ImageView) adapter.getView(2, null, null).findViewById(R.id.tweetimage);
		// The test passes only once a decoded bitmap reaches the row's image view.
		TestFeeds.idleUntil(() -> later.getDrawable() instanceof BitmapDrawable);
	}

	/** Rows made in a themed context, not the screen itself, still get their pictures. */
	@Test
	public void picturesLoadInRowsOfAThemedContext() throws Exception {
		TwitterMain main = loaded(open("stubs/feedserver/content"));
		Tweet tweet = new Tweet();
		tweet.setProfileURL("http://localhost:8765/images/news.png");
		List<Tweet> tweets = new ArrayList<Tweet>();
		tweets.add(tweet);
		// The adapter gets a ContextThemeWrapper that wraps the screen, not the activity itself.
		TweetAdapter adapter = new TweetAdapter(new ContextThemeWrapper(main, android.R.style.Theme), R.layout.twitter_tweetadapter_row, tweets);
		ImageView picture = (ImageView) adapter.getView(0, null, null).findViewById(R.id.tweetimage);
		TestFeeds.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aFeedThatDoesNotParseShowsNoData() throws Exception {
		// This folder holds no parsable feed, so loading fails.
		TwitterMain main = open("src/test/resources/portal");
		TestFeeds.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The failure is reported through the standard no-data message.
		assertEquals(main.getString(R.string.noDataMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
