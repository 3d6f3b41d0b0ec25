/*
 * Shows the results of one poll question. onCreate reads the question index, poll id and results
 * flag from the intent. onResume either redraws results the shared ResultParser already holds or
 * starts a download of the poll result feed, and onFeedRetrevied draws the results once parsing is
 * done. setPollResult totals the votes and inflates one row per option, with a bar whose width and
 * percentage follow that option's share, highlighting the top count. Back finishes with result
 * code 1 and action "finish"; forward finishes with RESULT_OK and action "next".
 */
package com.talredex.Straxis.Polls.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.Polls.Model.Option;
import com.talredex.Straxis.Polls.Model.Result;
import com.talredex.Straxis.Polls.Parser.ResultParser;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AnswerWindow extends BaseFrameActivity implements OnFeedRetreivedListener 
{
	
	/**
	 * Letter labels for the first six options, by position.
	 */
	private String[] seq = new String[] { "A","B","C","D","E","F"};
	
	// UI Elements
	private TextView tvPollNumber;
	private TextView tvPollQuestion;
	private TextView tvVotes;

	private LinearLayout optionsLayout;
	
	// Layouts
	private View optionLayout;
	
	// Data Parsers 
	private ResultParser resultParser;	

	/**
	 * Poll id from the "iserve" extra, sent as the iservguid query parameter.
	 */
	private String iservID;
	/**
	 * Zero-based index, shown plus one in the heading.
	 */
	private int questionNumber;
	
	private DownloadOrRetreiveTask downloadTask;
	/**
	 * Chooses the heading text: "Question #n" when true, "Answer #n" otherwise.
	 */
	private boolean isShowResults = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.polls_resultwindow_main);
		
		resultParser = new ResultParser();
		
		//Set The Screen Title
		setActivityTitle(R.string.poll);
		progressBar.setVisibility(View.VISIBLE);
		forwardButton.setVisibility(View.VISIBLE);
		forwardTextView.setText(R.string.next);
		forwardTextView.setVisibility(View.VISIBLE);
				
		//Getting bundle extras
		Bundle extras = getIntent().getExtras();
		questionNumber = extras.getInt("question");
		iservID = extras.getString("iserve");
		isShowResults = extras.getBoolean("results");
		
		//Find the views and styles them appropriately
		tvPollNumber = (TextView)findViewById(R.id.question);  
		tvPollNumber.setTextColor(Color.GRAY);
		
		tvPollQuestion = (TextView)findViewById(R.id.ques1);  
		tvPollQuestion.setTextColor(Color.WHITE);		
		
		tvVotes =  (TextView) findViewById(R.id.votes); 
		tvVotes.setTextSize(16);
		tvVotes.setTextColor(Color.GRAY);		
		
		//Linear Layout which contains the options
		optionsLayout=(LinearLayout) findViewById(R.id.optionsLayout);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// When the parser already holds results, for example on returning to this screen, the view
		// is rebuilt without a new download.
		if(resultParser.getResultPoll() != null && !resultParser.getResultPoll().getResults().isEmpty())
			onFeedRetrevied(HttpURLConnection.HTTP_OK);
		else
			retreiveFeed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops a download that is still running once the activity is gone.
		if(downloadTask != null)
			downloadTask.cancel(true);
	}

	public void retreiveFeed()
	{
		progressBar.setVisibility(View.VISIBLE);
		ArrayList<NameValuePair> pollParams = new ArrayList<NameValuePair>();
		pollParams.add(new BasicNameValuePair("iservguid",iservID));
		String pollResultUrl = Utils.buildFeedUrl(this, R.string.pollResultsFeed, pollParams);
		// resultParser is handed to the task, and onFeedRetrevied later reads the parsed poll from
		// that same object.
		downloadTask = new DownloadOrRetreiveTask(this, "PollResult", null, pollResultUrl, resultParser, false, this);
		downloadTask.setCacheMode(false);
		downloadTask.execute();
	}
	
	/**
	 * Listens to when poll result feed is downloaded and parsed
	 * Updates the layout
	 */
	@Override
	public void onFeedRetrevied(int resultCode) 
	{
		if(resultCode == HttpURLConnection.HTTP_OK)
		{
			// An OK code alone is not enough; at least one parsed result is needed before anything
			// is drawn.
			if(resultParser.getResultPoll() != null && resultParser.getResultPoll().getResults().size()>0)
			{ // Content is already downloaded or downloaded and parsed successfully
				progressBar.setVisibility(View.GONE);
				setPollResult();
			}
			else
			{	// No poll content here
				showDialog(DIALOG_NO_DATA);
			}
		}	
		else
		{	// Failed to download content
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_NET);
		}
	}
	
	/**
	 * Finds the maximum number of votes and adds up all the votes
	 * @param results
	 */
	private void calcMaxVotes(ArrayList<Result> results)
	{
		// Reset first because this runs again on every redraw, such as each resume.
		totalVotes = 0;
		maxVoteCount = 0;
		for (Result result : results) 
		{
			int vote = result.getVoteCount();
			totalVotes += vote;
			if(maxVoteCount < vote)
				maxVoteCount = vote;
		} // of for loop
	}
	
	/**
	 * Set by calcMaxVotes: totalVotes is the divisor for every row's share, and maxVoteCount picks
	 * the highlighted rows.
	 */
	private int totalVotes;
	private int maxVoteCount;
	
	/**
	 * Adds retrieved details into the UI elements
	 */
	private void setPollResult() 
	{
		calcMaxVotes(resultParser.getResultPoll().getResults());
		if(isShowResults)
		{
			// Displays poll number as the main heading
			tvPollNumber.setText("Question #"+(questionNumber+1));  
		}
		else
		{
			// Displays Answer number as the main heading
			tvPollNumber.setText("Answer #"+(questionNumber+1));  				
		}
		
		tvPollQuestion.setText(resultParser.getResultPoll().getText().trim());  
		tvVotes.setText(totalVotes+" votes");  
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();  

		int k=0;
		// Adds the option results of the poll to the layout dynamically
		optionsLayout.removeAllViews();
		// Old rows are cleared just above, so a redraw does not duplicate them.
		for (Option option : resultParser.getResultPoll().getOptions()) 
		{
			optionLayout = LayoutInflater.from(this).inflate(R.layout.polls_option_row, null);
			LinearLayout layout = (LinearLayout)optionLayout.findViewById(R.id.background); 
			// Results are read by position, so the k-th result is taken as the vote count of the
			// k-th option.
			int i = resultParser.getResultPoll().getResults().get(k).getVoteCount();
			
			
			// Rounded to the nearest whole percent by adding 0.5 before truncating: 3 of 8 votes
			// gives 37.5, shown as 38%.
			float tempresult = (float)i / totalVotes * 100.0f;
			int result = (int)(.5f+tempresult);
			
			// The bar gets 90% of screen width times the option's share, plus 8 pixels so an
			// option with no votes still shows a stub: 3 of 8 votes on a 480-wide screen gives
			// (int)(0.375 * 480 * 0.9) + 8 = 162 + 8 = 170.
			int linearWidth = (int) (((float)i/totalVotes) * width * .90)+8;
			int linearHeight = 29;
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(linearWidth, linearHeight);
			layout.setLayoutParams(params);
			
			// Every option tied at the highest count gets the red style and white text.
			if(i == maxVoteCount)
			{
				layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_red));
				TextView textView = (TextView) optionLayout.findViewById(R.id.optionText);
				textView.setTextColor(Color.WHITE);
			}
			else
			{
				layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray));
				TextView textView = (TextView) optionLayout.findViewById(R.id.optionText);
				textView.setTextColor(Color.GRAY);
			}
			
			TextView tvOptionNo = (TextView) optionLayout.findViewById(R.id.optionNo);  
			// Labels come from seq. Options past its end are labelled with the following letters.
			tvOptionNo.setText((k < seq.length ? seq[k] : String.valueOf((char) ('A' + k))) +". ");
			
			TextView tvOption = (TextView) optionLayout.findViewById(R.id.optionText);  
			tvOption.setText(option.getValue());
			
			TextView tvOptionVote = (TextView) optionLayout.findViewById(R.id.optionVoteCount);  
			tvOptionVote.setText(result+"%");  
			tvOptionVote.setTextColor(Color.WHITE);
			
			optionsLayout.addView(optionLayout);
			k++;
			
		} // of for each poll.getOptions()
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // A repeat count of zero limits this to the first press, not auto-repeats of a held key;
	    // super.onKeyDown still runs in both cases.
	    if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
	    {
	    	// The calling screen receives result code 1 with action "finish", unlike the forward
	    	// button's RESULT_OK with "next".
	    	setResult(1,new Intent().setAction("finish"));
	    	finish();
	    }
		return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see com.talredex.Straxis.Common.Activity.BaseFrameActivity#onNoDataDialogOKClicked()
	 */
	@Override
	protected void onNoDataDialogOKClicked() {
		// After the no-data dialog, QuestionsWindow is opened and this screen closed, with
		// transition animations suppressed both before and after finish.
		Intent intent = new Intent(AnswerWindow.this,QuestionsWindow.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
		overridePendingTransition(0, 0);
	}

	/* (non-Javadoc)
	 * @see com.talredex.Straxis.Common.Activity.BaseFrameActivity#onBackButtonPressed(android.view.View)
	 */
	@Override
	protected void onBackButtonPressed(View v) {
		setResult(1,new Intent().setAction("finish"));
    	finish();
	}

	/* (non-Javadoc)
	 * @see com.talredex.Straxis.Common.Activity.BaseFrameActivity#onForwardButtonPressed(android.view.View)
	 */
	@Override
	protected void onForwardButtonPressed(View v) {
		setResult(RESULT_OK,new Intent().setAction("next"));
    	finish();
    	overridePendingTransition(0, 0);
	}
}
