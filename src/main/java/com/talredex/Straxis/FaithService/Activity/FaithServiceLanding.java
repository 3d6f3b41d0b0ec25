/*
 * Shows the faith service sub modules as an icon grid and opens the matching screen when one is
 * tapped. onCreate sets the layout and fills two maps keyed by sub module code identifier: icons
 * with drawables, and activites with the activity class for each identifier handled here. setList,
 * given SubModuleData, converts the pixel sizes, finds the grid and calls setupListElements, which
 * builds one grid item per enabled sub module and records each item with its module in listMap.
 * The click listener maps the tapped position back to its sub module and starts either the mapped
 * activity or the intent from parseItemClick.
 */
package com.talredex.Straxis.FaithService.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.UI.CurvedList.CurvedListItem;
import com.talredex.Straxis.UI.GridViewAdapter;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***********
 * 
 * @description: This displays the faith service modules as an icon grid
 *
 **********/

public class FaithServiceLanding extends AbstractFramedSubModule {
    
    private GridView                        gridView;

    /**
     * Links each grid item to the sub module it was built from; filled in setupListElements and
     * read by gridClickListener.
     */
    private Map<CurvedListItem,SubModuleData.SubModule>   listMap = new HashMap<CurvedListItem,SubModuleData.SubModule>();

    /**
     * 10 dp in pixels, set in setList and added to the first icon's width for the column width.
     */
    private int                             DIP_10;
    
    /**
     * Grid items in the order they were added, which is also the order the adapter is built from.
     */
    private ArrayList<CurvedListItem>       curvedListItems;
    
    protected int[]                         resources = { R.drawable.toprow, R.drawable.middlerow,
            R.drawable.bottomrow, R.color.admissionslist, R.color.black };

    /**
     * Drawables keyed by code identifier; an identifier with no entry gives its grid item a null
     * icon.
     */
    protected HashMap<String,Drawable>      icons     = new HashMap<String,Drawable>();

    /**
     * Seven identifiers get icons but only five get activities; a tapped module whose identifier
     * is not a key here gets its intent from parseItemClick instead.
     */
    private HashMap<String,Class>       activites = new HashMap<String,Class>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the page layout 
        setContentPane(R.layout.faithservice_faithservicelanding_main);

        // set the top bar across all layouts
        Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
        
        setListIcons();
        setActivities();

    }//oncreate
    
    protected void setListIcons() {
        
        icons.put("faith_service_prayers", Utils.getImage(context, null, R.drawable.faithprayersicon));
        icons.put("faith_service_saint", Utils.getImage(context, null, R.drawable.faithsainticon));
        icons.put("faith_service_daily_readings", Utils.getImage(context, null, R.drawable.faithreadingsicon));
        icons.put("faith_service_the_bible", Utils.getImage(context, null, R.drawable.faithbibleicon));
        icons.put("faith_service_mass_schedule", Utils.getImage(context, null, R.drawable.faithscheduleicon));
        icons.put("faith_service_contact_campus_ministries", Utils.getImage(context, null, R.drawable.faithcontacticon));
        icons.put("faith_service_resources", Utils.getImage(context, null, R.drawable.faithresourcesicon));

    }//setListIcons

    /*****************************************************
     * method: setActivities()
     * description: maps sub module identifiers to the activities
     * that handle them, allowing custom classes
     *
     *****************************************************/
    private void setActivities() {
        // getApplication() must return an ApplicationController, or this cast throws
        // ClassCastException.
        ApplicationController controller = (ApplicationController) getApplication();
        // Each entry asks the controller for the class under the identifier, passing the built-in
        // activity class as the second argument.
        activites.put("faith_service_prayers", controller.getCustomClasses("faith_service_prayers", FaithPrayer.class));
        activites.put("faith_service_saint", controller.getCustomClasses("faith_service_saint", FaithSaint.class));
        activites.put("faith_service_daily_readings", controller.getCustomClasses("faith_service_daily_readings", DailyReadings.class));
        activites.put("faith_service_the_bible", controller.getCustomClasses("faith_service_the_bible", FaithBible.class));
        activites.put("faith_service_mass_schedule", controller.getCustomClasses("faith_service_mass_schedule", FaithSchedule.class));
    }
    
    @Override
    protected String getDefaultParam() {
        return "35";
    }
    
    @Override
    protected String getDefaultTitle() {
        return getString(R.string.faithservice_heading);
    }

    @Override
    public void onBackButtonPressed(View v) {
        finish();
    }

    @Override
    protected void onForwardButtonPressed(View v) {
     // Intentionally empty.
    }
    
    @Override
    protected void setList(SubModuleData subModuleData) {
        
        // Get density for dp to px conversion
        DIP_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());

        int DIP_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        
        int DIP_2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        
        // get the grid view
        gridView = (GridView) findViewById(R.id.iconsGrid);
        
        // gridView has to be looked up first, since setupListElements sets its adapter, column
        // width and click listener.
        setupListElements(subModuleData);

        progressBar.setVisibility(View.GONE);

    }
    

    /*****************************************************
     * method: setupListElements(SubModuleData subModuleData)
     * description: add the enabled sub modules to the grid view.
     *
     *****************************************************/
    private void setupListElements(SubModuleData subModuleData) {

        // list array
        curvedListItems = new ArrayList<CurvedListItem>();
        CurvedListItem item = new CurvedListItem();

        // add the enabled sub modules
        for (SubModuleData.SubModule element : subModuleData.getSubModules()) {
            // Disabled sub modules get no item, so positions count only enabled ones, e.g. modules
            // enabled, disabled, enabled give positions 0 and 1.
            if (element.isEnabled()) {
                item = new CurvedListItem();
                item.setTitle(element.getTitle());
                item.setIcon(icons.get(element.getCodeIdentifier()));
                curvedListItems.add(item);
                // The item built for each enabled module is stored as the key for that module, so
                // the click listener can go from item back to module.
                listMap.put(item, element);
            }//if
        }
            
        // Set list items
        GridViewAdapter listAdapter = new GridViewAdapter(this, R.layout.ui_gridview_item,
                getResources().getColor(R.color.white), curvedListItems);
        gridView.setAdapter(listAdapter);
        if(!curvedListItems.isEmpty() && curvedListItems.get(0).getIcon() != null) {
            // The column width follows the first icon's width plus 10 dp, e.g. 96 + 20 = 116 px at
            // density 2.0; with no first icon the grid keeps its own width.
            gridView.setColumnWidth(curvedListItems.get(0).getIcon().getIntrinsicWidth() + DIP_10);
        }
        gridView.setOnItemClickListener(gridClickListener);
        //tag the grid elements with their positions
        for(int i =0; i < listAdapter.getCount(); i++ ){
            // getView is called with no convertView and no parent for each position, and the
            // returned view gets its position as a tag.
            View v = listAdapter.getView(i, null, null);
            v.setTag(i);
        }
    }
    
    private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            
            // position indexes curvedListItems, and the item found there is the key stored in
            // listMap beside its sub module.
            SubModuleData.SubModule subModule = listMap.get(curvedListItems.get(position));
            Intent intent = null;
            
            // if handling in mobile
            if (activites.containsKey(subModule.getCodeIdentifier())) {
                intent = new Intent(FaithServiceLanding.this, activites.get(subModule.getCodeIdentifier()));
            } else {// all else handled here
                intent = parseItemClick(subModule);
            }//else
            // Started for a result with request code 0, as the list screens do for their detail
            // screens.
            startActivityForResult(intent, 0);
        }//onItemClick
    };//gridClickListener
}//class
