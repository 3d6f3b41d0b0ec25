/*
 * Supplies the content area of a top-nav screen as a single ListView and leaves item handling to
 * onListItemClick in subclasses. Each click stores the list's scroll state first, and
 * setListPositon puts it back once the subclass has rebound the list.
 */
package com.talredex.Straxis.SubModuleConfig.Activity;

import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.Utils.Utils;

public abstract class TopNavList extends TopNavActivity {
	protected ListView listView;
	protected Parcelable listState;
	
	@Override
	protected void addViewToContainer(RelativeLayout container) {
		
		listView = new ListView(this);
		// With the scrolling cache off and a transparent cache color hint, the list background
		// stays see-through while scrolling.
		listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setFooterDividersEnabled(false);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	listState = listView.onSaveInstanceState();
            	onListItemClick(listView, view, position, id);
            }
         });

        Utils.enableFocusToList(this, listView);
		container.addView(listView);
	}
	
	protected void setListPositon() {
		if(listView != null && listState != null){
			listView.onRestoreInstanceState(listState);
		}
	}
	
	@Override
	protected SubModuleData.SubModule getActiveSubModule() {
		// Returns the submodule whose code identifier equals the subclass's current one, or null
		// if none matches. It reads subModuleItems directly, so it relies on that list being
		// non-null, which onCreate checks before calling it.
		for(final SubModuleData.SubModule subModuleData : subModuleItems){
			if(subModuleData.getCodeIdentifier().equals(getCurrentCodeSegmentIdentifier())){
				return subModuleData;
			}
		}
		return null;
	}
	
	protected abstract void onListItemClick(ListView l, View v, int position, long id);
}
