/*
 * Tests the links list on served feeds. A web link goes through the web view to a browser intent.
 * A PDF link is downloaded and handed to an installed PDF viewer, or is refused with a toast when
 * the download fails. Each test starts its own FeedServer, and the first and last tests stop it in
 * finally.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talredex.Straxis.Links.Activity.Links;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import feedserver.FeedServer;

/** Links (module 16) on the sample content. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

	@Test
	public void linksListTheirTitlesAndATapOpensThePage() throws Exception {
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		try {
			Links links = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(),
					ActivityPicker.LINKS, ActivityPicker.NOT_VALID, null, "Links", null));
			TestFeeds.idleUntil(() -> TestFeeds.screen(links).contains("Welcome Video"));
			assertTrue(TestFeeds.screen(links).contains("Links\nCampus Home Page\nAcademic Calendar (PDF)\nWelcome Video\n"));
			ListView list = (ListView) links.findViewById(R.id.list);
			// The click is given a row view built by the adapter rather than null, with 0 as both
			// position and id.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			// URLWebView hands the page to the viewer for this platform, which (useInternalViewer
			// "false") opens it in the browser.
			Activity viewer = TestFeeds.next(TestFeeds.next(links));
			Intent browser = shadowOf(viewer).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("http://localhost:8765/pages/home.html", browser.getDataString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aPdfThatFailsToDownloadShowsAnErrorAndOpensNoViewer() throws Exception {
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		Links links = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(),
				ActivityPicker.LINKS, ActivityPicker.NOT_VALID, null, "Links", null));
		TestFeeds.idleUntil(() -> TestFeeds.screen(links).contains("Welcome Video"));
		// The network is gone by the time the PDF is tapped; a PDF viewer is installed.
		server.stop();
		// A PDF viewer is present, so the only reason for nothing to open is the failed download.
		TestFeeds.installPdfViewer();
		ListView list = (ListView) links.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Waits for whichever comes first, a toast or a started activity, so the assertions below
		// can tell failure from success.
		TestFeeds.idleUntil(() -> ShadowToast.getLatestToast() != null || shadowOf(links).peekNextStartedActivity() != null);
		assertNull(shadowOf(links).getNextStartedActivity());
		assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPdfWithAShortNameIsDownloadedAndOpened() throws Exception {
		// A temporary folder holds a copy of the sample PDF under the shorter name guide.pdf, plus
		// a links feed whose single item points at it.
		Path content = Files.createTempDirectory("links");
		Files.createDirectories(content.resolve("feeds"));
		Files.createDirectories(content.resolve("files"));
		Files.copy(Paths.get("stubs/feedserver/content/files/visitorguide.pdf"), content.resolve("files/guide.pdf"));
		Files.writeString(content.resolve("feeds/links.xml"), "<rss><channel><item><title>Guide</title>"
				+ "<link>http://localhost:8765/files/guide.pdf</link></item></channel></rss>");
		FeedServer server = TestFeeds.serve(content.toString());
		try {
			Links links = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(),
					ActivityPicker.LINKS, ActivityPicker.NOT_VALID, null, "Links", null));
			TestFeeds.idleUntil(() -> TestFeeds.screen(links).contains("Guide"));
			TestFeeds.installPdfViewer();
			ListView list = (ListView) links.findViewById(R.id.list);
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			// The viewer is started only after the download completes, so the test peeks, without
			// removing, until an activity has been started.
			TestFeeds.idleUntil(() -> shadowOf(links).peekNextStartedActivity() != null);
			assertEquals("application/pdf", shadowOf(links).getNextStartedActivity().getType());
		} finally {
			server.stop();
		}
	}
}
