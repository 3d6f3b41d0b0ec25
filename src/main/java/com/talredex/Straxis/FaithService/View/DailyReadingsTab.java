/*
 * Shows the day's readings as a list of titles with plain-text previews and opens a details screen
 * for the tapped one. On every resume, retreiveFeed reuses the readings already held or starts a
 * DownloadOrRetreiveTask, whose result arrives in onGsonReceived. That callback either builds the
 * list with ReadingsAdapter or shows a no-data or no-network dialog, and pressing OK on the
 * no-data dialog runs retreiveFeed again.
 */
package com.talredex.Straxis.FaithService.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseTabContentView;
import com.talredex.Straxis.FaithService.Activity.DailyReadingsDetails;
import com.talredex.Straxis.FaithService.Model.Reading;
import com.talredex.Straxis.FaithService.Model.Readings;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.List;

import org.apache.http.HttpStatus;

public class DailyReadingsTab extends BaseTabContentView implements OnGsonRetreivedListener {

    private ListView listView;
    private ProgressBar progressBar;
    private DownloadOrRetreiveTask task;
    private Readings readings;
    private Context context;

    public DailyReadingsTab(Context context) {
        // This stored context is used for the download, the adapter and starting the details
        // screen, while onCreate inflates with the context it is given.
        this.context = context;
    }

    @Override
    public void onCreate(Context context, Bundle saveInstance) {
        super.onCreate(context, saveInstance);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.common_listview_main, null);
        listView = (ListView) inflatedView.findViewById(R.id.listView);
        progressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        setContentView(inflatedView);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back from the details screen shows the held readings
        // again without a new download.
        retreiveFeed();
    }

    private void retreiveFeed() {
        listView.setVisibility(ListView.GONE);
        progressBar.setVisibility(ProgressBar.VISIBLE);

        // Cached non-empty readings go through onGsonReceived with status 200, so they reuse the
        // same display path as a download.
        if (readings != null && !readings.getReadings().isEmpty()) {
            onGsonReceived(readings, HttpStatus.SC_OK);
        } else {
            // The current readings, which may be null or empty, are passed along with this tab as
            // the listener that receives the result.
            task = new DownloadOrRetreiveTask(context, "readings", null, "readings",
                    Utils.buildFeedUrl(context, R.string.faithreadings), readings,
                    Readings.class, false, this);
            task.execute();
        }
    }

    @Override
    public void onGsonReceived(Object modelData, int statusCode) {
        // Any status other than 200 is treated as a failed download, while 200 with null or empty
        // readings means there is no data.
        if (statusCode == HttpStatus.SC_OK) {
            readings = (Readings) modelData;
            if (readings != null && !readings.getReadings().isEmpty()) {
                setListView();
            } else {
                // no items dialog
                showDialog(DIALOG_NO_DATA);
            }
        } else {
            // feed download failed dialog
            showDialog(DIALOG_NO_NET);
        }
    }

    private void setListView() {
        listView.setAdapter(new ReadingsAdapter(context,
                R.layout.faithservice_saint_row, readings.getReadings()));
        progressBar.setVisibility(ProgressBar.GONE);
        listView.setVisibility(ListView.VISIBLE);

        // No header rows are added, so the clicked pos indexes straight into the readings list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent readingsIntent = new Intent(context, DailyReadingsDetails.class);
                // The Reading is cast to Parcelable so it can travel in the intent under the key
                // "reading". The context must be an Activity for the cast on the next line.
                readingsIntent.putExtra("reading", (Parcelable) readings.getReadings().get(pos));
                ((Activity) context).startActivityForResult(readingsIntent, 0);
            }
        });
    }

    @Override
    protected void onNoDataDialogOKClicked() {
        // Retries the load; with nothing held this starts a new download.
        retreiveFeed();
    }

    private class ReadingsAdapter extends ArrayAdapter<Reading> {
        int resourceID;

        public ReadingsAdapter(Context context, int resourceId,
                               List<Reading> objects) {
            super(context, resourceId, objects);
            resourceID = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext()
                        .getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(resourceID, null);
            }
            if (position == getCount() - 1) {
                // Bottom padding of 40 scaled by the stored density, for example 40 × 1.5 = 60 px.
                // Other rows are reset to 0 because views are recycled.
                int lastViewPadding = (int) (40 * ApplicationController.density);
                view.setPadding(0, 0, 0, lastViewPadding);
            } else {
                view.setPadding(0, 0, 0, 0);
            }

            final TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(getItem(position).getTitle());

            final TextView desc = (TextView) view.findViewById(R.id.desc);
            // The reading's text is HTML (its details page shows it in a web view): the row shows it as text.
            desc.setText(android.text.Html.fromHtml(getItem(position).getPrayerText()).toString().trim());
            return view;

        }
    }
}
