/*
 * Runs the polls module (module 9) against a local feed server and checks voting, the submitted
 * request and the results screen. questions starts the server and opens the questions screen,
 * waiting until the flipper holds a question page. tapOption sends a real touch to an option row,
 * and results waits for the results screen that the tap or the right arrow starts and for its vote
 * count to appear. The server is kept in a field so that the @After method can stop it, so each
 * test must assign it before finishing.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.talredex.Straxis.Polls.Activity.AnswerWindow;
import com.talredex.Straxis.Polls.Activity.QuestionsWindow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import feedserver.FeedServer;

/** Polls (module 9): vote on the sample questions and see the results. */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {

	/**
	 * Set by questions() or directly by a test; stop() reads it after every test.
	 */
	private FeedServer server;

	@After
	public void stop() {
		server.stop();
	}

	/** The questions screen as the main screen opens it, with its questions loaded. */
	private QuestionsWindow questions(String content) throws IOException {
		// Stored in the field first, so the server is stopped even if opening the screen fails.
		server = TestFeeds.serve(content);
		QuestionsWindow screen = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(),
				9, 9999, null, "Polls", null));
		// Question pages are added to the flipper only after the feed is parsed, so an empty
		// flipper means not loaded yet.
		TestFeeds.idleUntil(() -> ((ViewFlipper) screen.findViewById(R.id.flipper)).getChildCount() > 0);
		return screen;
	}

	/** A finger's tap on an option row of the question shown. */
	private static void tapOption(QuestionsWindow screen, int option) {
		// Options are read from the page the flipper currently shows, that is, the question on
		// screen.
		View page = ((ViewFlipper) screen.findViewById(R.id.flipper)).getCurrentView();
		View row = ((ViewGroup) page.findViewById(R.id.optionsLayout)).getChildAt(option);
		long now = SystemClock.uptimeMillis();
		// A down and an up event at the same point, 50 ms apart, reach the row as a real touch
		// rather than through performClick.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
	}

	/** The results screen a tap opened, with its results loaded. */
	private static Activity results(Activity from) {
		// The results screen is started after the vote request, so the test waits for it to be
		// started.
		TestFeeds.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Activity answer = TestFeeds.next(from);
		// "votes" appears only once the results feed has been read and the total line drawn.
		TestFeeds.idleUntil(() -> TestFeeds.screen(answer).contains("votes"));
		return answer;
	}

	@Test
	public void aVoteIsSentWithTheDeviceIdAndTheResultsShowTheVotes() throws Exception {
		QuestionsWindow questions = questions("stubs/feedserver/content");
		assertTrue(TestFeeds.screen(questions).contains("QUESTION #1\nWhich dining hall do you like best?\n"
				+ "A. \nNorth Hall\nB. \nSouth Commons\nC. \nThe Grill\n"));
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The server prints each request it gets; standard output is captured to see the vote
		// request.
		System.setOut(new PrintStream(printed, true));
		Activity answer;
		try {
			tapOption(questions, 1);
			answer = results(questions);
		} finally {
			// Output is restored before any assertion, so failures print normally.
			System.setOut(out);
		}
		// The second row (index 1) is sent as option 2, because option ids start at 1; the device
		// id is the static one QuestionsWindow holds.
		assertTrue(printed.toString(), printed.toString().contains("GET /feeds/pollsubmit [instance=campus, "
				+ "iservguid=poll-1, option=2, clientguid=" + QuestionsWindow.deviceID + "]"));
		// The line under the question counts every vote (12 + 5 + 3).
		assertTrue(TestFeeds.screen(answer).contains("Answer #1\nWhich dining hall do you like best?\n20 votes\n"
				+ "A. \nNorth Hall\n60%\nB. \nSouth Commons\n25%\nC. \nThe Grill\n15%\n"));

		// Back on the results closes both screens.
		answer.findViewById(R.id.leftarrow).performClick();
		assertTrue(answer.isFinishing());
		// Robolectric does not hand a finished activity's result back, so the test passes the
		// answer screen's result to the questions screen by hand.
		shadowOf(questions).receiveResult(shadowOf(questions).getNextStartedActivityForResult().intent,
				shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
		// The result the answer screen sets on back makes the questions screen finish too.
		assertTrue(questions.isFinishing());
	}

	@Test
	public void resultsWithoutVotingShowTheQuestionsResults() throws Exception {
		QuestionsWindow questions = questions("stubs/feedserver/content");
		// The right arrow opens the results of the shown question without a vote being sent.
		questions.findViewById(R.id.rightarrowText).performClick();
		assertTrue(TestFeeds.screen(results(questions)).contains("Question #1\nWhich dining hall do you like best?\n"
				+ "20 votes\nA. \nNorth Hall\n60%\n"));
	}

	@Test
	public void resultsTappedBeforeTheQuestionsLoadOpenNothing() throws Exception {
		// An empty content folder, so the questions feed cannot be loaded.
		server = TestFeeds.serve(Files.createTempDirectory("empty").toString());
		QuestionsWindow questions = TestFeeds.open(new Intent(RuntimeEnvironment.getApplication(), QuestionsWindow.class));
		// The failed load ends in a dialog; once it is shown, the screen has no question.
		TestFeeds.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		questions.findViewById(R.id.rightarrowText).performClick();
		// With no question loaded, the results button must start nothing.
		assertNull(shadowOf(questions).getNextStartedActivity());
	}

	@Test
	public void eachPercentageIsTheOptionsShareRoundedToTheNearest() throws Exception {
		Path content = Files.createTempDirectory("polls");
		Files.createDirectories(content.resolve("feeds"));
		// One question with three options; only the files this test needs are written.
		Files.writeString(content.resolve("feeds/polls.xml"), "<POLLS><POLL><TEXT>Q?</TEXT><ISERVGUID>p</ISERVGUID>"
				+ "<OPTIONS><OPTION id=\"1\">Yes</OPTION><OPTION id=\"2\">No</OPTION><OPTION id=\"3\">Maybe</OPTION>"
				+ "</OPTIONS></POLL></POLLS>");
		// Votes 2, 1 and 0 make a total of 3.
		Files.writeString(content.resolve("feeds/pollresults.xml"), "<POLLRESULTS><TEXT>Q?</TEXT><OPTIONS>"
				+ "<OPTION id=\"1\">Yes</OPTION><OPTION id=\"2\">No</OPTION><OPTION id=\"3\">Maybe</OPTION></OPTIONS>"
				+ "<RESULTS><RESULT id=\"1\">2</RESULT><RESULT id=\"2\">1</RESULT><RESULT id=\"3\">0</RESULT></RESULTS>"
				+ "</POLLRESULTS>");
		QuestionsWindow questions = questions(content.toString());
		questions.findViewById(R.id.rightarrowText).performClick();
		Activity answer = results(questions);
		// 2 of 3 is 66.7% and rounds up to 67%, 1 of 3 is 33.3% and rounds down to 33%, and 0 of 3
		// is 0%.
		assertTrue(TestFeeds.screen(answer).contains("3 votes\nA. \nYes\n67%\nB. \nNo\n33%\nC. \nMaybe\n0%\n"));
		// The bar of the top option is the widest; an option without votes keeps a stub of 8 px.
		ViewGroup options = (ViewGroup) answer.findViewById(R.id.optionsLayout);
		int top = options.getChildAt(0).findViewById(R.id.background).getLayoutParams().width;
		assertEquals(8, options.getChildAt(2).findViewById(R.id.background).getLayoutParams().width);
		assertTrue(top > options.getChildAt(1).findViewById(R.id.background).getLayoutParams().width);
	}

	@Test
	public void aQuestionWithSevenOptionsLabelsThemAToG() throws Exception {
		Path content = Files.createTempDirectory("polls");
		Files.createDirectories(content.resolve("feeds"));
		String options = "<OPTIONS>";
		String results = "<RESULTS>";
		// Builds seven options with one vote each, so every share is the same.
		for (int i = 1; i <= 7; i++) {
			options += "<OPTION id=\"" + i + "\">Hall " + i + "</OPTION>";
			results += "<RESULT id=\"" + i + "\">1</RESULT>";
		}
		Files.writeString(content.resolve("feeds/polls.xml"), "<POLLS><POLL><TEXT>Q?</TEXT><ISERVGUID>p</ISERVGUID>"
				+ options + "</OPTIONS></POLL></POLLS>");
		Files.writeString(content.resolve("feeds/pollresults.xml"), "<POLLRESULTS><TEXT>Q?</TEXT>" + options + "</OPTIONS>"
				+ results + "</RESULTS></POLLRESULTS>");
		QuestionsWindow questions = questions(content.toString());
		// Labels run by position, so the sixth and seventh options get F and G.
		assertTrue(TestFeeds.screen(questions).contains("F. \nHall 6\nG. \nHall 7\n"));
		questions.findViewById(R.id.rightarrowText).performClick();
		// 1 of 7 votes is 14.3%, shown as 14%.
		assertTrue(TestFeeds.screen(results(questions)).contains("G. \nHall 7\n14%\n"));
	}
}
