/*
 * Shows the library's opening hours as a vertical list of blocks, each a title over a table of day
 * and time rows. Every onResume goes through retreiveFeed: when the parser has no data it starts a
 * download with this activity as listener, and a 200 reply with data reaches setList, which
 * rebuilds the blocks through processHoursList. The parser's data outlives each pass, so later
 * resumes rebuild from it without downloading. The first block is always open; later blocks start
 * collapsed and open or close through expandListener.
 */
package com.talredex.Straxis.Library.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.Library.Model.Hour;
import com.talredex.Straxis.Library.Parser.HoursFeedParser;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

import org.apache.http.HttpStatus;

public class LibraryHours extends BaseFrameActivity implements OnFeedRetreivedListener {
	/**
	 * Holds the parsed Hour list for the activity's lifetime; an empty list is what retreiveFeed
	 * reads as "not downloaded yet".
	 */
	private HoursFeedParser parser = new HoursFeedParser();
	private LinearLayout hoursLayout;
	private DownloadOrRetreiveTask downloadTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.library_libraryhours_main);
		setActivityTitle(R.string.libraryhoursheading);
		this.hoursLayout = (LinearLayout) findViewById(R.id.hoursList);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the blocks are rebuilt each time the screen returns to the
		// front.
		retreiveFeed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only the last task started is kept, so only that one is cancelled here.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}
	
	@Override
	protected void onBackButtonPressed(View v) {
		this.finish();
	}
	
	@Override
	protected void onForwardButtonPressed(View v) {
	}
	
	private void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		
		// With no data, a download starts; with data already parsed, the list is rebuilt at once.
		if (parser.getData().size() == 0) {
			// This activity is passed as the listener, so the result comes back through
			// onFeedRetrevied.
			downloadTask = new DownloadOrRetreiveTask(this, "LibraryHours", null, Utils.buildFeedUrl(getApplicationContext(), R.string.libraryHoursFeed), parser, false, this);
			downloadTask.execute();
		} else {
			setList();
		}
	}
	
	private void setList() {
		processHoursList();
		progressBar.setVisibility(View.GONE);
	}
	 
	private void processHoursList() {
		// new layout/view inflater
		LayoutInflater factory = LayoutInflater.from(this);
		
		// drop blocks from an earlier pass so they are not shown twice
		hoursLayout.removeAllViews();
		
		// Counts the blocks built so far; zero marks the first block.
		int hourCt = 0;
		
		// iterate through the hour list
		for (Hour hour : parser.getData()) {
			// inflate a block to hold hour info
			View inflatedView = factory.inflate(R.layout.library_libraryhours_block, null);
			TextView title = (TextView) inflatedView.findViewById(R.id.hoursBlockTitle);
			title.setText(hour.getTitle());
		
			ImageView expandButton = (ImageView) inflatedView.findViewById(R.id.expandButton);
			TableLayout detailTable = (TableLayout) inflatedView.findViewById(R.id.hoursTable);
			
			// iterate the lines of the hour, adding them to the table
			for (Hour.Line line : hour.getLines()) {
				View rowView = factory.inflate(R.layout.library_libraryhours_row, null);
				
				TextView cell1 = (TextView) rowView.findViewById(R.id.dayCell);
				cell1.setText(line.getDays());
				
				TextView cell2 = (TextView) rowView.findViewById(R.id.timeCell);
				cell2.setText(line.getTimes());
				
				detailTable.addView(rowView);
			}
			
			// With three Hour entries, the first (hourCt 0) stays open with its expand button
			// hidden, and the second and third start collapsed and clickable.
			if (hourCt > 0) {
				// hide the table
				detailTable.setVisibility(View.GONE);
				
				// add hidden table to the tags, and add an onclick to the label
				ArrayList<View> tag = new ArrayList<View>();
				tag.add(detailTable);
				tag.add(title);
				tag.add(expandButton);
				// Title and button share one tag list, so a click on either toggles the same
				// block; expandListener reads the entries by position, so the add order above must
				// stay table, title, button.
				title.setTag(tag);
				title.setOnClickListener(expandListener);
				expandButton.setTag(tag);
				expandButton.setOnClickListener(expandListener);
				title.setBackgroundResource(R.drawable.libraryhoursheader_closed);
			} else {
				expandButton.setVisibility(View.GONE);
				title.setBackgroundResource(R.drawable.libraryhoursheader_open);
			}
			detailTable.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						if (bb.hasFocus()) {
							bb.onFocusChanged(true);
						}
					} else {
						bb.refreshView();
					}
				}
			});
			hoursLayout.addView(inflatedView);
			
			hourCt++;
		}
	}
	
	private View.OnClickListener expandListener = new View.OnClickListener(){
		@SuppressWarnings("unchecked")
		public void onClick(View v) {
			// grab the table and title
			ArrayList<View> tag = (ArrayList<View>) v.getTag();
			// Indexes 0, 1 and 2 match the order in which processHoursList fills the tag list.
			View tbl = tag.get(0);
			View title = tag.get(1);
			View button = tag.get(2);
			
			// The block's current visibility decides the direction, so each click flips between
			// open and closed.
			if (tbl.getVisibility() == View.GONE) {
				// if we are gone, then change style and show
				tbl.setVisibility(View.VISIBLE);
				title.setBackgroundResource(R.drawable.libraryhoursheader_open);
				((ImageView)button).setImageResource(R.drawable.collapsebutton);
			} else {
				// if we are not gone, hide us and change back
				tbl.setVisibility(View.GONE);
				title.setBackgroundResource(R.drawable.libraryhoursheader_closed);
				((ImageView)button).setImageResource(R.drawable.expandbutton);
			}
		}
	};
	
	@Override
	public void onFeedRetrevied(int status) {
		// A 200 with nothing parsed still counts as no data and opens DIALOG_NO_DATA. Any other status
		// opens DIALOG_NO_NET.
		if (status == HttpStatus.SC_OK) {	
			if (parser.getData().size() == 0) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				
				showDialog(DIALOG_NO_DATA);
			} else {
				setList();
			}
		} else {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			showDialog(DIALOG_NO_NET);
		}
	}
	
	@Override
	protected void onNoDataDialogOKClicked() {
		// The data is still empty at this point, so retreiveFeed starts a fresh download.
		retreiveFeed();
	}
}
