/*
 * Shows the emergency phone directory as a header row followed by one row per Contact, and opens
 * the dialer for a tapped contact. onResume calls retreiveFeed each time. That call reuses
 * contacts already held by the DirectoryFeedParser, or starts a gzip-mode download with mid=26
 * that reports back through onFeedRetrevied. A successful, non-empty result goes to setList, which
 * inflates every row from CustomAdapter up front and stacks them in a LinearLayout. Empty or
 * failed results show a dialog, and confirming the no-data dialog retries.
 */
package com.talredex.Straxis.Emergency.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.Directory.Model.Contact;
import com.talredex.Straxis.Directory.Parser.DirectoryFeedParser;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EmergencyDirectory extends BaseFrameActivity implements OnFeedRetreivedListener {

    private DownloadOrRetreiveTask downloadTask;
    private LinearLayout menuLayoutContainer;
    /**
     * Kept for the life of the activity, so contacts parsed once are reused on every later resume
     * without another download.
     */
    private DirectoryFeedParser feedParser = new DirectoryFeedParser();
    private LinearLayout listLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.emergency_emergencydirectory_main);
        setActivityTitle(R.string.emergencyheading);
        menuLayoutContainer = (LinearLayout) findViewById(R.id.top_layout_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the dialer, so the list is rebuilt each
        // time.
        retreiveFeed();
    }

    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        // Cached data skips the network: calling onFeedRetrevied with 200 takes the same path a
        // finished download would.
        if (feedParser.getData() != null && !feedParser.getData().isEmpty()) {
            onFeedRetrevied(HttpStatus.SC_OK);
        } else {
            BasicNameValuePair nameValuePair = new BasicNameValuePair("mid", "26");
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(nameValuePair);
            String strURL = Utils.buildFeedUrl(this, R.string.directoryFeed, nameValuePairs);
            // Hands feedParser to the task and registers this activity as the listener that
            // receives onFeedRetrevied.
            downloadTask = new DownloadOrRetreiveTask(this, "EmergencyDirectory", null, strURL,
                    feedParser, false, this);
            downloadTask.setGzipMode(true);
            downloadTask.execute();
        }
    }

    protected void setList() {
        // Removes the rows of an earlier call so a rebuild on resume does not stack a second list.
        menuLayoutContainer.removeAllViews();
        // 10 dp converted to pixels for the current screen and truncated to an int; at a density
        // of 2.0 it is 20 px.
        final int DIP_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());

        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listLayout.setPadding(DIP_10, DIP_10, DIP_10, 0);

        // The adapter is used only to build row views; no ListView is attached, so all rows exist
        // at once.
        final CustomAdapter custAdapter = new CustomAdapter(this, feedParser.getData());

        for (int i = 0; i < custAdapter.getCount(); i++) {
            View view = custAdapter.getView(i, null, null);
            // The row index is stored as the tag so the click handler can map back to a contact:
            // row i is contact i - 1, since row 0 is the header.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // the header row has no contact behind it, and a contact without a phone has nothing to dial
                    if (position == 0 || feedParser.getData().get(position - 1).getPhones().isEmpty()) {
                        return;
                    }
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call, and only the contact's first phone is used.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri
                            .parse("tel:"
                                    + feedParser.getData().get(position - 1).getPhones()
                                            .get(0).getNumber()));
                    startActivityForResult(intent, 0);

                }
            });
            listLayout.addView(view);
        }
        menuLayoutContainer.addView(listLayout);
        // The spinner shown by retreiveFeed is hidden only after every row is added.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        final boolean isFetchSuccess = (statusCode == HttpStatus.SC_OK);
        if (isFetchSuccess) {
            // A 200 with no contacts shows DIALOG_NO_DATA; any other status shows DIALOG_NO_NET.
            if (feedParser.getData().isEmpty()) {
                progressBar.setVisibility(View.GONE);
                showDialog(DIALOG_NO_DATA);
            } else {
                setList();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            showDialog(DIALOG_NO_NET);
        }
    }

    @Override
    protected void onNoDataDialogOKClicked() {
        // Retries the fetch; the no-data dialog only follows an empty list, so this starts a new
        // download.
        retreiveFeed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // downloadTask stays null when cached data was shown, so only a download that was actually
        // started is cancelled.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    @Override
    protected void onBackButtonPressed(View v) {
        finish();
    }

    @Override
    protected void onForwardButtonPressed(View v) {
    }

    /**
     * Builds the directory rows: position 0 is a fixed header and positions 1 to n are the n
     * contacts. With 3 contacts getCount is 4, and position 3 shows contacts.get(2).
     */
    private class CustomAdapter extends BaseAdapter {
        private Context context;
        private List<Contact> contacts;

        private CustomAdapter(Context context, List<Contact> contacts) {
            this.contacts = contacts;
            this.context = context;
        }

        @Override
        public int getCount() {
            // +1 for the header section
            return contacts.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the header, so position 0 must never be treated as a Contact.
            return position == 0 ? null : contacts.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Marks the header as not clickable in adapter terms; setList still attaches a
            // listener to it, which returns early for position 0.
            return position != TYPE_HEADER;
        }

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case TYPE_HEADER: {
                    // setList always passes null, so each call here inflates a fresh row; the tag
                    // set below records which layout a view holds.
                    if (convertView == null || (Integer) convertView.getTag() != TYPE_HEADER) {
                        LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(
                                R.layout.emergency_common_innerheader_row, null);
                    }

                    TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    tvTitle.setText("Important Numbers");
                    convertView.setTag(TYPE_HEADER);
                    break;
                }
                case TYPE_ITEM: {
                    if (convertView == null || (Integer) convertView.getTag() != TYPE_HEADER) {
                        LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.emergency_emergencydirectory_row,
                                null);
                    }
                    convertView.setTag(TYPE_ITEM);
                    // The last position, n with n contacts, takes the bottom-row background; every
                    // other contact row takes the middle-row one.
                    if (position == getCount() - 1) {
                        convertView.setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.emergency_inner_bottomrow));
                    } else {
                        convertView.setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.emergency_inner_middlerow));
                    }

                    TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    Contact contact = (Contact) getItem(position);
                    tvTitle.setText(contact.getFullName());

                    TextView tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
                    // The second line is the job title alone when there is no phone, "title -
                    // number" when both exist (such as "Guard - 123"), or the first number alone
                    // when the title is null or empty.
                    if (contact.getPhones().isEmpty()) {
                        tvNumber.setText(contact.getJobTitle());
                    } else if (contact.getJobTitle() != null && contact.getJobTitle().length() > 0) {
                        tvNumber.setText(contact.getJobTitle() + " - "
                                + contact.getPhones().get(0).getNumber());
                    } else {
                        tvNumber.setText(contact.getPhones().get(0).getNumber());
                    }
                    break;
                }
            }
            return convertView;
        }
    }

}
