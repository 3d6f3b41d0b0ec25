package com.talredex.Straxis.Common.Activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

/**
 * Contains the code to retrieve the data from server Extends BaseFrameActivity
 */
public abstract class BaseRetrieveListActivity extends BaseFrameActivity
        implements
            OnFeedRetreivedListener {

    /**
     * Common Objects
     */

    protected ListView listView;

    protected DownloadOrRetreiveTask downloadTask;

    private Parcelable listState;

    private Bundle savedInstanceState;

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the contents pane for the page
        setContentPane(R.layout.common_baseretreivelistactivity_main);

        // Apply the halftone concept
        Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
        Utils.setTopBarStyle(this, R.id.farleftHalftone, R.id.farleftShine);
        Utils.setTopBarStyle(this, R.id.leftHalftone, R.id.leftShine);
        Utils.setTopBarStyle(this, R.id.rightHalftone, R.id.rightShine);
        Utils.setTopBarStyle(this, R.id.farrightHalftone, R.id.farrightShine);

        // Set list view properties
        listView = (ListView) findViewById(R.id.list);

        listView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int index, long i) {
                // The scroll position is saved before the subclass handles the click, so returning
                // can restore it.
                listState = listView.onSaveInstanceState();
                onListItemClick(listView, v, index, i);
            }

        });

        Utils.enableFocusToList(this, listView);
    }

    /**
     * Used to set the title of top bar
     * 
     * @param title
     */
    public void setText(final int title) {

        titleTextView.setText(title);
        setTitle(title);
    }

    public void setText(String title) {
        titleTextView.setText(title);
        setTitle(title);
    }

    /**
     * Destroys the key elements
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a running download so it does not report to a destroyed activity.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    /**
     * method to save list instance state
     * 
     * @see Activity#onSaveInstanceState(Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
        if (listView != null) {
            Parcelable listState = listView.onSaveInstanceState();
            state.putParcelable("listViewState", listState);
        }
    }

    /**
     * method saves posistion
     * 
     * @see Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Keeps the position in memory for setListPositon when the screen resumes.
        if (listView != null)
            listState = listView.onSaveInstanceState();
    }

    /**
     * method sets posistion
     */
    protected void setListPositon() {
        // Does nothing until a state has been saved.
        if (listView != null && listState != null)
            listView.onRestoreInstanceState(listState);

    }

    /**
     * Method to restore list view state
     * 
     * @see Activity#onRestoreInstanceState(Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // May be null if no list existed when the state was saved.
        listState = state.getParcelable("listViewState");
    }

    /**
     * ABSTRACT METHODS TO BE IMPLEMENTED IN SUB CLASSES
     */

    /**
     * Used to populate a list of items
     */
    protected abstract void setList();

    protected abstract void retreiveFeed();

    protected abstract void onListItemClick(ListView listViewParam, View v,
            int positionParam, long idParam);

    /**
     * Handles back button press events
     */
    protected abstract void onBackButtonPressed(View v);

    /**
     * Handles forward button press events
     */
    protected abstract void onForwardButtonPressed(View v);

    /**
     * Executed when ok button is clicked on no data dialog.
     */
    protected void onNoDataDialogOKClicked() {
        // OK on the no-data dialog retries the download.
        retreiveFeed();
    }

}
