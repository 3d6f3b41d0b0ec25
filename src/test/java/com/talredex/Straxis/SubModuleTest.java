/*
 * Opens module screens as the main screen's picker would and follows their rows: the Campus Access
 * landing, the generic sub-module list (module 2000 and a one-entry list), the web and static
 * pages, and the Alumni grid and social row. open() starts the sample server on first use unless a
 * test has already served its own content, then waits until the screen's progress view is hidden
 * or the screen is finishing. Taps go through the list's item click, and the intent started is
 * taken off the activity's queue. Some tests use checkActivities(true) to act as a device with no
 * app for a link.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talredex.Straxis.Alumni.Activity.AlumniLanding;
import com.talredex.Straxis.SubModuleConfig.Activity.SubModuleGeneric;
import com.talredex.Straxis.Twitter.Activity.TwitterMain;
import com.talredex.Straxis.Weather.Activity.Weather;
import com.talredex.Straxis.WebView.Activity.StaticWebView;
import com.talredex.Straxis.WebView.Activity.URLWebView;
import com.talredex.Straxis.WebView.Activity.URLWebViewAPISdk14;
import com.talredex.albanystate.CustomLanding;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import feedserver.FeedServer;

/** Sub-module lists (module 2000 and ids without a screen), Campus Access, Alumni, web and static pages. */
@RunWith(RobolectricTestRunner.class)
public class SubModuleTest {

