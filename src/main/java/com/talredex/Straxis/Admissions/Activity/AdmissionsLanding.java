/*
 * Builds the admissions landing screen as a vertical list of rows, one for each enabled submodule.
 * onCreate sets the content pane and fills two maps keyed by code identifier: one holds row icons
 * and one holds activity classes. setList rebuilds the list from the submodule data it receives,
 * and setupListElements reads the icon map, so setListIcons must already have run. A row click
 * goes from the clicked view's tag to its list item, then through listMap to the submodule. It
 * then opens the mapped activity, or else the intent from parseItemClick.
 */
package com.talredex.Straxis.Admissions.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talredex.Straxis.Admissions.Counselor.Activity.FindCounselor;
import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Contact.Activity.ContactForm;
import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.UI.CurvedList.CurvedListAdapter;
import com.talredex.Straxis.UI.CurvedList.CurvedListItem;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class manages the admission landing screen with its list of sub-module links.
 * 
 *
 */
public class AdmissionsLanding extends AbstractFramedSubModule {
	
	private LinearLayout menuLayoutContainer;
	private LinearLayout listLayout;
	private ArrayList<CurvedListItem> curvedListItems;
	/**
	 * Links each row item back to the submodule it was built from, so a click handler can recover
	 * the submodule.
	 */
	private Map<CurvedListItem, SubModuleData.SubModule> listMap = new HashMap<CurvedListItem, SubModuleData.SubModule>();
	/**
	 * Passed to CurvedListAdapter in this order when accessibility is off; when it is on,
	 * accessibleResources is passed instead.
	 */
	protected int[] resources = new int[] {R.drawable.toprow, R.drawable.middlerow, R.drawable.bottomrow, R.color.admissionslist, 
			R.color.black};
	
	private Map<String, Drawable> icons = new HashMap<String, Drawable>();
	private Map<String, Class> activities = new HashMap<String, Class>();

	/**
     * Called when the activity is first created.
     * Initializes and sets the layout.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.admission_admissionslanding_main);
        
        if(isAccessiblityEnabled){
        	inflatedView.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
        }
        
        menuLayoutContainer = (LinearLayout)findViewById(R.id.top_layout_container);
        setListIcons();
        setActivities();
    }

    protected void setListIcons() {
        // Identifiers not found here fall back to the admissions_default icon in
        // setupListElements.
        icons.put("admissions_find", Utils.getImage(context,null,R.drawable.findicon));
        icons.put("admissions_events", Utils.getImage(context,null,R.drawable.eventicon));
        icons.put("admissions_news", Utils.getImage(context,null,R.drawable.news_row_thumb));
        icons.put("admissions_contact", Utils.getImage(context,null,R.drawable.contacticon));
        icons.put("admissions_link", Utils.getImage(context,null,R.drawable.linksicon));
        icons.put("admissions_list", Utils.getImage(context,null,R.drawable.linksicon));
        icons.put("admissions_default", Utils.getImage(context,null,R.drawable.linksicon));
    }
    
    private void setActivities() {
    	ApplicationController controller =  (ApplicationController)getApplication();
		// Only these two identifiers open an activity directly; every other row is resolved by
		// parseItemClick when clicked.
		activities.put("admissions_find", controller.getCustomClasses("admissions_find", FindCounselor.class));
		activities.put("admissions_contact", controller.getCustomClasses("admissions_contact", ContactForm.class));
	}

	@Override
	protected String getDefaultParam() { return "22"; }
	@Override
	protected String getDefaultTitle() { return getString(R.string.admissionsheading); }

	
	/**
	 * Set the list items dynamically.
	 * Remove/hide the progress bar.
     * @param subModuleData
     */
	@Override
	protected void setList(SubModuleData subModuleData) {
		// Clearing the container first lets setList run again without stacking a second list on
		// top of the first.
		menuLayoutContainer.removeAllViews();
		/* Get "DIP" equivalent to pixel scale for every screen density. */
    	final int DIP_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    	final int DIP_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		listLayout = new LinearLayout(this.context);
    	listLayout.setOrientation( LinearLayout.VERTICAL);
    	listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	listLayout.setPadding(DIP_10, DIP_20,DIP_10, 0);
		setupListElements(subModuleData);
		menuLayoutContainer.addView(listLayout);
		/**Hide progress bar */
		progressBar.setVisibility(View.GONE);
	} 
	
	/**
	 * Grab the data and craft a curved list dynamically. The list view is finally inflated and added to parent.
	 * @param subModuleData Data from server.
	 */
	private void setupListElements(SubModuleData subModuleData) {
		curvedListItems = new ArrayList<CurvedListItem>();
		// This first instance is replaced on every loop pass, so it is never added to the list.
		CurvedListItem curvedListItem = new CurvedListItem();
		for(SubModuleData.SubModule element : subModuleData.getSubModules()){
			
			// Disabled submodules get no row, so a row's index need not match the submodule's
			// index in getSubModules; listMap bridges that gap.
			if(element.isEnabled()){
				curvedListItem = new CurvedListItem();
				curvedListItem.setTitle(element.getTitle());
				if(icons.containsKey(element.getCodeIdentifier())){
					curvedListItem.setIcon(icons.get(element.getCodeIdentifier()));
				}
				else{
					curvedListItem.setIcon(icons.get("admissions_default"));
				}
				curvedListItems.add(curvedListItem);
				listMap.put(curvedListItem, element);
				}
		}
		CurvedListAdapter listAdapter = new CurvedListAdapter(this, curvedListItems, isAccessiblityEnabled?accessibleResources:resources);
		
		for(int i=0; i < listAdapter.getCount(); i++) {
			View view = listAdapter.getView(i, null, null);
			// The row's position is stored as an Integer so the shared listener can find the
			// matching item in curvedListItems.
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SubModuleData.SubModule item = listMap.get(curvedListItems.get((Integer)v.getTag()));
					Intent intent;
					if(activities.containsKey(item.getCodeIdentifier())){
						intent = new Intent(AdmissionsLanding.this, activities.get(item.getCodeIdentifier()));
						
					}
					else{
						// parseItemClick may return null, and the null check below then leaves the
						// click without effect.
						intent = parseItemClick(item);
					}
					// The result is requested with code 0 for every row that has a screen.
					if (intent != null) startActivityForResult(intent, 0);
				}
			});
			listLayout.addView(view);
		}
	}

	@Override protected void onForwardButtonPressed(View v) {}
	/**
	 * Back closes this screen, while the forward handler above does nothing.
	 */
	@Override protected void onBackButtonPressed(View v) {
		finish();
		
	}
}
