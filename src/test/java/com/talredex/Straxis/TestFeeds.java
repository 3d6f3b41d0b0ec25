/*
 * Helpers shared by the screen tests. serve starts a local feed server over a content folder, open
 * and next build screens through Robolectric, and idleUntil runs the main looper while feed
 * threads finish. screen turns a window's view tree into newline-separated text for assertions:
 * describe walks it depth-first, reads the wheel's private items through field, and asks isWord to
 * leave out words overlaid on controls. A test usually serves a folder, opens a screen, waits with
 * idleUntil, then compares screen's output. Every server takes port 8765, and the tests stop each
 * one when done.
 */
package com.talredex.Straxis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Straxis.UI.VerticalCurve.VerticalCurve;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import feedserver.FeedServer;

/** Test helpers: the stand-in content server, waiting for feeds, and following a started screen. */
public final class TestFeeds {

	/** Serves a content folder (relative to the project root) on the port that baseFeedUrl names. */
	public static FeedServer serve(String folder) throws IOException {
		// A relative folder resolves against the working directory, which is why callers pass
		// paths such as stubs/feedserver/content.
		return new FeedServer(Paths.get(folder), 8765).start();
	}

	/** Feeds arrive on real threads: idles the main looper until done holds, for at most 10 s. */
	public static void idleUntil(BooleanSupplier done) {
		// The deadline is wall-clock time and done is polled about every 20 ms, so a condition
		// that never holds fails after roughly 10 s instead of hanging the test.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the main looper");
			}
			// Work that background threads post to the UI thread only runs when the test idles the
			// main looper, so without this the result never reaches the screen.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Gives the feed threads time to work between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
		}
		// One last idle runs anything queued by the time done held, so the screen reflects all of
		// it and not only the task that made done true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates and shows the screen that an intent names, and gives it the window focus, as the platform would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The class comes from the intent's explicit component, so an intent without one gives
			// a NullPointerException. Because the cast is unchecked, a caller expecting the wrong
			// screen type gets the ClassCastException at its own assignment.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs create, start, post-create, resume and visible, and
			// windowFocusChanged(true) then delivers onWindowFocusChanged to the screen.
			return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen that an activity started last, created and shown. */
	public static <T extends Activity> T next(Activity from) {
		// Takes the latest started intent off Robolectric's queue, so a second call for the same
		// start finds nothing and fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
		}
		return open(intent);
	}

	/** What a screen shows, a line a text: visible texts, list rows through their adapters, the wheel's items, web pages. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// A hidden view is skipped with all its children, so text inside a GONE or INVISIBLE
		// container never appears.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Tested before the ViewGroup case, so the wheel is read through its private items list,
		// each item's text field giving one line.
		if (view instanceof VerticalCurve) {
			for (Object item : (List<?>) field(view, "items")) {
				out.append(field(item, "text")).append('\n');
			}
		} else if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			// Prefers loadData's content, then loadDataWithBaseURL's, then the last URL. A WebView
			// that loaded nothing appends "[web] null".
			out.append("[web] ").append(web.getLastLoadData() != null ? web.getLastLoadData().data
					: web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
					: web.getLastLoadedUrl()).append('\n');
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts are left out, and so are the words isWord matches.
			if (text.length() > 0 && !isWord(view)) {
				out.append(text).append('\n');
			}
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				describe(adapter.getView(i, null, (ViewGroup) view), out);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** A word laid over a control (style ControlWord), aligned to it on all four sides: the control, not content. */
	private static boolean isWord(View view) {
		// Only children of a RelativeLayout carry alignment rules.
		if (!(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
			return false;
		}
		int[] rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
		// A rule slot holds the anchor view's id and is 0 when the rule is unset, so non-zero left
		// and bottom alignments mark the overlaid word.
		return rules[RelativeLayout.ALIGN_LEFT] != 0 && rules[RelativeLayout.ALIGN_BOTTOM] != 0;
	}

	/** A private field of an object, for the wheel that draws its items itself. */
	public static Object field(Object owner, String name) {
		// Walks from the runtime class up to Object, so a field declared in a superclass is found;
		// if a subclass redeclares the name, the subclass's field wins.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new AssertionError("no field " + name);
	}

	/** Installs a PDF viewer, which the screens that open a PDF look for. */
	public static void installPdfViewer() {
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "pdf.viewer";
		viewer.activityInfo.name = "Viewer";
		// After this, package manager queries for ACTION_VIEW with type application/pdf find this
		// viewer entry instead of none.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
	}
}
