/*
 * Shows downloaded poll questions one at a time in a ViewFlipper, with a row of dots marking the
 * current question index held in resultflip. On resume the feed is fetched through the parser
 * unless the parser already holds questions. Horizontal flings page between questions: moving
 * forward appends a freshly inflated page, and moving back removes the page just left. A single
 * tap on an option reads the question index, option text and option position from the row's tag
 * and submits the vote. A response of "1" opens AnswerWindow; any other response or error shows
 * the no-data dialog, whose OK button retries either the submit or the download.
 */
package com.talredex.Straxis.Polls.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.AsyncRequestTask;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnDataReceivedListener;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.Polls.Model.Option;
import com.talredex.Straxis.Polls.Model.Poll;
import com.talredex.Straxis.Polls.Parser.PollQuestionParser;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DeviceUuidFactory;
import com.talredex.Straxis.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QuestionsWindow extends BaseFrameActivity implements
		OnFeedRetreivedListener, OnDataReceivedListener {
	private ViewFlipper viewFlipper;
	/**
	 * Fling thresholds, compared directly with raw MotionEvent coordinate differences and
	 * velocities: vertical travel above 80 rejects a fling, while paging needs horizontal travel
	 * above 16 and speed above 200.
	 */
	private static final float PATH_DIP = 80;
	private final int minScaledVelocity = 200;
	private static final float DISTANCE_DIP = 16;
	private View questionView = null;
	private PollQuestionParser pollsParser;
	private LinearLayout optionsLayout, dotsLayout;
	private RelativeLayout optionLayout;
	private ImageView dot[], pollArrow;
	/**
	 * True while no slide is running and no vote is pending; onFling ignores gestures while it is
	 * false.
	 */
	private boolean isLoading = true;
	private Animation slideLeftIn, slideLeftOut, slideRightIn, slideRightOut;
	private View selectedView = null;
	private String optionText,iServeGuid,optionIndex,questionNum;
	/**
	 * resultflip is the zero-based index of the shown question and of the flipper's current child;
	 * count lets only the first tap after a reset submit a vote.
	 */
	private int resultflip = 0, count = 0, pollsCount,questionNumber,optionClicked;
	private boolean isAcessibilityEnabled = false;// for accessibility tablerow
	// onclick
	private AsyncRequestTask asyncRequestTask;
	/**
	 * Option labels by position; settingQuestion falls back to computed letters past the sixth
	 * option.
	 */
	String seq[] = { "A", "B", "C", "D", "E", "F" };
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;

	private boolean isQuestionSet = false, isSubmitFailed = false;
	private ArrayList<Poll> polls;
	private DownloadOrRetreiveTask downloadTask;
	/**
	 * Set once in onCreate and sent as clientguid with every vote.
	 */
	public static String deviceID = null;
	private String iServeid;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.polls_questionswindow_main);
		this.pollsParser = new PollQuestionParser();
		setActivityTitle(R.string.poll);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);
		// The forward button, labelled Results, opens AnswerWindow in results mode for the current
		// question.
		forwardButton.setVisibility(View.VISIBLE);
		forwardTextView.setText(R.string.results);
		forwardTextView.setVisibility(View.VISIBLE);

		dotsLayout = (LinearLayout) findViewById(R.id.DotsLayout);
		// Generating unique device id;
		QuestionsWindow.deviceID = new DeviceUuidFactory(this).getDeviceUuid()
				.toString();
	}

	private void setUpQuestions() {
		if (polls.isEmpty()) {
			showDialog(DIALOG_NO_DATA);
		} else {

			LinearLayout.LayoutParams layoutdots = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: each dot sits 20 below the top with 5 to its right.
			layoutdots.setMargins(0, 20, 5, 0);

			LayoutInflater inflate = getLayoutInflater();
			questionView = inflate.inflate(
					R.layout.polls_questionswindow_questions, null);

			viewFlipper.removeAllViews();
			dotsLayout.removeAllViews();
			// Touches on option rows reach this detector first. When it does not consume the
			// event, such as the initial down, the touched view is stored as selectedView, so
			// onSingleTapUp knows which option was hit.
			gestureDetector = new GestureDetector(new MyGestureDetector());
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (gestureDetector != null) {
						if (gestureDetector.onTouchEvent(event)) {
							return true;
						}
					}
					selectedView = v;
					return false;
				}
			};
			// resultflip is 0 here, so the first page shows the first question.
			settingQuestion();
			viewFlipper.addView(questionView);

			// One dot per question, with the first highlighted.
			dot = new ImageView[pollsCount];
			for (int l = 0; l < pollsCount; l++) {
				dot[l] = new ImageView(this);

				if (l == 0)
					dot[l].setBackgroundResource(R.drawable.slidedot_white);
				else
					dot[l].setBackgroundResource(R.drawable.slidedot_gray);

				dotsLayout.addView(dot[l], layoutdots);
			}
		}
		progressBar.setVisibility(View.GONE);
	}

	private void retreiveFeed() {
		
		progressBar.setVisibility(View.VISIBLE);

		String strFeedURL = Utils.buildFeedUrl(this, R.string.pollsFeed);
		this.downloadTask = new DownloadOrRetreiveTask(this, "Polls", null,
				strFeedURL, pollsParser, false, this);
		downloadTask.execute();
	}

	protected void onStop() {
		super.onStop();
		// With questions loaded, stopping advances one question. From the last question it clears
		// all pages and restarts: with 3 questions and resultflip 2, resultflip becomes -1, then
		// moveScreenLeft raises it to 0 and adds a fresh page.
		if (polls == null || polls.isEmpty() || !isQuestionSet) {
		} else {
			if (resultflip < pollsCount - 1) {
				moveScreenLeft(true);
			} else if (resultflip == pollsCount - 1) {
				resultflip = -1;
				viewFlipper.removeAllViews();
				moveScreenLeft(true);
			} else {
				resultflip = -1;
				moveScreenRight(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any download or vote submission still running.
		if (this.downloadTask != null) {
			this.downloadTask.cancel(true);
		}
		if (this.asyncRequestTask != null) {
			this.asyncRequestTask.cancel(true);
		}
	}

	protected void onResume() {
		super.onResume();
		// Questions downloaded earlier in this activity's life are reused by replaying them as an
		// HTTP 200; isQuestionSet then keeps the pages from being rebuilt.
		if ((this.pollsParser.getPolls().getQuestions().size() == 0)) {
			this.retreiveFeed();
		} else {
			this.onFeedRetrevied(HttpURLConnection.HTTP_OK);
		}
	}

	/**
	 * Download callback; any status other than 200 shows the no-network dialog.
	 */
	public void onFeedRetrevied(int statusCode) {
		if (statusCode == HttpURLConnection.HTTP_OK) {
			if (!this.pollsParser.getPolls().getQuestions().isEmpty()) {
				if (!this.isQuestionSet) {
					this.polls = pollsParser.getPolls().getQuestions();
					pollsCount = this.polls.size();
					setUpQuestions();
					this.isQuestionSet = true;
				}
			} else {
				showDialog(DIALOG_NO_DATA);
			}
		} else {
			showDialog(DIALOG_NO_NET);
		}

	}

	/**
	 * Builds the vote from fields set by the last tap: the question's iServeGuid, the 1-based
	 * optionClicked and the device id. The request is sent with request code 1 and answered
	 * through onDataReceived or onDataReceiveError.
	 */
	private void postSubmit() {

		// Creating the list of parameters
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("iservguid",
				this.iServeGuid));
		nvps.add(new BasicNameValuePair("option", this.optionClicked + ""));
		nvps.add(new BasicNameValuePair("clientguid",
				QuestionsWindow.deviceID));

		String url = Utils.buildFeedUrl(this, R.string.pollSubmit, nvps);

		this.asyncRequestTask = new AsyncRequestTask(this,
				1, url, this);
		this.asyncRequestTask.execute();
	}

	/**
	 * A new page is inflated on every call, but it is filled and shown only when a later question
	 * exists.
	 */
	private void moveScreenLeft(boolean isAnim) {
		if (isAnim) {
			viewFlipper.setInAnimation(slideLeftIn);
			viewFlipper.setOutAnimation(slideLeftOut);
			viewFlipper.getInAnimation().setAnimationListener(animationListener);
			viewFlipper.getOutAnimation()
					.setAnimationListener(animationListener);
		}
		LayoutInflater layoutInflater = getLayoutInflater();
		questionView = layoutInflater.inflate(
				R.layout.polls_questionswindow_questions, null);
		// With pollsCount 3 and resultflip 1, 2 <= 2 holds and question 2 is shown; at resultflip
		// 2, 3 <= 2 fails and nothing changes.
		if ((resultflip + 1) <= pollsCount - 1) {
			resultflip++;
			settingQuestion();
			viewFlipper.addView(questionView);
			viewFlipper.showNext();
			resetDots(resultflip);
		}
	}

	private void moveScreenRight(boolean isAnim) {
		// Question 0 has no previous page, so nothing happens there.
		if (resultflip >= 1) {
			if (isAnim) {
				viewFlipper.setInAnimation(slideRightIn);
				viewFlipper.setOutAnimation(slideRightOut);
				viewFlipper.getInAnimation().setAnimationListener(
						animationListener);
				viewFlipper.getOutAnimation().setAnimationListener(
						animationListener);
			}
			settingQuestion();
			viewFlipper.showPrevious();
			// The flipper holds one page per question up to the current one, so the child at
			// resultflip is the page just left. Removing it keeps child indexes equal to question
			// indexes.
			viewFlipper.removeViews(resultflip, 1);
			--resultflip;
			resetDots(resultflip);

		}
	}

	private void resetDots(int index) {
		// Depends on dot having been sized to pollsCount in setUpQuestions.
		for (int n = 0; (n < pollsCount) && (n < pollsCount); n++) {
			Log.d("QWindow", " n is " + n);
			if (n == index) {
				dot[n].setBackgroundResource(R.drawable.slidedot_white);
			} else {
				dot[n].setBackgroundResource(R.drawable.slidedot_gray);
			}
		}
	}

	/**
	 * Shared by the animations of both directions; isLoading is false from slide start to slide
	 * end.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			isLoading = true;
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {
			isLoading = false;
		}
	};

	/**
	 * Fills questionView with polls[resultflip]: a numbered heading, the question text and one
	 * inflated row per option, with vote counts hidden.
	 */
	private void settingQuestion() {
		TextView pollNo = (TextView) questionView.findViewById(R.id.question);
		pollNo.setPadding(0, 20, 0, 0);
		pollNo.setText("QUESTION #" + (resultflip + 1));
		pollNo.setTextColor(Color.GRAY);

		TextView pollQuestion = (TextView) questionView.findViewById(R.id.ques1);
		pollQuestion.setText(polls.get(resultflip).getText().trim());
		pollQuestion.setTextColor(Color.WHITE);
		optionsLayout = (LinearLayout) questionView
				.findViewById(R.id.optionsLayout);
		optionsLayout.removeAllViews();

		// With accessibility mode off, the heading, text and options container take no focus.
		if (!isAcessibilityEnabled) {
			pollNo.setFocusable(false);
			pollQuestion.setFocusable(false);
			optionsLayout.setFocusable(false);
		}

		int index = 0;

		for (Option option : polls.get(resultflip).getOptions()) {
			optionLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.polls_option_row, null);

			pollArrow = (ImageView) optionLayout.findViewById(R.id.pollArrow);
			TextView optionNo = (TextView) optionLayout
					.findViewById(R.id.optionNo);

			// Labels come from seq. Options past its end are labelled with the following letters.
			optionNo.setText((index < seq.length ? seq[index]
					: String.valueOf((char) ('A' + index))) + ". ");

			TextView optionText = (TextView) optionLayout
					.findViewById(R.id.optionText);
			optionText.setText(option.getValue());
			optionText.setTextColor(Color.WHITE);

			TextView optionVoteCount = (TextView) optionLayout
					.findViewById(R.id.optionVoteCount);
			optionVoteCount.setVisibility(View.GONE);
			((ImageView) optionLayout.findViewById(R.id.pollArrow))
					.setVisibility(View.VISIBLE);
			
			// Tagging values for processing after click
			ArrayList<String> optionTag=new ArrayList<String>();
			// Tag order is fixed: question index, option text, option position. onSingleTapUp
			// reads them back by these positions.
			optionTag.add(Integer.toString(this.resultflip));
			optionTag.add(option.getValue());
			optionTag.add(Integer.toString(index));
			
			optionLayout.setTag(optionTag);
			// The row, its text and its arrow carry the same tag and listener, so a tap on any of
			// them resolves to the same option.
			optionLayout.setOnTouchListener(gestureListener);
			optionText.setTag(optionTag);
			optionText.setOnTouchListener(gestureListener);
			pollArrow.setTag(optionTag);
			pollArrow.setOnTouchListener(gestureListener);

			// In accessibility mode rows are focusable, show a selector background and route
			// clicks to the base class's forward listener.
			if (isAcessibilityEnabled) {
				optionLayout.setFocusable(true);
				optionLayout
						.setBackgroundResource(R.drawable.question_selector);
				optionLayout.setOnClickListener(getForwardListener());
			} else {
				optionLayout.setFocusable(false);
				optionLayout.setBackgroundResource(0);
			}
			optionsLayout.addView(optionLayout);
			index++;
		}
	}

	// for gestures on textview
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the activity and go to the same detector, so
		// flings on empty areas also page.
		if (gestureDetector != null) {
			if (gestureDetector.onTouchEvent(event))
				return true;
		}
		return false;
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		public boolean onSingleTapUp(MotionEvent ev) {
			// The first tap with a stored row submits. A further tap before onDataReceived resets
			// count gives count 2, which clears the selection and sets count back to 0.
			count = count + 1;

			if (selectedView != null && count == 1) { // called when a row
														// is selected

				isLoading = false;

				ArrayList<String> optionTag = (ArrayList<String>) selectedView
						.getTag();
				questionNum=optionTag.get(0);
				optionText=optionTag.get(1);
				optionIndex=optionTag.get(2);
				selectedView.setBackgroundResource(R.drawable.whitefortablerow);
				
				

				// Tag values are stored as strings, parsed and truncated: "2" gives 2.0, then 2.
				double questionId = Double
						.parseDouble(questionNum);
				questionNumber = (int)questionId;

				iServeGuid = polls
						.get(questionNumber).getiServGUID().trim();

				
				double opt = Double.parseDouble(optionIndex);
				// Converts the zero-based row position to the 1-based option number sent to the
				// server, so the third row ("2") submits 3.
				optionClicked = (int)opt + 1;

				progressBar.setVisibility(View.VISIBLE);
				postSubmit();

			} else {
				selectedView = null;
				count = 0;
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Ignores flings while a slide animation runs or a vote is pending.
			if (isLoading == false)
				return false;

			selectedView = null;
			float vertical = Math.abs(e1.getY() - e2.getY());
			float horizontal = Math.abs(e1.getX() - e2.getX());
			Log.e("velocityX", "" + velocityX);
			// Almost no vertical travel and zero horizontal speed is consumed without paging.
			if (Math.abs(vertical) < DISTANCE_DIP && velocityX == 0) {
				return true;
			}

			if (vertical > PATH_DIP) {
				return false;
			}

			if (horizontal > DISTANCE_DIP
					&& Math.abs(velocityX) > minScaledVelocity) {
				// Negative velocityX means the finger moved left, which shows the next question.
				if (velocityX < 0) {
					moveScreenLeft(true);
				} else {
					moveScreenRight(true);
				}
				return true;
			}
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent sintent) {
		super.onActivityResult(requestCode, resultCode, sintent);
		// AnswerWindow returning result code 1 with action "finish" closes this activity too.
		if ((resultCode == 1)
				&& (sintent.getAction().equalsIgnoreCase("finish"))) {
			finish();
		}
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		// Retries whichever request failed last: the vote or the feed download.
		if (this.isSubmitFailed) {
			this.postSubmit();
		} else {
			this.retreiveFeed();
		}
	}

	public void onDataReceiveError(int requestCode, int errorCode,
			String strError) {
		// Makes the dialog's OK button resubmit the vote instead of downloading again.
		this.isSubmitFailed = true;
		progressBar.setVisibility(View.GONE);
		showDialog(DIALOG_NO_DATA);
	}

	public void onDataReceived(int requestCode, String sponse) {
		// Only the exact body "1" counts as success; anything else goes to the error path with
		// code 502.
		if (sponse.equals("1")) {
			this.isSubmitFailed = false;
			Intent rowClick = new Intent(this, AnswerWindow.class);
			rowClick.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			rowClick.putExtra("rowString", optionText); // passing value to next
			// window
			rowClick.putExtra("question", questionNumber);// passing question to
			// next window
			rowClick.putExtra("iserve", iServeGuid);// passing value to next
			// window

			startActivityForResult(rowClick, 0);
			if (selectedView != null)// to remove the selection once the next
				// screen comes up
				selectedView.setBackgroundResource(0);
			// Resets tap state so the next tap can submit again, and re-enables flings.
			count = 0;
			selectedView = null;
			isLoading = true;
			progressBar.setVisibility(View.GONE);
		} else {
			this.onDataReceiveError(requestCode,
					502, "No Data");
		}

	}

	protected void onBackButtonPressed(View v) {
		this.finish();
	}

	protected void onForwardButtonPressed(View v) {
		// No results to show before the questions have loaded.
		if (this.polls == null)
			return;
		Intent resultClick = new Intent(this, AnswerWindow.class);
		resultClick.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Results are shown for the question currently displayed, with request code 1.
		iServeid = this.polls.get(
				resultflip).getiServGUID().trim();

		resultClick.putExtra("question", resultflip);// passing question to next
														// window
		resultClick.putExtra("iserve", iServeid);// passing value to next window
		resultClick.putExtra("results", true);// passing value to next window

		startActivityForResult(resultClick, 1);
		// Suppresses the transition animation for this launch.
		overridePendingTransition(0, 0);
	}
}
