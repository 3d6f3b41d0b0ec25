/*
 * Tests push messaging end to end without the real push service. A broadcast is sent to the app as
 * the push service would send it, and the receiver service it starts is then run by hand. message
 * turns a JSON payload into a delivered push and returns the intent stored in the resulting
 * notification, which the tests then open to check the screen it leads to. feedByGuid builds a
 * content folder in which a feed answers only the request for one item.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talredex.Straxis.BGService.Service.BGService;
import com.talredex.Straxis.C2DM.C2DMReceiver;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;

import feedserver.FeedServer;

/**
 * Push messages: the opt-in on the main screen, the registration, and messages delivered as the
 * push service would deliver them, opened from their notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The permission the receiver requires of the sender; granted to the app so its own broadcast
	 * gets through.
	 */
	private static final String PUSH_PERMISSION = "com.google.android.c2dm.permission.SEND";

	/** As on a device, a pending intent keeps a copy of its intent as it was when made. */
	@Implements(PendingIntent.class)
	public static class ShadowDevicePendingIntent extends ShadowPendingIntent {
		@Implementation
		protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
			// Copying the intent means later changes to the caller's intent object do not show up
			// in the saved one.
			return ShadowPendingIntent.getActivity(context, requestCode, new Intent(intent), flags);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Hands an intent to the push broadcast receiver as the push service does (the sender holds the
	 * permission the receiver asks for; Robolectric reads the manifest's filter without its category),
	 * then runs the receiver service.
	 */
	private void deliver(Intent push) {
		// Without this grant the broadcast would not reach the receiver.
		shadowOf(app).grantPermissions(PUSH_PERMISSION);
		app.sendBroadcast(push);
		// Runs the broadcast receiver on the main looper; it starts the receiver service instead
		// of doing the work itself.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.talredex.Straxis.C2DM.C2DMReceiver", service.getComponent().getClassName());
		// Starting the service by hand runs its message or registration handling.
		Robolectric.buildService(C2DMReceiver.class, service).create().startCommand(0, 1);
	}

	/** Delivers a message; returns the intent of the notification it posts. */
	private Intent message(String json) throws Exception {
		// The JSON payload travels URL-encoded in the "message" extra.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", URLEncoder.encode(json, "UTF-8")));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted after the service finishes its work, so the test waits for it
		// under the receiver's id.
		TestFeeds.idleUntil(() -> shadowOf(notifications).getNotification(C2DMReceiver.C2DM_ID) != null);
		Notification notification = shadowOf(notifications).getNotification(C2DMReceiver.C2DM_ID);
		// The saved intent is what tapping the notification would start.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	/** A content folder where the feed string resource feed answers the sample only for this guid. */
	private Path feedByGuid(int feed, String guid, String sample) throws Exception {
		// The file name carries the query, so the server answers only the request for this guid
		// from it.
		Path file = Files.createTempDirectory("push").resolve("feeds/" + app.getString(feed) + "@guid=" + guid);
		Files.createDirectories(file.getParent());
		Files.copy(Paths.get("src/test/resources/media/" + sample), file);
		// Two levels up from the file is the temporary root, which is what serve expects.
		return file.getParent().getParent();
	}


	@Test
	public void theMainScreenAsksOnceAndYesRegistersWithTheConfigsSender() throws Exception {
		Path content = Files.createTempDirectory("push");
		Files.createDirectories(content.resolve("feeds"));
		// The sample config with push switched on, so the main screen asks about push.
		Files.writeString(content.resolve("feeds/config.xml"), Files.readString(Paths.get("stubs/feedserver/content/feeds/config.xml"))
				.replace("<ENABLED>false</ENABLED>", "<ENABLED>true</ENABLED>"));
		FeedServer server = TestFeeds.serve(content.toString());
		try {
			Straxis splash = Robolectric.buildActivity(Straxis.class).setup().get();
			TestFeeds.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
			// The splash starts the main screen, which shows the push question.
			TestFeeds.next(splash);
			TestFeeds.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
			AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
			// Ticking "remember" makes the answer stick, as the preference checked below shows.
			ask.findViewById(R.id.checkBoxRemember).performClick();
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			server.stop();
		}
		Intent register;
		// Other services may have been started first, so the started services are read until the
		// registration request appears.
		do {
			register = shadowOf(app).getNextStartedService();
		} while (!"com.google.android.c2dm.intent.REGISTER".equals(register.getAction()));
		assertEquals("push@example.com", register.getStringExtra("sender"));
		assertTrue(app.getSharedPreferences("u360prefs", 0).getBoolean("isPushSetToForget", false));

		// The push service's answer reaches onRegistered, which hands the server registration to BGService.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-token-1"));
		TestFeeds.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(BGService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	@Config(shadows = ShadowDevicePendingIntent.class)
	public void aNewsPushOpensThatArticle() throws Exception {
		// The news feed answers only for this item's guid, so the article can only come from the
		// lookup.
		FeedServer server = TestFeeds.serve(feedByGuid(R.string.newsFeed, "news-0042", "news.xml").toString());
		try {
			// An empty url and the news code make the notification open the news item by guid.
			Intent open = message("{\"title\":\"Campus News\",\"subtitle\":\"Library opens late\",\"url\":\"\","
					+ "\"codeidentifier\":\"news\",\"codesegmentid\":1,\"itemguid\":\"news-0042\"}");
			// NewsDetails hands the intent on to the article screen.
			Activity article = TestFeeds.next(TestFeeds.<Activity>open(open));
			// Item text arrives after the feed is fetched, so the test waits for the title first.
			TestFeeds.idleUntil(() -> TestFeeds.screen(article).contains("Library opens late for finals"));
			assertTrue(TestFeeds.screen(article).contains("The library stays open until 2 a.m. during finals week."));
		} finally {
			server.stop();
		}
	}

	@Test
	@Config(shadows = ShadowDevicePendingIntent.class)
	public void anEventPushOpensThatEvent() throws Exception {
		FeedServer server = TestFeeds.serve(feedByGuid(R.string.calendarFeed, "event-0007", "event.xml").toString());
		try {
			// The events code makes the notification open the event screen directly, with no
			// routing screen in between.
			Intent open = message("{\"title\":\"Events\",\"subtitle\":\"Open House on Saturday\",\"url\":\"\","
					+ "\"codeidentifier\":\"events\",\"codesegmentid\":3,\"itemguid\":\"event-0007\"}");
			Activity event = TestFeeds.open(open);
			TestFeeds.idleUntil(() -> TestFeeds.screen(event).contains("Spring Open House"));
			assertTrue(TestFeeds.screen(event).contains("Tours of the campus all day."));
			// The event's date is shown in this month-day-year form.
			assertTrue(TestFeeds.screen(event).contains("May 02 2015"));
		} finally {
			server.stop();
		}
	}
}
