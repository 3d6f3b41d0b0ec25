/*
 * Exercises the directory module: the list and search screen, the contact card, adding to
 * contacts, the login gate and list refresh, all against a local feed server. openDirectory and
 * searchAndOpenCard walk the user's path and assert on screen text along the way. tap, tapRow and
 * find locate views by their visible text. Contacts is a content provider registered under the
 * contacts authority; it records each insert as one text line, so the written contact can be
 * compared as a single string. Each test starts its own server and stops it in finally, sometimes
 * before assertions that only read what was already loaded.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Straxis.Directory.Activity.ContactDetails;
import com.talredex.Straxis.Directory.Activity.Directory;
import com.talredex.Straxis.Directory.Activity.DirectoryLogin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

	private static final String CONTENT = "stubs/feedserver/content";

	/** The main screen's tap on the Directory module. */
	private static Directory openDirectory() {
		Intent intent = ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), ActivityPicker.DIRECTORY, 9999, null, "Directory", null);
		Directory directory = TestFeeds.open(intent);
		// The list is filled from the feed asynchronously, so this waits until its adapter is set.
		TestFeeds.idleUntil(() -> ((AdapterView<?>) directory.findViewById(R.id.list)).getAdapter() != null);
		return directory;
	}

	private static void search(Directory directory, String text) {
		((EditText) directory.findViewById(R.id.searchText)).setText(text);
		directory.findViewById(R.id.searchicon).performClick();
	}

	/** The whole list, a too-short query, the search for the sample person, and a tap on her. */
	private static ContactDetails searchAndOpenCard() {
		Directory directory = openDirectory();
		AdapterView<?> list = (AdapterView<?>) directory.findViewById(R.id.list);
		// Keeps only the text before the first "Home", and asserts the whole list grouped under
		// letter headers.
		assertEquals("Directory\nB\nBaker, Ann\nD\nDoe, Jane Q\nS\nSmith, John\n", TestFeeds.screen(directory).split("Home")[0]);
		Adapter wholeList = list.getAdapter();
		// "Do" is two characters, below the three a search needs, so only the toast appears.
		search(directory, "Do");
		assertEquals("Please enter 3 or more characters to search", ShadowToast.getTextOfLatestToast());
		search(directory, "Doe");
		// Search results arrive as a new adapter, so waiting for the adapter to change waits for
		// the answer.
		TestFeeds.idleUntil(() -> list.getAdapter() != wholeList);
		assertEquals("Directory\nDoe\nD\nDoe, Jane Q\n", TestFeeds.screen(directory).split("Home")[0]);
		tapRow(list, "Doe, Jane Q");
		return TestFeeds.next(directory);
	}

	@Test
	public void searchFindsThePersonAndTheCardShowsEveryField() throws Exception {
		FeedServer server = TestFeeds.serve(CONTENT);
		ContactDetails card;
		try {
			// Assigned inside the expression, so the card outlives the try block for the assertion
			// after finally.
			ImageView photo = (ImageView) (card = searchAndOpenCard()).findViewById(R.id.imgContactPic);
			// The photo arrives from its URL.
			TestFeeds.idleUntil(() -> photo.getDrawable() != null);
		} finally {
			server.stop();
		}
		// The server is already stopped; this reads only what the card loaded.
		assertEquals("Details\nDoe, Jane Q\nDirector\nAdmissions\nCampus\ncampus\n504 College Dr\nAlbany GA 31705\n"
				+ "work\n(229)555-0100\nwork\njane.doe@example.edu\nNote\nBuilding A, room 101\nAdd to contacts\n",
				TestFeeds.screen(card).split("Home")[0]);
	}

	@Test
	public void addToContactsWritesThePersonToTheContactsProvider() throws Exception {
		FeedServer server = TestFeeds.serve(CONTENT);
		ContactDetails card;
		try {
			card = searchAndOpenCard();
		} finally {
			server.stop();
		}
		// WRITE_CONTACTS is granted before the tap, so the card's write to the provider is
		// allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
		// Registers Contacts under the contacts authority, so the card's inserts land in its rows.
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		tap(card, "Add to contacts");
		assertEquals("Contact Added!", ShadowToast.getTextOfLatestToast());
		// Rows appear in insert order: the raw contact with its starred value, then each data row
		// as the mimetype's tail and its non-empty data1 to data9 values, such as a number
		// followed by its type column.
		assertEquals("[raw_contacts starred=1, name Jane Doe Q, phone_v2 229-555-0100 3, email_v2 jane.doe@example.edu 2, "
				+ "postal-address_v2 2 504 College Dr Albany GA 31705, organization Campus 1 Director Admissions, "
				+ "note Building A, room 101]", contacts.rows.toString());
	}

	/** With accessibility on, a tap that puts the cursor in the empty search field sends no search. */
	@Test
	public void tappingTheEmptySearchFieldKeepsTheList() throws Exception {
		// Turns accessibility on in secure settings before the directory opens.
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		FeedServer server = TestFeeds.serve(CONTENT);
		try {
			Directory directory = openDirectory();
			// A click on the empty field must leave the list visible.
			directory.findViewById(R.id.searchText).performClick();
			assertEquals(View.VISIBLE, directory.findViewById(R.id.list).getVisibility());
		} finally {
			server.stop();
		}
	}

	/** The login screen as the main screen reaches it when requireDirectoryLogin is "true". */
	@Test
	public void loginIsRefusedThenAcceptedAndOpensTheDirectory() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A context whose resources answer "true" for requireDirectoryLogin and pass every other
		// id on; ActivityPicker given this context picks the login screen.
		Context loginRequired = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				Resources r = super.getResources();
				// The replacement Resources reuses the assets, display metrics and configuration
				// of the real one.
				return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.requireDirectoryLogin ? "true" : super.getString(id);
					}
				};
			}
		};
		FeedServer server = TestFeeds.serve(CONTENT);
		try {
			DirectoryLogin login = TestFeeds.open(ActivityPicker.pickActivity(loginRequired, ActivityPicker.DIRECTORY, 9999, null, "Directory", null));
			((EditText) login.findViewById(R.id.username)).setText("jdoe");
			((EditText) login.findViewById(R.id.password)).setText("wrong");
			login.findViewById(R.id.submit).performClick();
			// Login is checked asynchronously, so this waits for its toast.
			TestFeeds.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Login Failed, Please try again!", ShadowToast.getTextOfLatestToast());
			// A refused login starts no activity.
			assertEquals(null, shadowOf(login).getNextStartedActivity());

			((EditText) login.findViewById(R.id.password)).setText("secret");
			login.findViewById(R.id.submit).performClick();
			// Peeking leaves the intent in place, so getNextStartedActivity below can still read
			// it.
			TestFeeds.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
			assertEquals("Login Success.", ShadowToast.getTextOfLatestToast());
			assertEquals(Directory.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
			// The login screen finishes after a success, so back does not return to it.
			assertTrue(login.isFinishing());

			// The saved user name takes the next visit straight to the directory; no password is kept, nor one saved before.
			assertFalse(login.getSharedPreferences("u360prefs", 0).contains("directory_password"));
			// A saved password is planted, so the next visit can be seen to remove it.
			login.getSharedPreferences("u360prefs", 0).edit().putString("directory_password", "secret").commit();
			DirectoryLogin again = TestFeeds.open(ActivityPicker.pickActivity(loginRequired, ActivityPicker.DIRECTORY, 9999, null, "Directory", null));
			// The second visit goes straight to the directory on the saved user name alone.
			assertEquals(Directory.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
			assertFalse(again.getSharedPreferences("u360prefs", 0).contains("directory_password"));
		} finally {
			server.stop();
		}
	}

	/** A search must not stamp the whole list's refresh time: cleared, the list is fetched anew once it is stale. */
	@Test
	public void clearingASearchRefreshesAStaleWholeList() throws Exception {
		FeedServer server = TestFeeds.serve(CONTENT);
		Directory directory;
		try {
			directory = openDirectory();
		} finally {
			server.stop();
		}
		// Three hours later the directory has changed.
		directory.getSharedPreferences("u360prefs", 0).edit()
				.putLong("Directory_lastUpdatedTime", System.currentTimeMillis() - 3 * 3600000L).commit();
		// The new content holds a different directory, so a list refetched after clearing can be
		// told apart from the old one.
		server = TestFeeds.serve("src/test/resources/directory");
		try {
			AdapterView<?> list = (AdapterView<?>) directory.findViewById(R.id.list);
			Adapter before = list.getAdapter();
			search(directory, "Lee");
			TestFeeds.idleUntil(() -> list.getAdapter() != before);
			Adapter found = list.getAdapter();
			// The delete button clears the search; the whole list must then come back as a new
			// adapter.
			directory.findViewById(R.id.delete).performClick();
			TestFeeds.idleUntil(() -> list.getAdapter() != found);
		} finally {
			server.stop();
		}
		// The list now shows only the new content's one person, so it was fetched again, not
		// restored from before the search.
		assertEquals("Directory\nL\nLee, Pat\n", TestFeeds.screen(directory).split("Home")[0]);
	}

	/** Taps the clickable view that holds the text, as a finger on it would. */
	static void tap(Activity activity, String text) {
		// Searches from the decor view, so any view in the window can match.
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on\n" + TestFeeds.screen(activity));
		}
		// Climbs to the nearest clickable ancestor; if there is none, it clicks the topmost View
		// parent it reached.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** Taps the list row that shows the text. */
	static void tapRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh row for each position, not the one on screen, and
			// that row is searched for the text.
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, text) != null) {
				// Clicks with the fresh row, its position and the adapter's id for it, as a tap on
				// the row would report.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row \"" + text + "\"");
	}

	private static View find(View view, String text) {
		// Invisible or gone subtrees are skipped, so hidden text never matches.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only exact, full-text matches count.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Adapter views are not descended into; rows are matched through tapRow instead.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The contacts provider of a phone: keeps each inserted row, a line a row. */
	public static class Contacts extends ContentProvider {
		/**
		 * One line per insert, in insert order; read by the test through toString.
		 */
		final List<String> rows = new ArrayList<String>();

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			String type = values.getAsString(ContactsContract.Data.MIMETYPE);
			// A raw-contact insert has no MIMETYPE and is labelled by its URI's last segment and
			// starred flag. A data insert is labelled by the mimetype after its slash, then its
			// non-empty data1 to data9 values in column order.
			String row = type == null ? uri.getLastPathSegment() + " starred=" + values.getAsString(ContactsContract.RawContacts.STARRED)
					: type.substring(type.indexOf('/') + 1);
			for (int i = 1; type != null && i <= 9; i++) {
				String value = values.getAsString("data" + i);
				if (value != null && value.length() > 0) {
					row += " " + value;
				}
			}
			rows.add(row);
			// Returns the row count as the new id, so the ids run from 1 upward.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
