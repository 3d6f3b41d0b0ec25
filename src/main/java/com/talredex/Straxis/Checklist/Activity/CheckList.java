/*
 * Downloads the checklist feed and shows it as a list, keeping a per-checklist done flag ("0" or
 * "1") in the "ChecklistName" preferences file, keyed by checklist guid. onResume calls
 * retriveFeedData, which starts a download only while the parser holds no checklists. The download
 * reports back through onFeedRetrevied, which seeds missing flags and builds the list through
 * setList. Tapping a checklist opens CheckListDetails for a result. onActivityResult then writes
 * the returned all-ticked flag under that guid and redraws, and ChecklistAdapter reads the same
 * file to draw each row's radio icon.
 */
package com.talredex.Straxis.Checklist.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talredex.Straxis.Checklist.Adapters.ChecklistAdapter;
import com.talredex.Straxis.Checklist.Adapters.ChecklistDetailsAdapter;
import com.talredex.Straxis.Checklist.Parser.CheckListFeedParser;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

import org.apache.http.HttpStatus;

public class CheckList extends BaseFrameActivity implements OnFeedRetreivedListener {
	private static final String TAG = "CheckList";

    /**
     * Kept so onDestroy can cancel a download that is still running; each call that passes the
     * empty-data guard replaces it.
     */
    private DownloadOrRetreiveTask downloadTask;
    /**
     * One parser for the activity's lifetime; whether its getData() list is empty decides whether
     * a download is needed.
     */
    private CheckListFeedParser checklistParser = new CheckListFeedParser();

    private ListView listview;
    private ChecklistDetailsAdapter checkDetailsAdapter;
    private ChecklistAdapter adapter;

    private SharedPreferences checklistPreferences;

