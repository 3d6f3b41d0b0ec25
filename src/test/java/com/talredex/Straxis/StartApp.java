/*
 * A runner kept in test form: it serves a content dir chosen by the "content" system property,
 * registers the radio service's binder and launches the splash screen, printing each screen's
 * text. If the splash ends in a dialog, the dialog's message is printed and the run stops there.
 * Otherwise it waits for the main screen's progress view to clear, and when "open" is set it finds
 * the wheel view, matches an item by text ignoring case and calls the wheel's listener with that
 * item's id, as a tap would. The server is stopped in finally on every path, including the early
 * returns.
 */
package com.talredex.Straxis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talredex.Straxis.Radio.Service.PlaybackService;
import com.talredex.Straxis.UI.VerticalCurve.VerticalCurve;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import feedserver.FeedServer;

/**
 * The start command (README): serves the sample content, runs the app from its launcher to the main
 * screen and prints what each screen shows; -Dopen="module title" taps that module and prints the
 * screen it opens. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Without -Dcontent the sample content under stubs is served.
		FeedServer server = TestFeeds.serve(System.getProperty("content", "stubs/feedserver/content"));
		// The platform creates the service the radio binds to; under Robolectric it is handed in.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
				Robolectric.buildService(PlaybackService.class).create().get().onBind(null));
		try {
			Straxis splash = Robolectric.buildActivity(Straxis.class).setup().get();
			show("Straxis (splash)", splash);
			// The splash either starts the main screen or shows a dialog; the wait ends on
			// whichever happens first.
			TestFeeds.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null
					|| ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null) {
				System.out.println("== Dialog\n" + ((TextView) dialog.findViewById(android.R.id.message)).getText());
				return;
			}
			Activity main = TestFeeds.next(splash);
			// A screen without a Progress view counts as loaded at once; otherwise the wait holds
			// until that view is no longer visible.
			TestFeeds.idleUntil(() -> main.findViewById(R.id.Progress) == null
					|| main.findViewById(R.id.Progress).getVisibility() != View.VISIBLE);
			show(main.getClass().getSimpleName() + " (main screen)", main);
			String open = System.getProperty("open");
			if (open != null && !open.isEmpty()) {
				VerticalCurve wheel = find(main.getWindow().getDecorView());
				// The wheel's items, their text and id and its listener are private, so they are
				// read by reflection; calling onItemClicked with the item's id stands in for
				// tapping that item.
				for (Object item : (List<?>) TestFeeds.field(wheel, "items")) {
					if (open.equalsIgnoreCase((String) TestFeeds.field(item, "text"))) {
						((VerticalCurve.OnItemClickListener) TestFeeds.field(wheel, "listener"))
								.onItemClicked((Integer) TestFeeds.field(item, "id"));
						Activity screen = TestFeeds.next(main);
						long end = System.currentTimeMillis() + 3000;
						// A fixed three seconds of wall-clock time keeps the looper running so the
						// opened screen can fetch and draw its content before it is printed.
						TestFeeds.idleUntil(() -> System.currentTimeMillis() > end);
						show(screen.getClass().getSimpleName(), screen);
						// Showing a list's last row may ask for the next page: it is let in before the server stops.
						long done = System.currentTimeMillis() + 1000;
						TestFeeds.idleUntil(() -> System.currentTimeMillis() > done);
						return;
					}
				}
				// Reached only when no wheel item's text matches the name given in "open".
				System.out.println("No module titled " + open);
			}
		} finally {
			server.stop();
		}
	}

	private static void show(String name, Activity activity) {
		System.out.println("== " + name + "\n" + TestFeeds.screen(activity));
	}

	/**
	 * A depth-first search in child order that returns the first VerticalCurve found, or null when
	 * the tree has none.
	 */
	private static VerticalCurve find(View view) {
		if (view instanceof VerticalCurve) {
			return (VerticalCurve) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				VerticalCurve found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
