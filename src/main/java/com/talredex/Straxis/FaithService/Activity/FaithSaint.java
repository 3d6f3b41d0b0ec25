/*
 * Lists the saints from a downloaded feed, each row with a title and a formatted day, and opens
 * SaintDetails for the tapped saint. onResume calls retreiveFeed each time; held non-empty data is
 * replayed through onGsonReceived as a 200 response, otherwise a DownloadOrRetreiveTask is started
 * with this activity as its listener. onGsonReceived keeps the Saints model and either calls
 * setList or shows a dialog. The click handler and the adapter read the same saints.getSaints()
 * list, so positions line up.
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
import com.talredex.Straxis.FaithService.Model.Saint;
import com.talredex.Straxis.FaithService.Model.Saints;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.HttpStatus;

public class FaithSaint extends BaseRetrieveListActivity implements OnGsonRetreivedListener {
    private Saints saints;
    private DownloadOrRetreiveTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTextView.setText(R.string.saintofday_heading);
        setTitle(R.string.saintofday_heading);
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
        Intent saintIntent = new Intent(this, SaintDetails.class);
        // The position is an index into saints.getSaints(); each Saint must be Parcelable for this
        // cast, and SaintDetails reads it back under the "saint" key.
        saintIntent.putExtra("saint", (Parcelable)saints.getSaints().get(position));
        startActivityForResult(saintIntent, 0);
    }//onListItemClick

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back from SaintDetails rebuilds the list from
        // the held data without a download.
        retreiveFeed();
    }

    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        // Only a non-null model with at least one saint counts as cached; an empty list triggers a
        // fresh download.
        if (saints != null && !saints.getSaints().isEmpty()) {//if it already exists
            onGsonReceived(saints, HttpStatus.SC_OK);
        } else {
            // The URL comes from the faithsaint string resource, the feed is parsed into
            // Saints.class, and this activity is passed as the listener that receives the result.
            task = new DownloadOrRetreiveTask(this, "saints", null, "saints", Utils.buildFeedUrl(this,
                    R.string.faithsaint), saints, Saints.class, false, this);
            task.execute();
        }
    }//retreiveFeed

    @Override
    protected void setList() {
        listView.setAdapter(new CustomListAdpater(this, R.layout.faithservice_saint_row, saints.getSaints()));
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
            // A null model or an empty saint list falls to DIALOG_NO_DATA; a model that is not a
            // Saints object throws ClassCastException here.
            saints = (Saints) modelData;
            if (saints != null && !saints.getSaints().isEmpty()) {//put the data in the screen
                setList();
            } else {
                // DIALOG_NO_DATA means a 200 response with no saints; DIALOG_NO_NET means any other status.
                showDialog(DIALOG_NO_DATA); // error
            }
        } else {
            showDialog(DIALOG_NO_NET); // error
        }
    }//onGsonReceived

    @Override
    public void onFeedRetrevied(int statusCode) {
     // Intentionally empty.
    }//onFeedRetreived

    class CustomListAdpater extends ArrayAdapter<Saint> {
        int    resourceID;
        /**
         * formatter prints the full month name and a two-digit day; simpleDate parses the
         * year-month-day hour:minute:second form of each pubDate, both in the default locale.
         */
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd");
        SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public CustomListAdpater(Context context, int resourceID, List<Saint> items) {

            super(context, resourceID, items);
            this.resourceID = resourceID;

        }// constructor

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // A row is inflated only when the ListView has no recycled row to give back.
            if (row == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = vi.inflate(resourceID, null);
            }

            /** bottom padding **/
            if (position == getCount() - 1) {// if its last list element

                // The same 40 dp bottom gap as the other lists, e.g. 80 px at density 2.0 after
                // truncation.
                int pad = (int) (40 * ApplicationController.density);
                row.setPadding(0, 0, 0, pad);

            } else {
                // Clearing the padding matters because a recycled row might have been the padded
                // last row.
                row.setPadding(0, 0, 0, 0);
            }

            // faithservice_saint_row must provide both a title and a desc TextView, or the setText
            // calls throw.
            TextView label = (TextView) row.findViewById(R.id.title);
            label.setText(getItem(position).getTitle());
            TextView desc = (TextView) row.findViewById(R.id.desc);
            try {
                // The stored pubDate is parsed and then reprinted as month and day only, so the
                // hour and minutes are dropped.
                desc.setText(formatter.format(simpleDate.parse(getItem(position).getPubDate())));
            } catch (ParseException e) {
                // On a ParseException the stack trace is printed and desc is not set during this
                // call.
                e.printStackTrace();
            }
            return row;
        }// getView

    }// CustomListAdapter
}
