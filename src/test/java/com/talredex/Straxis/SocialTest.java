/*
 * Runs the logins of the discussion, groups and settings modules against local feed content and
 * follows each through the screens it opens. module opens a module as the main screen would. login
 * fills the form, waits for the toast every attempt shows, and returns the started screen or null.
 * list waits for an adapter, and tapRow taps a row and follows it. Screen text up to the first
 * "Home" line is compared with the sample content, and each test stops its server in finally.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talredex.Straxis.Discussion.Activity.DiscussionPosts;
import com.talredex.Straxis.Groups.Activity.Groups;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import feedserver.FeedServer;

/** Discussion, Groups and Settings: the logins to the social server and what follows them. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	private static Activity module(int id, String title) {
		return TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), id, 9999, null, title, null));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Fills and sends the login form; with the right password, the screen it opens. */
	private static Activity login(Activity login, String password) {
		// Every login uses the same user name; only the password varies.
		type(login, R.id.username, "student@example.edu");
		type(login, R.id.password, password);
		login.findViewById(R.id.submit).performClick();
		// Success and failure both show a toast, so the toast marks the end of the attempt either
		// way.
		TestFeeds.idleUntil(() -> ShadowToast.getLatestToast() != null);
		Intent next = shadowOf(login).peekNextStartedActivity();
		// Peeking leaves the intent for TestFeeds.next to open; no intent means the login was
		// refused.
		return next == null ? null : TestFeeds.next(login);
	}

	private static ListView list(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The adapter is set only once the feed is parsed.
		TestFeeds.idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static Activity tapRow(Activity activity, int position) {
		ListView list = list(activity);
		// Builds the row fresh with a null convertView and passes the position as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return TestFeeds.next(activity);
	}

	private static String top(Activity activity) {
		// Keeps the text before the first "Home" line.
		return TestFeeds.screen(activity).split("Home\n")[0];
	}

	@Test
	public void discussionLoginRefusesAWrongPassword() throws Exception {
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		try {
			Activity login = module(ActivityPicker.DISCUSSION, "Discussion");
			assertNull(login(login, "wrong"));
			assertEquals("Unable to login, Please try again!", ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop();
		}
	}

	@Test
	public void discussionLoginThenForumTopicPostsAndAReplyThatReloadsThePosts() throws Exception {
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		try {
			// "campus123" is the password the sample content accepts.
			Activity forums = login(module(ActivityPicker.DISCUSSION, "Discussion"), "campus123");
			list(forums);
			assertEquals("Discussions\nGeneral\nHousing\n", top(forums));
			Activity topics = tapRow(forums, 0);
			assertEquals("Topics\nWelcome to campus\nStudy groups\n", top(topics));

			ListView topicList = list(topics);
			topicList.performItemClick(null, 0, 0);
			// DiscussionPosts is built through a controller from the intent the topic tap started,
			// so the test can pause and resume it after the reply.
			ActivityController<DiscussionPosts> controller = Robolectric
					.buildActivity(DiscussionPosts.class, shadowOf(topics).getNextStartedActivity()).setup();
			DiscussionPosts posts = controller.get();
			list(posts);
			assertTrue(top(posts).endsWith("Hello everyone, glad to be here.\nJane Doe\nMon, 17 Mar 2014 \n"
					+ "Welcome! The library has group rooms.\nJohn Roe\nTue, 18 Mar 2014 \n"));

			// The expand button opens the reply screen, headed by the forum and the quoted topic.
			posts.findViewById(R.id.expandButton).performClick();
			Activity reply = TestFeeds.next(posts);
			assertEquals("Reply\nGeneral\n\"Welcome to campus\"\n", top(reply));
			type(reply, R.id.ReplyText, "Thanks for the welcome");
			reply.findViewById(R.id.submit_1).performClick();
			// The reply screen finishes once the post is accepted.
			TestFeeds.idleUntil(reply::isFinishing);
			assertEquals("Post submitted succesfully", ShadowToast.getTextOfLatestToast());

			// Back on the posts, they are fetched again.
			Object shown = TestFeeds.field(posts, "parser");
			controller.pause().resume();
			Object reloading = TestFeeds.field(posts, "parser");
			assertNotSame(shown, reloading);
			TestFeeds.idleUntil(() -> ((List<?>) TestFeeds.field(reloading, "contents")).size() == 2);
		} finally {
			server.stop();
		}
	}

	@Test
	public void groupsLoginThenAGroupsDiscussionsAndMembers() throws Exception {
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		try {
			Activity groups = login(module(ActivityPicker.GROUPS, "Groups"), "campus123");
			list(groups);
			assertEquals("Groups\nChess Club\nHiking Club\n", top(groups));
			Activity discussions = tapRow(groups, 0);
			list(discussions);
			assertTrue(top(discussions).endsWith("Board set up in the student centre at 7.\nJane Doe\n"));
			// The middle layout opens the group profile with its member list.
			discussions.findViewById(R.id.middle_layout).performClick();
			Activity members = TestFeeds.next(discussions);
			assertEquals("Group Profile\nDiscussions\nMembers\nAbout\nJane Doe\nJohn Roe\n", top(members));
		} finally {
			server.stop();
		}
	}

	/** Scrolling reuses the row of a group with a picture for a group without one. */
	@Test
	public void aRecycledGroupRowHidesThePictureOfTheGroupBefore() throws Exception {
		Path content = Files.createTempDirectory("groups");
		Files.createDirectories(content.resolve("social"));
		// The first group has a picture URL and the second has none.
		Files.writeString(content.resolve("social/groups"), "<GROUPS><GROUP><GROUPNAME>Chess Club</GROUPNAME>"
				+ "<IMAGE>http://localhost:8765/chess.png</IMAGE></GROUP><GROUP><GROUPNAME>Hiking Club</GROUPNAME></GROUP></GROUPS>");
		FeedServer server = TestFeeds.serve(content.toString());
		try {
			// The extra skips the login, so the groups list opens directly.
			Activity groups = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), Groups.class).putExtra("isAlreadyLoggedIn", true));
			ListView list = list(groups);
			View row = list.getAdapter().getView(0, null, list);
			// Row 0 is passed back as the convertView for row 1, as a scrolling list reuses rows;
			// the picture of row 0 must then be GONE.
			assertEquals(View.GONE, list.getAdapter().getView(1, row, list).findViewById(R.id.news_image).getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void settingsReportEachLoginsAnswerSentWithThisDevicesId() throws Exception {
		// The server here says yes only to this device's id; its answers end in a newline.
		RuntimeEnvironment.getApplication().getSharedPreferences("device_id", Context.MODE_PRIVATE).edit()
				.putString("device_id", "00000000-0000-0000-0000-0000000000aa").commit();
		FeedServer server = TestFeeds.serve("src/test/resources/settings");
		try {
			Activity settings = module(ActivityPicker.SETTINGS, "Settings");
			type(settings, R.id.password1, "campus123");
			// The first form sends only a password; exactly one toast must follow.
			settings.findViewById(R.id.submint1).performClick();
			TestFeeds.idleUntil(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals("credentials saved.", ShadowToast.getTextOfLatestToast());

			type(settings, R.id.username, "student@example.edu");
			type(settings, R.id.password2, "campus123");
			// The second form sends a user name and password and must also be saved.
			settings.findViewById(R.id.submint2).performClick();
			TestFeeds.idleUntil(() -> ShadowToast.shownToastCount() > 1);
			assertEquals("credentials saved.", ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop();
		}
	}

	@Test
	public void settingsLoginThatCannotBeSentIsNotSavedAfterOneThatWas() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("device_id", Context.MODE_PRIVATE).edit()
				.putString("device_id", "00000000-0000-0000-0000-0000000000aa").commit();
		FeedServer server = TestFeeds.serve("src/test/resources/settings");
		// Opened outside the try, so the screen is still usable after the server stops.
		Activity settings = module(ActivityPicker.SETTINGS, "Settings");
		try {
			type(settings, R.id.username, "student@example.edu");
			type(settings, R.id.password2, "campus123");
			settings.findViewById(R.id.submint2).performClick();
			// This first login is answered and saved.
			TestFeeds.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		} finally {
			server.stop();
		}
		// The server is gone: this login cannot be sent.
		type(settings, R.id.username, "other@example.edu");
		type(settings, R.id.password2, "typo");
		settings.findViewById(R.id.submint2).performClick();
		TestFeeds.idleUntil(() -> ShadowToast.shownToastCount() > 1);
		assertEquals("Login Failed.Please try again!", ShadowToast.getTextOfLatestToast());
		SharedPreferences saved = settings.getSharedPreferences("Login", Context.MODE_PRIVATE);
		// The saved user name is still the first login's, and no password is stored under
		// "password".
		assertEquals("student@example.edu", saved.getString("username", null));
		assertNull(saved.getString("password", null));
	}
}
