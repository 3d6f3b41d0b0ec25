/*
 * Base for sub-module list screens without the framed layout. onCreate resolves the title and
 * module id from the intent and accepts either a string "Param" or an int "ModuleID" extra.
 * onResume downloads the sub-module config into the parser unless the parser already holds
 * entries. onFeedRetrevied passes the data to setList, or shows a no-network or no-data dialog.
 * parseItemClick turns a tapped entry into an intent and sends media entries straight to an
 * external player. createErrorDialog offers a store search when a player is needed.
 */
package com.talredex.Straxis.SubModuleConfig.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.talredex.Straxis.ActivityPicker;
import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.SubModuleConfig.Parser.SubModuleParser;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The AbstractSubModule class is the skeleton for sub module lists. Subclasses
 * implement the actual displaying of the list. This class takes care of downloading the sub module config.
 */
public abstract class AbstractSubModule extends BaseActivity implements OnFeedRetreivedListener {

    private static final String TAG = "AbstractSubModule";

    /**
     * The most recent download. Each retry replaces it, so onDestroy cancels only the latest task.
     */
    private DownloadOrRetreiveTask downloadTask;
    
    /**
     * Keeps the parsed data across onResume calls, so a resume after a successful load skips the
     * download.
     */
    private SubModuleParser feedParser = new SubModuleParser();

    /**
     * Five resource ids for accessible rows: three identical row drawables followed by two black
     * colour ids.
     */
    protected int[] accessibleResources = { R.drawable.submodule_accessible_row, R.drawable.submodule_accessible_row, R.drawable.submodule_accessible_row, R.color.black, R.color.black };

    /**
     * This class never assigns it; it is left for subclasses to set.
     */
    protected ProgressBar progressBar;

    /**
     * Parsed from param in onCreate. It is part of the cache key "submodule_<id>" and is passed on
     * for InCode items.
     */
    protected int moduleID;

    protected String title;

    protected String param;

    protected boolean isAccessiblityEnabled = false;

    private static final int DIALOG_NO_NET = 0;
    private static final int DIALOG_NO_DATA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the app's Application to be ApplicationController; any other class
        // throws ClassCastException here.
        isAccessiblityEnabled = ((ApplicationController) getApplicationContext()).isAccessibilityEnabled();

        title = getIntent().getStringExtra("Title");
        param = getIntent().getStringExtra("Param");

        // Intent extras take priority. Subclass defaults fill in only what is missing.
        if (title == null) {
            title = getDefaultTitle();
        }
        if (param == null) {
            // Opened from the main screen: no "Param", the module id comes as the int "ModuleID".
            param = getIntent().hasExtra("ModuleID") ? String.valueOf(getIntent().getIntExtra("ModuleID", 0)) : getDefaultParam();
        }

        // If either value is still null, nothing can be loaded, so the screen fails at once with a
        // message.
        if (param == null || title == null) {
            throw new RuntimeException("Not Enough Parameters to initialize, Did you pass in ModuleID and Title?");
        }

        // For example, a ModuleID extra of 7 becomes param "7" and then moduleID 7. A non-numeric
        // Param throws NumberFormatException.
        moduleID = Integer.parseInt(param);
        
      
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        /****
         * ProgressBar for the main list
         * */
        
        if(progressBar != null)
        progressBar.setVisibility(View.VISIBLE);
        
     // Does the Module Config Info need to be downloaded.
        if (feedParser.getSubModuleData() == null || feedParser.getSubModuleData().getSubModules().size() == 0) {
            // Reached when nothing has been parsed yet or the last parse gave no entries. The
            // module id is sent as the "m" request parameter.
            BasicNameValuePair nameValuePair = new BasicNameValuePair("m", param);
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(nameValuePair);

            // The cache key is "submodule_" plus the id, for example submodule_7. This activity is
            // the listener, so onFeedRetrevied runs when the task reports back.
            downloadTask = new DownloadOrRetreiveTask(this, "submodule_" + moduleID, null, Utils.buildFeedUrl(getApplicationContext(), R.string.subModuleConfigFeed, nameValuePairs), feedParser, false,  AbstractSubModule.this);
            downloadTask.execute();
        } else {
            // Data is already present, so success is reported directly and the list is rebuilt
            // without a network request.
            onFeedRetrevied(HttpStatus.SC_OK);
        }
    
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the last task started, if there is one, when the screen goes away.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    protected boolean isPdf(String aUrl, boolean androidOverride) {
        return Utils.isUrlPdf(aUrl, androidOverride);
    }

    /**
     * MediaURL1P entries become ACTION_VIEW intents on the feed URL, and a media entry whose param
     * starts with neither "audio/" nor "video/" returns null. InCode entries go through
     * ActivityPicker with this moduleID, and every other feed type with the fixed value 9999.
     */
    protected Intent parseItemClick(SubModuleData.SubModule submodule) {
        Intent subModuleIntent = null;

        if (submodule.getFeedType().equalsIgnoreCase("MediaURL1P")) {
            Uri data;

            if (submodule.getParam().startsWith("audio/")) {
                // this is music type
                subModuleIntent = new Intent(Intent.ACTION_VIEW);
                data = Uri.parse(submodule.getFeedURL());
                subModuleIntent.setDataAndType(data, "audio/*");

            } else if (submodule.getParam().startsWith("video/")) {
                // this is video type
                subModuleIntent = new Intent(Intent.ACTION_VIEW);
                data = Uri.parse(submodule.getFeedURL());
                subModuleIntent.setDataAndType(data, "video/*");

            }
        } else if(submodule.getFeedType().equalsIgnoreCase("InCode")){
            subModuleIntent = ActivityPicker.pickActivity(this, submodule.getCodeSegmentID(), moduleID, submodule.getFeedURL(), submodule.getTitle(), submodule.getParam());
        }else{
            subModuleIntent = ActivityPicker.pickActivity(this, submodule.getCodeSegmentID(), 9999, submodule.getFeedURL(), submodule.getTitle(), submodule.getParam());
        }
        
        return subModuleIntent;
    }

