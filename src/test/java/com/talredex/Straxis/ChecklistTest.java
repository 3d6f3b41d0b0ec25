/*
 * Checks the checklist module against the sample content server: a checklist's items can be
 * ticked, and finished checklists are marked in the list. The test taps rows and the round radio
 * image. It hands the details screen's result back to the list by hand. It then closes the list
 * and opens the module again to check that both the ticks and the marks are still there. Every row
 * is rebuilt from the adapter, so each check reads the saved data rather than a view that was
 * already drawn.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talredex.Straxis.Checklist.Activity.CheckList;
import com.talredex.Straxis.Checklist.Activity.CheckListDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;

/** The checklist (module 6) on the sample content. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

	/**
	 * Started before each test and stopped after it, so every test opens the module against the
	 * same content.
	 */
	private FeedServer server;

	@Before
	public void startServer() throws Exception {
		server = TestFeeds.serve("stubs/feedserver/content");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Builds the intent the main screen would use for the checklist module and opens it. It then
	 * waits until the feed has loaded, which it judges by the "Graduation" checklist showing up on
	 * screen.
	 */
	private static CheckList openModule() {
		CheckList list = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(),
				ActivityPicker.CHECKLIST, ActivityPicker.NOT_VALID, null, "Checklist", null));
		TestFeeds.idleUntil(() -> TestFeeds.screen(list).contains("Graduation"));
		return list;
	}

	private static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// A null convertView makes the adapter build a fresh row from its data, so the radio image
		// it returns shows the stored state and not one left over from an earlier draw.
		return list.getAdapter().getView(position, null, list);
	}

	private static CheckListDetails openChecklist(CheckList list, int position) {
		ListView view = (ListView) list.findViewById(R.id.list);
		// The click needs a real row view; the position doubles as the item id. The started
		// activity is expected to be the details screen.
		view.performItemClick(row(list, position), position, position);
		return TestFeeds.next(list);
	}

	private static boolean ticked(View row) {
		ImageView radio = (ImageView) row.findViewById(R.id.radioTop);
		// Drawables loaded separately are different objects, so the check compares their shared
		// ConstantState with the one from the selected-radio resource.
		return radio.getDrawable().getConstantState()
				.equals(RuntimeEnvironment.getApplication().getDrawable(R.drawable.radio_select).getConstantState());
	}

	@Test
	public void itemsTickAndStayTickedAfterLeavingAndComingBack() {
		CheckList list = openModule();
		assertTrue(TestFeeds.screen(list).contains("New Student\nBefore your first day on campus\nGraduation\nYour last semester\n"));
		// Row 1 is "Graduation", the second title in the screen text checked just above.
		CheckListDetails details = openChecklist(list, 1);
		assertTrue(TestFeeds.screen(details).contains("Apply to graduate\nAt the registrar, by March 1\nOrder cap and gown\n"));
		for (int i = 0; i < 2; i++) {
			row(details, i).findViewById(R.id.radioTop).performClick();
			// The row is built again after the click, so this passes only if the tick reached the
			// adapter's data.
			assertTrue(ticked(row(details, i)));
		}
		// Back: the list marks the checklist whose items are all ticked.
		details.findViewById(R.id.leftarrow).performClick();
		// Robolectric does not pass a finished activity's result back on its own, so the details
		// result is handed to the list's onActivityResult here.
		shadowOf(list).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		// Graduation is marked once both of its shown items are ticked; New Student, which was
		// never opened, stays unmarked.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.radioselect).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.radioselect).getVisibility());
		// Finishing this list makes the next check read the marks in a new activity, not in state
		// this one still holds.
		list.finish();

		// The module opened again keeps both marks.
		CheckList again = openModule();
		assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.radioselect).getVisibility());
		CheckListDetails detailsAgain = openChecklist(again, 1);
		assertTrue(ticked(row(detailsAgain, 0)) && ticked(row(detailsAgain, 1)));
		// A second tap on a ticked item unticks it, so the radio works as a toggle.
		row(detailsAgain, 0).findViewById(R.id.radioTop).performClick();
		assertTrue(!ticked(row(detailsAgain, 0)));
	}
}