    /**
     * Scroll state saved when a checklist is tapped and reapplied at the end of setList.
     */
    protected Parcelable listState;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.checklist_checklist_main);

        listview = (ListView)findViewById(R.id.list);
        Utils.enableFocusToList(this, listview);
        // Maps each checklist guid to "0" or "1"; ChecklistAdapter opens the same file name to
        // draw the radio icons.
        checklistPreferences = getSharedPreferences("ChecklistName",Activity.MODE_PRIVATE);

        setActivityTitle(R.string.checklistheading);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, but the empty-data guard in retriveFeedData means a download only
        // happens until the feed has produced checklists.
        retriveFeedData();
    }

    @Override
    protected void  onDestroy() {
        super.onDestroy();

        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    public void retriveFeedData() {

        // Once checklists are parsed, this method does nothing, so returning from CheckListDetails
        // does not fetch the feed again.
        if (checklistParser.getData().size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            
            String moduleName = "CheckList";
            String feedName = null;
            
            // This activity is passed as the listener, so the result arrives in onFeedRetrevied;
            // the URL comes from the checklistFeed string resource.
            downloadTask = new DownloadOrRetreiveTask(this, moduleName, feedName, Utils.buildFeedUrl(this, R.string.checklistFeed), checklistParser, false, this);
            downloadTask.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // CheckListDetails returns result code 1
        if (resultCode == 1) {
            // CheckListDetails sets "pos" true only when every item of that checklist is ticked,
            // which is stored here as "1", otherwise "0".
            boolean isViewToChange = data.getBooleanExtra("pos",false);

            String guid = data.getStringExtra("checklistguid");
            SharedPreferences.Editor editor = checklistPreferences.edit();
            if(isViewToChange)
            {
                editor.putString(guid, "1");
            }
            else
            {
                {
                    editor.putString(guid, "0");
                }
            }
            // commit() writes synchronously, so the redraws below already read the new flag.
            editor.commit();
            // Only the adapter that setList created for the current mode is non-null, so each one
            // is checked before notifying.
            if(adapter != null)
            		adapter.notifyDataSetChanged();
            if(checkDetailsAdapter != null)
        			checkDetailsAdapter.notifyDataSetChanged();
            listview.invalidate();
        }
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        // A 200 response with no checklists shows DIALOG_NO_DATA, whose OK handler retries the download;
        // any other status shows DIALOG_NO_NET.
        if (statusCode == HttpStatus.SC_OK) {
            if (checklistParser.getData().size() == 0) {
                progressBar.setVisibility(View.GONE);
                showDialog(DIALOG_NO_DATA);
            } else {
                // Seeds flags before the list is drawn; a guid with no entry still reads as "0" in
                // ChecklistAdapter.
                setSharedPreferences();
                setList();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            showDialog(DIALOG_NO_NET);
        }
    }

    public void setList() {

        // The first checklist's items are shown directly when there is one checklist, or when the
        // first checklist has exactly one item. Their ticks go to the preferences file named "0",
        // with keys such as "0|itemId".
        if (checklistParser.getData().size() == 1 
        		|| checklistParser.getData().get(0).getCheckListItems().size() == 1) {
            checkDetailsAdapter = new ChecklistDetailsAdapter(this, R.layout.checklist_checklist_row, checklistParser.getData().get(0).getCheckListItems(), "0");
            listview.setAdapter(checkDetailsAdapter);
            listview.setVisibility(View.VISIBLE);
            listview.requestFocus();
            Utils.enableFocusToList(this, listview);
        } else {
                
                // Multi-checklist mode: one row per checklist, and only this branch installs the
                // click listener.
                adapter = new ChecklistAdapter(this,R.layout.checklist_checklist_row,checklistParser.getData());
                listview.setAdapter(adapter);
                listview.setVisibility(View.VISIBLE);
                listview.requestFocus();
                Utils.enableFocusToList(this, listview);

                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                        Intent checkListDetails = new Intent(CheckList.this, CheckListDetails.class);
                        checkListDetails.putExtra("checklistguid", checklistParser.getData().get(position).getCheckListGuid());
                        // The position is sent as "checklistid" and as the request code, but
                        // onActivityResult identifies the checklist by the returned guid.
                        checkListDetails.putExtra("checklistid", position);
                        // The cast requires getCheckListItems() to return an ArrayList;
                        // CheckListDetails reads it back under "items".
                        checkListDetails.putParcelableArrayListExtra("items", (ArrayList<? extends Parcelable>)checklistParser.getData().get(position).getCheckListItems());
                        Log.i(TAG, "onItemClicked() - view=" + position);
                        startActivityForResult(checkListDetails, position);

                        // Captured after the details screen is started, so setList can restore the
                        // scroll position on a later rebuild.
                        listState = listview.onSaveInstanceState();
                    }
                });
                
            }

        progressBar.setVisibility(View.INVISIBLE);

        if (listState != null) {
            listview.onRestoreInstanceState(listState);
        }
    }

    /**
     * Gives new checklists a "0" flag and never overwrites existing entries. An empty file gets
     * every guid. Otherwise, with 2 stored entries and 5 checklists, only the guids at indices 2,
     * 3 and 4 are added, on the assumption that the stored entries belong to the first prefsize
     * checklists. Nothing is written when prefsize is at least the checklist count.
     */
    private void setSharedPreferences() {
        if (checklistParser != null) {
            int noOfCheckLists = checklistParser.getData().size();
            int prefsize = checklistPreferences.getAll().size();

            if (prefsize == 0) {
            	SharedPreferences.Editor editor = checklistPreferences.edit();
                for (int count = 0; count < noOfCheckLists; count++) {
                    editor = checklistPreferences.edit();
                    editor.putString(checklistParser.getData().get(count).getCheckListGuid(), "0");
                    editor.commit();
                }
                editor.commit();
            } else if (prefsize < noOfCheckLists) {
                for (int i = prefsize; i < noOfCheckLists; i++) {
                    SharedPreferences.Editor editor = checklistPreferences.edit();
                    editor.putString(checklistParser.getData().get(i).getCheckListGuid(), "0");
                    editor.commit();
                }
            }
        }
    }

	@Override
	protected void onNoDataDialogOKClicked() {
		// The parser is still empty after a no-data response, so this starts a fresh download.
		retriveFeedData();
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {}
	
}
