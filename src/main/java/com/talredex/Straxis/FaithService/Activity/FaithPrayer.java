/*
 * Shows a list of prayer titles from a downloaded feed and opens a detail screen for the tapped
 * prayer. Every onResume calls retreiveFeed, which either replays the prayers already held through
 * onGsonReceived with a 200 status, or starts a DownloadOrRetreiveTask that names this activity as
 * its listener. onGsonReceived stores the parsed Prayers and calls setList, which binds the inner
 * adapter, or it shows a no-data or no-network dialog. The adapter and the click handler both
 * index the same list from prayers.getPrayers().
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
import com.talredex.Straxis.FaithService.Model.Prayer;
import com.talredex.Straxis.FaithService.Model.Prayers;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.List;

import org.apache.http.HttpStatus;

public class FaithPrayer extends BaseRetrieveListActivity implements OnGsonRetreivedListener {
    private Prayers prayers;
    private DownloadOrRetreiveTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTextView.setText(R.string.faithservice_heading);
        setTitle(R.string.faithservice_heading);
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
        // position indexes prayers.getPrayers(), the same list handed to the adapter in setList,
        // so the tapped row and the extra match; the cast requires each Prayer to be Parcelable,
        // or a ClassCastException is thrown.
        Intent prayerIntent = new Intent(this, PrayerDetails.class);
        prayerIntent.putExtra("prayer", (Parcelable)prayers.getPrayers().get(position));
        startActivityForResult(prayerIntent, 0);
    }//onListItemClick

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, including the return from PrayerDetails; once
        // prayers holds a non-empty list, no new download is started.
        retreiveFeed();
    }

    @Override
    protected void retreiveFeed() {
        // The progress bar is shown before either branch and is hidden again by setList.
        progressBar.setVisibility(View.VISIBLE);
        if (prayers != null && !prayers.getPrayers().isEmpty()) {//if it already exists
            // Reusing the held data skips the network but takes the same path as a fresh 200
            // response, so setList rebuilds the list with a new adapter.
            onGsonReceived(prayers, HttpStatus.SC_OK);
        } else {
            // The feed URL is built from the faithprayer string resource, Prayers.class is the
            // type the feed is parsed into, and the final argument makes this activity the
            // OnGsonRetreivedListener.
            task = new DownloadOrRetreiveTask(this, "prayers", null, "prayers", Utils.buildFeedUrl(this,
                    R.string.faithprayer), prayers, Prayers.class, false, this);
            task.execute();
        }
    }//retreiveFeed

    @Override
    protected void setList() {
        listView.setAdapter(new CustomListAdpater(this, R.layout.common_normal_row, prayers.getPrayers()));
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
            // A null modelData, or one whose list is empty, leads to the no-data dialog; a model
            // of another type throws ClassCastException at this cast.
            prayers = (Prayers) modelData;
            if (prayers != null && !prayers.getPrayers().isEmpty()) {//put the data in the screen
                setList();
            } else {
                // DIALOG_NO_DATA covers a successful response with no prayers; DIALOG_NO_NET covers any
                // status other than 200.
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

    class CustomListAdpater extends ArrayAdapter<Prayer> {
        int    resourceID;

        public CustomListAdpater(Context context, int resourceID, List<Prayer> items) {

            super(context, resourceID, items);
            this.resourceID = resourceID;

        }// constructor

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a row the ListView offers for reuse; a new row is inflated only when
            // none is offered.
            View row = convertView;

            if (row == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = vi.inflate(resourceID, null);
            }

            /** bottom padding **/
            if (position == getCount() - 1) {// if its last list element

                // 40 dp converted with the stored density and truncated, e.g. density 1.5 gives 60
                // px and density 1.33 gives 53 px.
                int pad = (int) (40 * ApplicationController.density);
                row.setPadding(0, 0, 0, pad);

            } else {
                // A recycled row may have been the last row before, so its extra bottom padding
                // has to be cleared here.
                row.setPadding(0, 0, 0, 0);
            }

            // The row layout must contain a TextView with id Entry, otherwise label is null and
            // setText throws.
            TextView label = (TextView) row.findViewById(R.id.Entry);
            label.setText(getItem(position).getTitle());

            return row;
        }// getView

    }// CustomListAdapter
}
