/*
 * Lists the places in a downloaded mass schedule and opens FaithScheduleDetails for the tapped
 * place. onResume calls retreiveFeed, which replays a held non-empty Schedule through
 * onGsonReceived or starts a DownloadOrRetreiveTask with this activity as its listener.
 * onGsonReceived keeps the Schedule, then calls setList to bind the place names or shows a dialog.
 * Row positions in the adapter and in the click handler both index schedule.getPlaces().
 */
package com.talredex.Straxis.FaithService.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.FaithService.Model.Schedule;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.List;

import org.apache.http.HttpStatus;

public class FaithSchedule extends BaseRetrieveListActivity implements OnGsonRetreivedListener {
    private Schedule schedule;
    private DownloadOrRetreiveTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTextView.setText(R.string.massschedule_heading);
        setTitle(R.string.massschedule_heading);
    }//onCreate

    @Override
    protected void onBackButtonPressed(View v) {
        finish();
    }//onBackButtonPressed

    @Override
    protected void onForwardButtonPressed(View v) {
     // Intentionally empty.
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        Intent scheduleDetails = new Intent(this, FaithScheduleDetails.class);
        // FaithScheduleDetails reads this Schedule.Places back from the "place" extra, so the key
        // must match on both sides; the cast requires Places to be Parcelable.
        scheduleDetails.putExtra("place", (Parcelable)schedule.getPlaces().get(position));
        startActivityForResult(scheduleDetails, 0);
    }//onListItemClick

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so the list is rebuilt from the held schedule each time the user
        // returns from the details screen.
        retreiveFeed();
    }//onResume

    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        // A schedule with no places is treated like no data and downloaded again.
        if (schedule != null && !schedule.getPlaces().isEmpty()) {//if it already exists
            onGsonReceived(schedule, HttpStatus.SC_OK);
        } else {
            // The URL is built from the faithschedule string resource, the feed is parsed into
            // Schedule.class, and the last argument is this activity as listener.
            task = new DownloadOrRetreiveTask(this, "schedule", null, "schedule", Utils.buildFeedUrl(this,
                    R.string.faithschedule), schedule, Schedule.class, false, this);
            task.execute();
        }
    }//retreiveFeed

    @Override
    protected void setList() {
        // Schedule.Places items are shown in the shared common_normal_row layout, which needs an
        // Entry TextView.
        listView.setAdapter(new CustomListAdpater(this, R.layout.common_normal_row, schedule.getPlaces()));
        listView.setVisibility(View.VISIBLE);
        Utils.enableFocusToList(this, listView);
        listView.requestFocus();
        progressBar.setVisibility(View.GONE);
    }//setList

    /*********************************************************
     * method:onGsonReceived()
     * description: This method will be called with the parsed
     * feed data and the status code of the request.
     * 
     * 
     *********************************************************/
    @Override
    public void onGsonReceived(Object modelData, int statusCode) {
        // if the request succeeded
        if (statusCode == HttpStatus.SC_OK) {
            // A null model or an empty places list leads to the no-data dialog; another model type
            // throws ClassCastException at this cast.
            schedule = (Schedule) modelData;
            if (schedule != null && !schedule.getPlaces().isEmpty()) {//put the data in the screen
                setList();
            } else {
                // DIALOG_NO_DATA is a 200 response with no places; DIALOG_NO_NET is any other status.
                showDialog(DIALOG_NO_DATA); // error
            }
        } else {
            showDialog(DIALOG_NO_NET); // error
        }
    }//onGsonReceived

    @Override
    public void onFeedRetrevied(int statusCode) {
     // Intentionally empty.
    }

    class CustomListAdpater extends ArrayAdapter<Schedule.Places> {
        int    resourceID;

        public CustomListAdpater(Context context, int resourceID, List<Schedule.Places> items) {

            super(context, resourceID, items);
            this.resourceID = resourceID;

        }// constructor

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // When the ListView offers no recycled row, a new one is inflated from the layout
            // given to the constructor.
            if (row == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = vi.inflate(resourceID, null);
            }

            /** bottom padding **/
            if (position == getCount() - 1) {// if its last list element

                // 40 dp of bottom space after the last place, e.g. density 3.0 gives 120 px.
                int pad = (int) (40 * ApplicationController.density);
                row.setPadding(0, 0, 0, pad);

            } else {
                // A recycled row keeps whatever padding it had, so non-last rows are reset to
                // zero.
                row.setPadding(0, 0, 0, 0);
            }

            TextView label = (TextView) row.findViewById(R.id.Entry);
            // Only the place name is shown in the list; the address and times are left to the
            // details screen.
            label.setText(getItem(position).getPlaceName());
            return row;
        }// getView

    }// CustomListAdapter
}
