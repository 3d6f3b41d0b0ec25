/*
 * Base activity for screens with a horizontal top navigation bar built from the submodule list
 * passed in the "topNavModules" Intent extra. onCreate makes one tab column per enabled submodule,
 * styles the one equal to getActiveSubModule as active, and routes taps to onTopNavClicked. The
 * bar is hidden unless at least two submodules are enabled. Subclasses then fill the content area
 * through addViewToContainer and supply the feed loading, list binding and styling hooks. A
 * pending download task is cancelled when the activity is destroyed.
 */
package com.talredex.Straxis.SubModuleConfig.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

public abstract class TopNavActivity extends BaseFrameActivity implements OnFeedRetreivedListener {
	
	protected static final int DIALOG_NO_DATA = 0;
	protected static final int DIALOG_NO_NET = 1;
    
	protected ArrayList<SubModuleData.SubModule> subModuleItems = null;
	
	protected DownloadOrRetreiveTask downloadTask;
	
	private RelativeLayout container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentPane(R.layout.submoduleconfig_topnav_main);
	      
	    // May be null when the extra is absent; both the count and the loop below treat null as
	    // having no submodules.
	    subModuleItems = getIntent().getParcelableArrayListExtra("topNavModules");
	    
	    HorizontalScrollView topNav = (HorizontalScrollView)findViewById(R.id.topNav);
    	LinearLayout topNavLayout = (LinearLayout) findViewById(R.id.topNavLayout);
    	
    	// The top navigation is only shown when there is more than one enabled submodule
    	final int activeCount = getActiveSubModuleCount();
	    if(subModuleItems != null && activeCount > 1){
	    	// count advances only for enabled submodules, so the position given to the styling
	    	// methods is the index among visible columns. For example, with enabled A, disabled B
	    	// and enabled C, C is styled at position 1 with activeCount 2.
	    	int count = 0;
	    	for(final SubModuleData.SubModule subModule : subModuleItems){
	    		
	    		if(subModule.isEnabled()) {
	    			final LayoutInflater inflater = getLayoutInflater();
					final View column = inflater.inflate(R.layout.submoduleconfig_topnav_row, null);
					
		    		if(subModule.equals(getActiveSubModule())){
		    			styleActiveColumn(column, count, activeCount);
		    		} else {
		    			styleInActiveColumn(column, count, activeCount);
		    		}
		    		
		    		TextView title = (TextView)column.findViewById(R.id.title);
		    		title.setText(subModule.getTitle());
		    		title.setClickable(true);
		    		
		    		topNavLayout.addView(column);
		    		
		    		// Both the column and its title carry the submodule as their tag. Whichever
		    		// view receives the tap, the shared listener can read the submodule back from
		    		// it.
		    		column.setTag(subModule);
		    		title.setTag(subModule);
		    		
		    		title.setOnClickListener(viewClickListener);
		    		column.setOnClickListener(viewClickListener);
		    		count++;
	    		}
	    	}
	    } else {
	    	topNav.setVisibility(View.GONE);
	    }
	    
	    Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
	    Utils.setTopBarStyle(this, R.id.farleftHalftone, R.id.farleftShine);
	    Utils.setTopBarStyle(this, R.id.leftHalftone, R.id.leftShine);
	    Utils.setTopBarStyle(this, R.id.rightHalftone, R.id.rightShine);
	    Utils.setTopBarStyle(this, R.id.farrightHalftone, R.id.farrightShine);

	    // Subclass content is added only after setContentPane has inflated the layout that holds
	    // the container.
	    container = (RelativeLayout) findViewById(R.id.container);
	    
	    addViewToContainer(container);
	  
	}
	
	private int getActiveSubModuleCount() {
		int count = 0;
		
		if(subModuleItems != null){
	    	for(final SubModuleData.SubModule subModule : subModuleItems){
	    		if(subModule.isEnabled()) {
	    			count++;
	    		}
	    	}
	    }
		// Returns 0 when no list was passed.
		return count;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(downloadTask != null){
			// Passing true lets a running task's thread be interrupted rather than left to finish.
			downloadTask.cancel(true);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id) {
		// Here Ok retries by calling retreiveFeed again and Cancel closes the screen; on the
		// no-network dialog, Ok just closes it.
		case DIALOG_NO_DATA:
			builder.setMessage(getString(R.string.noDataMessage))
				   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton) {
	                	  retreiveFeed();
	                   }
	               })
	               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            	   public void onClick(DialogInterface dialog, int id) {
	                	   finish();
	                   }
	               });
			dialog = builder.create();
			break;
		case DIALOG_NO_NET:
			builder.setMessage(getString(R.string.noNetworkErrorMessage))
	        	   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int whichButton) {
	                	   finish();
	                   }
	               });
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	/**
	 * Created as a field initializer, so it already exists when onCreate attaches it to each
	 * column.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		 
        public void onClick(View v) {
			onTopNavClicked(v, (SubModuleData.SubModule) v.getTag());
		}
	};
	
	protected abstract SubModuleData.SubModule getActiveSubModule();
	
	@Override
	protected abstract void onBackButtonPressed(View v);

	@Override
	protected abstract void onForwardButtonPressed(View v);
	
	protected abstract String getCurrentCodeSegmentIdentifier();
	protected abstract void addViewToContainer(RelativeLayout container);
	protected abstract void onTopNavClicked(View v, SubModuleData.SubModule subModuleData);
	protected abstract void retreiveFeed();
	protected abstract void setList();
	protected abstract void styleActiveColumn(View v, int position, int activeCount);
	protected abstract void styleInActiveColumn(View v, int position, int activeCount);

}
