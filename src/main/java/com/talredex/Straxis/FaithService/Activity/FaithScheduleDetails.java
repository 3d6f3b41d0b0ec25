/*
 * Shows the address and service times of one schedule place handed over by FaithSchedule. onCreate
 * reads the Schedule.Places extra under "place", sets the layout and finds the timetable
 * container; each onResume clears that container and calls setDetails. setDetails fills the
 * address fields through setTextView, then processTimeTable appends one block per group, with a
 * day and time row for each entry and an extra notes row where notes exist. Back returns RESULT_OK
 * to the caller.
 */
package com.talredex.Straxis.FaithService.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FaithService.Model.Schedule;
import com.talredex.Straxis.R;

public class FaithScheduleDetails extends BaseFrameActivity {
    private Schedule.Places place;
    private LinearLayout timeTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get the place from the intent
        place = (Schedule.Places) getIntent().getExtras().get("place");
        

        //set content pane
        setContentPane(R.layout.faithservice_schedule_details);
        // Group blocks are added to this container by setDetails.
        timeTable = (LinearLayout) findViewById(R.id.timetable);

        //set activity title
        setActivityTitle(R.string.massschedule_heading);

    }//onCreate

    @Override
    protected void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        // setDetails runs on every resume, so the blocks of the last run are taken away first.
        timeTable.removeAllViews();
        setDetails();
    }//onResume

    /*****************************************************
     * method:setDetails() description: will set the data
     * 
     * 
     *****************************************************/
    private void setDetails() {
        if (place != null) {

            setTextView(R.id.placeName, place.getPlaceName());
            setTextView(R.id.street1, place.getStreet1());
            setTextView(R.id.street2, place.getStreet2());
            // Builds "city,state" with the comma only when both parts exist, e.g. city A and state
            // B give "A,B", only A gives "A", and neither gives an empty string that setTextView
            // hides.
            String addr = "";
            if (place.getCity() != null) {
                addr = place.getCity();
            }

            if (place.getCity() != null && place.getState() != null) {
                addr = addr + ",";
            }

            if (place.getState() != null) {
                addr = addr + place.getState();
            }
            setTextView(R.id.citystate, addr);
           
            setTextView(R.id.zip, place.getZip());
            processTimeTable(place);
        }//if
        progressBar.setVisibility(View.GONE);
    }//setDetails


    /*****************************************************
     * method:setTextView() description: set the text
     * view, or hide it when the text is empty
     * 
     * 
     *****************************************************/
    private void setTextView(int id, String text) {

        // Null or empty text hides the view instead of leaving a blank line; once hidden, the view
        // is not made visible again by this method.
        if (text != null && !text.equalsIgnoreCase("")) {
            TextView view = (TextView) findViewById(id);
            view.setText(text);
        } else {
            TextView view = (TextView) findViewById(id);
            view.setVisibility(View.GONE);
        }
    }


    /*****
     * 
     * method:processTimeTable() description: adds a block of
     * day and time rows for each group of the place
     * 
     * 
     ******/
    private void processTimeTable(Schedule.Places place) {

        LayoutInflater factory = LayoutInflater.from(this);

        // place.getGroups() must not be null; each group becomes one block appended to timeTable
        // in list order.
        for (Schedule.Groups group : place.getGroups()) {

            View inflatedView = factory.inflate(R.layout.library_libraryhours_block, null);

            TextView title = (TextView) inflatedView.findViewById(R.id.hoursBlockTitle);
            title.setText(group.getTitle());

            final ImageView expandButton = (ImageView) inflatedView.findViewById(R.id.expandButton);
            final TableLayout detailTable = (TableLayout) inflatedView.findViewById(R.id.hoursTable);

            // The expand control is hidden and the header gets the open background in each block,
            // so the times are shown expanded with no toggle.
            expandButton.setVisibility(View.GONE);
            title.setBackgroundResource(R.drawable.libraryhoursheader_open);

            // Each time entry adds one row, and an entry with notes adds a second row labelled
            // Notes right after it, e.g. two entries with one note give three rows.
            for (Schedule.GroupTimes time : group.getGroupTimes()) {
                View rowView = factory.inflate(R.layout.library_libraryhours_row, null);

                TextView cell1 = (TextView) rowView.findViewById(R.id.dayCell);
                cell1.setText(time.getDays());

                TextView cell2 = (TextView) rowView.findViewById(R.id.timeCell);
                cell2.setText(time.getTimes());

                detailTable.addView(rowView);

                // if note not null
                if (time.getNotes() != null) {

                    View notesView = factory.inflate(R.layout.library_libraryhours_row, null);

                    TextView notes = (TextView) notesView.findViewById(R.id.dayCell);
                    notes.setText("Notes");

                    TextView notesText = (TextView) notesView.findViewById(R.id.timeCell);
                    notesText.setText(time.getNotes());

                    detailTable.addView(notesView);

                }
            }

            timeTable.addView(inflatedView);
        }//for
    }//processTimeTable

    /**
     * Percent-encodes just four characters, one at a time, so a '%' already in the input is
     * encoded too, e.g. "50% off?" becomes "50%25 off%3f"; every other character is copied
     * unchanged, and a null str throws.
     */
    public String getContentString(String str) {
        StringBuilder buf = new StringBuilder(str.length());
        for (char ch : str.toCharArray()) {
            switch (ch) {
            case '%':
                buf.append("%25");
                break;
            case '\'':
                buf.append("%27");
                break;
            case '?':
                buf.append("%3f");
                break;
            case '#':
                buf.append("%23");
                break;
            default:
                buf.append(ch);
                break;
            }
        }
        return (buf.toString());
    }

    @Override
	public void onBackButtonPressed(View v) {

		// The result intent carries no extras; only the RESULT_OK code reaches the activity that
		// started this one.
		Intent returnIntent = new Intent();

		setResult(RESULT_OK, returnIntent);
		finish();

	}

    @Override
    protected void onForwardButtonPressed(View v) {
     // Intentionally empty.
    }
}//class