	/**
	 * One server per test: open() creates it when no test has set one, and stop() shuts it down
	 * afterwards.
	 */
	private FeedServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** A module as the main screen opens it, once its feed has come. */
	private <T extends Activity> T open(int id, String title) throws Exception {
		// A test that serves its own content assigns server before calling open, and that server
		// is then kept.
		if (server == null) {
			server = TestFeeds.serve("stubs/feedserver/content");
		}
		T screen = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), id, 9999, null, title, null));
		// A list with one entry opens that entry and finishes, so a finishing screen also ends the
		// wait; otherwise the wait is for the progress view to be hidden.
		TestFeeds.idleUntil(() -> screen.findViewById(R.id.Progress).getVisibility() != View.VISIBLE || screen.isFinishing());
		return screen;
	}

	private static Intent tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// getNextStartedActivity takes the intent off the queue, so each tap returns what that tap
		// started and not an older intent.
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	@Test
	public void campusAccessRowsOpenTheWebPageTheStaticPagePhoneAndText() throws Exception {
		CustomLanding landing = open(24, "Campus Access");
		// The rows are the children of the first child of the scroll view's first child, so row
		// indexes follow the order shown on screen.
		ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) landing.findViewById(R.id.scrollView)).getChildAt(0)).getChildAt(0);
		assertEquals("Campus Access\nCampus Web Site\nAbout the Campus\nContact Us\nCall the Help Desk\nText the Help Desk\nMore Services\n",
				TestFeeds.screen(landing).split("Home")[0]);
		// A transparent title color would leave the row's text invisible, so the first row's color
		// is checked against it.
		assertNotEquals(Color.TRANSPARENT, ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());

		rows.getChildAt(0).performClick();
		// The first row leads through one screen to URLWebViewAPISdk14, which hands the page to a
		// browser as ACTION_VIEW with the page's URL.
		Activity web = TestFeeds.next(TestFeeds.next(landing));
		assertEquals(URLWebViewAPISdk14.class, web.getClass());
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost:8765/pages/campus.html", browser.getDataString());

		rows.getChildAt(1).performClick();
		StaticWebView page = TestFeeds.next(landing);
		// The static page shows its title only after its content is in, so the screen text is read
		// after that.
		TestFeeds.idleUntil(() -> page.findViewById(R.id.Title).getVisibility() == View.VISIBLE);
		String shown = TestFeeds.screen(page);
		assertTrue(shown, shown.startsWith("About the Campus\n[web] <h3>Welcome</h3><p>The campus sits by the river"));

		// Rows 3 and 4 open the dialer and SMS for the same number; row 2 is not tapped here.
		rows.getChildAt(3).performClick();
		Intent dial = shadowOf(landing).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:+15555550100", dial.getAction() + " " + dial.getDataString());
		rows.getChildAt(4).performClick();
		Intent text = shadowOf(landing).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " sms:+15555550100", text.getAction() + " " + text.getDataString());
	}

	@Test
	public void moduleListOpenedFromTheMainScreenListsItsOwnEntries() throws Exception {
		SubModuleGeneric list = open(2000, "More Services");
		assertEquals("More Services\nVisitor Guide (PDF)\nCampus Chime\nCampus Weather\n", TestFeeds.screen(list).split("Home")[0]);
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.list);

		Intent media = tap(rows, 1);
		assertEquals("http://localhost:8765/files/chime.wav audio/*", media.getDataString() + " " + media.getType());
		Intent weather = tap(rows, 2);
		// Row 2 opens Weather with ModuleID 2000, the id of the list it was tapped from.
		assertEquals(Weather.class.getName() + " 2000", weather.getComponent().getClassName() + " " + weather.getIntExtra("ModuleID", 0));
		tap(rows, 0);
		// Row 0 is a PDF; with nothing set up to open it, the list shows the noPdfNoMarket message
		// instead of starting an activity.
		assertEquals(list.getString(R.string.noPdfNoMarket), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void theMarketButtonOfTheAudioDialogDoesNotCrashWithoutAStore() throws Exception {
		SubModuleGeneric list = open(2000, "More Services");
		// With checkActivities on, startActivity throws when no activity resolves the intent, so
		// the test passes only if the market button and the looper work after it run without
		// throwing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap((AdapterView<?>) list.findViewById(R.id.list), 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.audio_problem_msg), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listOfOneEntryOpensItAndCloses() throws Exception {
		// The portal content gives module 77 a single entry.
		server = TestFeeds.serve("src/test/resources/portal");
		SubModuleGeneric list = open(77, "Reunion");
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(StaticWebView.class.getName(), page.getComponent().getClassName());
		// The one entry is opened straight away, and the list finishes so that Back does not
		// return to a one-row list.
		assertTrue("Back leaves the entry", list.isFinishing());
	}

	@Test
	public void aPhoneLinkOnAStaticPageWithNoPhoneAppLeavesThePageOpen() {
		StaticWebView page = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), StaticWebView.class)
				.putExtra("isDataAvailable", true).putExtra("data", "<a href=\"tel:+15555550100\">Call</a>"));
		// A tablet: no app takes the phone link.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView web = (WebView) page.findViewById(R.id.webview1);
		// Returning true means the page handled the tel link itself; the page is still open
		// although no app took the link.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+15555550100"));
		assertFalse(page.isFinishing());
	}

	@Test
	public void aMailLinkOpenedAsAPageWithNoMailAppClosesThePage() {
		// A tablet: no app takes the mail link.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// URLWebView starts another screen for the link; that screen, given a mailto link and no
		// mail app, finishes.
		Activity page = TestFeeds.next(TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), URLWebView.class)
				.putExtra("Link", "mailto:help@campus.example.edu").putExtra("Title", "Links")));
		assertTrue(page.isFinishing());
	}

	@Test
	public void alumniShowsTheGridAndTheSocialRow() throws Exception {
		AlumniLanding alumni = open(20, "Alumni");
		assertEquals("Alumni\nFacebook\nTwitter\nAlumni News\nAlumni Events\nReunion\nGet Involved\nUpdate Your Info\nUseful Links\n",
				TestFeeds.screen(alumni).split("Home")[0]);
		Intent reunion = tap((AdapterView<?>) alumni.findViewById(R.id.iconsGrid), 2);
		// Grid position 2 is Reunion, whose intent carries the feed URL in its Url extra.
		assertEquals("http://localhost:8765/feeds/reunion.xml", reunion.getStringExtra("Url"));

		ViewGroup social = (ViewGroup) alumni.findViewById(R.id.socialLayout);
		// The social row holds three groups; the third is the Twitter one, and its first child is
		// the icon that is clicked.
		assertEquals(3, social.getChildCount());
		// The Twitter icon, under its word.
		((ViewGroup) social.getChildAt(2)).getChildAt(0).performClick();
		Intent twitter = shadowOf(alumni).getNextStartedActivity();
		assertEquals(TwitterMain.class.getName(), twitter.getComponent().getClassName());
		// The feed URL and the module id 20 are checked together, so the alumni feed is opened for
		// the Alumni module.
		assertEquals("http://localhost:8765/feeds/twitter_alumni.xml 20", twitter.getStringExtra("Url") + " " + twitter.getIntExtra("ModuleID", 0));
	}

	@Test
	public void alumniWhoseFirstEntryHasNoIconStillShowsTheGrid() throws Exception {
		Path content = Files.createTempDirectory("alumni");
		Files.createDirectories(content.resolve("feeds"));
		// A submodules feed for module 20 with a single enabled entry and no icon element, to
		// check the grid is built anyway.
		Files.writeString(content.resolve("feeds/submodules.xml@m=20"), "<SUBMODULES><MODULEID>20</MODULEID><SUBMODULE><SUBMODULEID>1</SUBMODULEID>"
				+ "<CODEIDENTIFIER>alumni_chat</CODEIDENTIFIER><TITLE>Alumni Chat</TITLE><CODESEGMENTID>1001</CODESEGMENTID><ENABLED>1</ENABLED>"
				+ "<FEEDTYPE>URL</FEEDTYPE><FEEDURL>http://localhost:8765/pages/alumni.html</FEEDURL><PARAM></PARAM><GROUP>list</GROUP></SUBMODULE></SUBMODULES>");
		server = TestFeeds.serve(content.toString());
		AlumniLanding alumni = open(20, "Alumni");
		// The grid shows the one entry even though it has no icon.
		assertEquals("Alumni\nAlumni Chat\n", TestFeeds.screen(alumni).split("Home")[0]);
	}
}