    @Override
    public final void onFeedRetrevied(int statusCode) {

        // Any status other than 200 shows the no-network dialog. A 200 with zero entries hides the
        // progress bar and shows the no-data dialog.
        if (statusCode == HttpStatus.SC_OK) {
            if (feedParser.getSubModuleData().getSubModules().size() == 0 ) {
            	if(progressBar != null)
                  progressBar.setVisibility(View.GONE);
            	  showDialog(DIALOG_NO_DATA);
            } else {
                setList(feedParser.getSubModuleData());
                progressBar.setVisibility(View.GONE);
            }
        } else {
        	 showDialog(DIALOG_NO_NET);
        }

    }

    /**
     * Maps icon ids to drawables: 1 and 30 give news_row_thumb, 3 gives eventicon, 8 gives
     * twitter_logo_icon and 16 gives linkicon. Any other id, for example 5, gives linksicon.
     */
    protected int getDefaultIcon(int iconID) {
        int result = R.drawable.news_row_thumb;
        if (iconID == 1) {
            result = R.drawable.news_row_thumb;
        } else if (iconID == 3) {
            result = R.drawable.eventicon;
        } else if (iconID == 8) {
            result = R.drawable.twitter_logo_icon;
        } else if (iconID == 16) {
            result = R.drawable.linkicon;
        } else if (iconID == 30){
        	result = R.drawable.news_row_thumb;
        }
        else{
        	result = R.drawable.linksicon;
        }
        return result;
    }
    
    /**
     * The legacy showDialog mechanism calls this once per id and reuses the result. The message
     * texts come from string resources.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	 AlertDialog alertDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
        case DIALOG_NO_NET:
            
            builder.setMessage(getString(R.string.noNetworkErrorMessage)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    // Without a connection there is nothing to show, so Ok closes the screen.
                    finish();
                }
            });
            alertDialog = builder.create();
            return alertDialog;
        case DIALOG_NO_DATA:
        builder.setMessage(getString(R.string.noDataMessage)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
           
               // The retry repeats the onResume download with the same URL, cache key and parser.
               // The new task replaces downloadTask, so onDestroy cancels it.
               progressBar.setVisibility(View.VISIBLE);
               BasicNameValuePair nameValuePair = new BasicNameValuePair("m", param);
               ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
               nameValuePairs.add(nameValuePair);

               downloadTask = new DownloadOrRetreiveTask(AbstractSubModule.this, "submodule_" + moduleID, null, Utils.buildFeedUrl(getApplicationContext(), R.string.subModuleConfigFeed, nameValuePairs),
                       feedParser, false, AbstractSubModule.this);
               downloadTask.execute();
           
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        	
    		public void onClick(DialogInterface dialog, int id) {
    			// Cancel closes the screen instead of retrying.
    			finish();
    		}
    	});
        alertDialog = builder.create();
        return alertDialog;
        
    }
        // An unknown id returns null.
        return alertDialog;
}
	/**
	 * Chooses a dialog for a tapped entry: audio media get the audio player dialog, video media
	 * get the video player dialog, and everything else gets the no-network dialog.
	 */
	protected Dialog createErrorDialog(SubModuleData.SubModule subModule) {
		// if this is music type
		if (subModule.getFeedType().equalsIgnoreCase("MediaURL1P")) {
			if (subModule.getParam().startsWith("audio/")) {
				return createAudioPlayerDialog();
			}
			// if this is video type
			else if (subModule.getParam().startsWith("video/")) {
				return createVideoPlayerDialog();
			}
		}
		// Built directly through onCreateDialog rather than showDialog, so the dialog is new on
		// every call and not cached. Its Ok closes the screen.
		return onCreateDialog(DIALOG_NO_NET);
	}
	
	/**
	 * A cancelable dialog whose Goto Market button opens a store search for audio players, while
	 * Cancel just dismisses it.
	 */
	private AlertDialog createAudioPlayerDialog () {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Audio Player");
		builder.setMessage(getString(R.string.audio_problem_msg));
		builder.setCancelable(true);
		builder.setPositiveButton("Goto Market", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri marketUri = Uri.parse("market://search?q=mp3+player&c=apps");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				// startActivity throws ActivityNotFoundException when no installed app handles the
				// market scheme. The catch logs a warning, so the tap does nothing instead of
				// ending the app.
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "No app handles the market intent", e);
				}
			}
		}).setIcon(android.R.drawable.ic_media_play);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		return builder.create();
	}
	
	/**
	 * Same as the audio dialog, except that the store search looks for video players.
	 */
	private AlertDialog createVideoPlayerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Video Player");
		builder.setMessage(getString(R.string.video_problem_msg));
		builder.setCancelable(true);
		builder.setPositiveButton("Goto Market", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri marketUri = Uri.parse("market://search?q=video+player&c=apps");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				// The catch below covers devices with no app for the market scheme, so the button
				// just logs a warning.
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "No app handles the market intent", e);
				}
			}
		}).setIcon(android.R.drawable.ic_media_play);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		return builder.create();
	}

    protected abstract void setList(SubModuleData submoduleData);

    protected abstract String getDefaultTitle();

    protected abstract String getDefaultParam();
}
