/*
 * Runs the campus news and blog modules under Robolectric against a local feed server loaded from
 * a content folder, and checks what each screen shows. module opens a module the way the main
 * screen does and waits for its list. tap then clicks a row and follows the activity it starts,
 * and article follows one more hop to the real article screen. Every test starts its own server
 * and stops it in a finally block, so a failing assertion never leaves the server running for the
 * next test. Dialog text is read from the latest shown dialog, after waiting for one to exist.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.NewsDetails;
import com.talredex.Straxis.Common.Activity.NewsDetailsTextView;
import com.talredex.Straxis.Common.Activity.NewsDetailsWebView;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import feedserver.FeedServer;

/** Campus news, the blog and the article screen, started as the main screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Sample content folder served by most tests; the listed titles, dates and bodies asserted
	 * below come from it.
	 */
	private static final String SAMPLE = "stubs/feedserver/content";

	@Test
	public void newsListOpensTheArticleAndItsFullStory() throws Exception {
		FeedServer server = TestFeeds.serve(SAMPLE);
		try {
			// Module 1 is opened the way the main screen opens it; module returns only once the
			// list has an adapter.
			Activity news = module(1, "Campus News");
			// screen flattens the visible text into newline-separated lines, so a contains check
			// also fixes the order of the lines.
			String list = TestFeeds.screen(news);
			assertTrue(list, list.contains("Categories\nCampus News\nLibrary opens late for finals\nMon, 02 Dec 2013 \n"
					+ "Science building wins design award\nFri, 29 Nov 2013 \n"));
			// Row 0 is the newest item; the tap starts NewsDetails, and article follows it on to
			// the article screen.
			Activity article = article(tap(news, 0));
			assertEquals(NewsDetailsWebView.class, article.getClass());
			String screen = TestFeeds.screen(article);
			assertTrue(screen, screen.contains("News\nLibrary opens late for finals\nMon, 02 Dec 2013 \n02:30 PM\n"
					+ "[web] <p>The main library stays open until 2 a.m. through finals week.</p>\n"));
			// The full story button must hand the item's link to the in-app web view as the "Link"
			// extra, not open it inline.
			article.findViewById(R.id.fullstory).performClick();
			Intent page = shadowOf(article).getNextStartedActivity();
			assertEquals(URLWebView.class.getName(), page.getComponent().getClassName());
			assertEquals("http://localhost:8765/pages/library-hours.html", page.getStringExtra("Link"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aCategoryNarrowsTheNewsToItsItems() throws Exception {
		FeedServer server = TestFeeds.serve(SAMPLE);
		try {
			Activity news = module(1, "Campus News");
			// The right arrow opens the category picker on top of the news list.
			news.findViewById(R.id.rightarrowText).performClick();
			Activity categories = TestFeeds.next(news);
			// Categories arrive after the screen opens, so the test waits for the adapter before
			// reading the screen.
			TestFeeds.idleUntil(() -> list(categories).getAdapter() != null);
			assertTrue(TestFeeds.screen(categories).contains("Categories\nCampus\nSports\n"));
			Activity sports = tap(categories, 1);
			// The narrowed list loads separately too; reading its count before the adapter is set
			// would fail.
			TestFeeds.idleUntil(() -> list(sports).getAdapter() != null);
			// The sample has exactly one sports item, so the count proves the other categories'
			// items were filtered out.
			assertEquals(1, list(sports).getCount());
			Activity article = article(tap(sports, 0));
			assertTrue(TestFeeds.screen(article).contains("Sports\nFootball closes the season with a win\nSat, 23 Nov 2013 \n06:15 PM\n"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aRecycledRowOfAnItemWithoutImageShowsNoImage() throws Exception {
		FeedServer server = TestFeeds.serve(SAMPLE);
		try {
			ListView list = list(module(1, "Campus News"));
			// A fresh row (null convertView) for item 0, which has an image, shows the image view.
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.imgNews).getVisibility());
			// Reusing that same row for item 1, which has none, must hide the image; a row that
			// only set VISIBLE when an image exists would keep item 0's picture.
			list.getAdapter().getView(1, row, list);
			assertEquals(View.GONE, row.findViewById(R.id.imgNews).getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void blogListOpensTheArticleAndACategoryNarrowsIt() throws Exception {
		FeedServer server = TestFeeds.serve(SAMPLE);
		try {
			// Blog is module 30; its rows show author and a relative age instead of a date.
			Activity blog = module(30, "Blog");
			String list = TestFeeds.screen(blog);
			// (?s) lets . span newlines, and \d+ stands for the day count because the age depends
			// on today's date.
			assertTrue(list, list.matches("(?s).*Categories\nBlog\nA week in the life of a first-year\nDana Lee\n\\d+ days ago\n"
					+ "Study abroad in spring\nSam Ortiz\n\\d+ days ago\nFive quiet places to study\nDana Lee\n.*"));
			Activity article = article(tap(blog, 1));
			assertTrue(TestFeeds.screen(article).contains("Blog\nStudy abroad in spring\nMon, 02 Dec 2013 \n04:45 PM\n"
					+ "[web] <p>Applications close on January 15.</p>\n"));

			// The category picker is opened from the blog list again, after the article screen was
			// already started from it.
			blog.findViewById(R.id.rightarrowText).performClick();
			Activity categories = TestFeeds.next(blog);
			assertTrue(TestFeeds.screen(categories).contains("Categories\nStudent Life\nAcademics\n"));
			Activity studentLife = tap(categories, 0);
			// Student Life holds two of the three posts, so row 1 of the narrowed list is the
			// third post of the full list.
			assertEquals(2, list(studentLife).getCount());
			assertTrue(TestFeeds.screen(article(tap(studentLife, 1))).contains("Five quiet places to study"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void feedsThatCannotBeFetchedEndInTheAppsMessages() throws Exception {
		// Only the config folder is served, so the news and blog feeds are not found.
		FeedServer server = TestFeeds.serve("src/test/resources/config");
		try {
			Activity news = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), 1, 9999, null, "Campus News", null));
			// News reports a failed fetch with the network error message.
			assertEquals(news.getString(R.string.noNetworkErrorMessage), dialogMessage());
			Activity blog = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), 30, 9999, null, "Blog", null));
			// The news dialog is still the latest one until the blog's own dialog appears, so the
			// test waits for the message to change before reading it.
			TestFeeds.idleUntil(() -> !blog.getString(R.string.noNetworkErrorMessage).equals(dialogMessage()));
			assertEquals(blog.getString(R.string.noDataMessage), dialogMessage());
		} finally {
			server.stop();
		}
	}

	@Test
	public void anItemWithOnlyATitleIsListedAndReadWithAccessibilityOn() throws Exception {
		// A content folder whose only news item has a title and no date, description or image.
		FeedServer server = TestFeeds.serve("src/test/resources/news");
		try {
			Activity news = module(1, "Campus News");
			assertTrue(TestFeeds.screen(news).contains("Campus News\nOnly a title\n"));
			// Turning accessibility on before the tap makes NewsDetails choose the text-view
			// article screen over the web-view one, as the next assertion checks.
			Settings.Secure.putInt(news.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
			Activity article = article(tap(news, 0));
			assertEquals(NewsDetailsTextView.class, article.getClass());
			assertTrue(TestFeeds.screen(article).contains("News\nOnly a title\n"));
			// The full story is reachable here too.
			article.findViewById(R.id.fullstory).performClick();
			assertEquals(URLWebView.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void theArticleRetryAsksForTheGuidOnce() throws Exception {
		FeedServer server = TestFeeds.serve("src/test/resources/news");
		// The feed server prints each request to standard output; capturing it lets the test count
		// requests for the guid.
		PrintStream out = System.out;
		ByteArrayOutputStream requests = new ByteArrayOutputStream();
		System.setOut(new PrintStream(requests, true));
		try {
			// Started as a push would start it: the article is looked up by guid in the news feed
			// rather than passed in.
			Intent push = new Intent(RuntimeEnvironment.getApplication(), NewsDetails.class);
			// No item has this guid, so the lookup fails and an error dialog with a retry button
			// is shown.
			push.putExtra("guid", "news-404");
			push.putExtra("feedURL", Utils.buildFeedUrl(RuntimeEnvironment.getApplication(), R.string.newsFeed));
			Activity article = TestFeeds.next(TestFeeds.open(push));
			TestFeeds.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// split yields more than two parts once the guid appears at least twice in the output,
			// that is, the first fetch and the retry.
			TestFeeds.idleUntil(() -> requests.toString().split("guid=news-404").length > 2);
			// The server prints parameters comma-separated, so the guid twice in a row would mean
			// the retry added it to a URL that already had it.
			assertFalse(requests.toString(), requests.toString().contains("guid=news-404, guid=news-404"));
			// After the retry also fails, the no-data message is shown.
			assertEquals(article.getString(R.string.noDataMessage), dialogMessage());
		} finally {
			System.setOut(out);
			server.stop();
		}
	}

	@Test
	public void aFullStoryPdfWithAShortNameIsDownloadedAndOpened() throws Exception {
		assertEquals("application/pdf", fullStoryOfAShortPdf(NewsDetailsWebView.class).getType());
	}

	@Test
	public void aFullStoryPdfWithAShortNameIsDownloadedAndOpenedFromTheTextArticle() throws Exception {
		assertEquals("application/pdf", fullStoryOfAShortPdf(NewsDetailsTextView.class).getType());
	}

	/** Taps the full story of an article whose link is a not yet cached PDF named "guide.pdf"; what the screen then starts. */
	private static Intent fullStoryOfAShortPdf(Class<? extends Activity> screen) throws Exception {
		// A new temporary folder means the file cannot already be in the app's cache, so the tap
		// must download it first.
		Path content = Files.createTempDirectory("files");
		Files.createDirectories(content.resolve("files"));
		// The sample PDF is renamed to a short name, as the test name requires.
		Files.copy(Paths.get("stubs/feedserver/content/files/visitorguide.pdf"), content.resolve("files/guide.pdf"));
		FeedServer server = TestFeeds.serve(content.toString());
		try {
			// Installs a handler for PDFs so the article has an activity to start for the
			// downloaded file.
			TestFeeds.installPdfViewer();
			Activity article = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), screen)
					.putExtra("Title", "Guide").putExtra("Link", "http://localhost:8765/files/guide.pdf").putExtra("TitleBarName", "News")
					.putExtra("PubDate", "Mon, 02 Dec 2013 14:30:00 GMT"));
			article.findViewById(R.id.fullstory).performClick();
			// The download runs before anything is started, so the test waits for a started
			// activity instead of reading it at once.
			TestFeeds.idleUntil(() -> shadowOf(article).peekNextStartedActivity() != null);
			// Callers assert only the type, application/pdf, which the intent must carry for a PDF
			// viewer to match it.
			return shadowOf(article).getNextStartedActivity();
		} finally {
			server.stop();
		}
	}

	/** The module's first screen, from the main screen's call, once its list is shown. */
	private static Activity module(int id, String title) {
		Activity screen = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), id, 9999, null, title, null));
		// The list is filled after the feed arrives; callers rely on the adapter being set before
		// they tap or read rows.
		TestFeeds.idleUntil(() -> list(screen).getAdapter() != null);
		return screen;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	/** Taps a row and opens the screen it starts. */
	private static Activity tap(Activity screen, int position) {
		ListView list = list(screen);
		// A new view from the adapter stands in for the clicked row; the position doubles as the
		// row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return TestFeeds.next(screen);
	}

	/** NewsDetails hands its intent on to the article screen. */
	private static Activity article(Activity router) {
		return TestFeeds.next(router);
	}

	private static String dialogMessage() {
		TestFeeds.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		// The dialog's body text lives in the platform's standard message view.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}
}
