/*
 * Builds the alumni landing screen: a grid of feature icons and a bar of social icons, both made
 * from the enabled sub-modules in the SubModuleData passed to setList. onCreate loads the
 * drawables into two maps keyed by code identifier so setList can look them up. setList sorts the
 * sub-modules by group, fills the social bar and the grid, then hides the progress bar. A tap on
 * either area finds the SubModule behind the view and starts the Intent that parseItemClick builds
 * for it.
 */
package com.talredex.Straxis.Alumni.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData.SubModule;
import com.talredex.Straxis.UI.CurvedList.CurvedListItem;
import com.talredex.Straxis.UI.GridViewAdapter;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlumniLanding extends AbstractFramedSubModule {
	
	/**
	 * Sub-modules whose group equals this value go into the icon grid.
	 */
	private static final String LIST_GROUP_ID = "list"; 
	/**
	 * Sub-modules whose group equals this value go into the social bar.
	 */
	private static final String SOCIAL_GROUP_ID = "social"; 
	
	private GridView gridView;
	
	private ArrayList<CurvedListItem> curvedListItems;
	
	/**
	 * Grid drawables keyed by a sub-module's code identifier; an identifier with no entry gives a
	 * null icon.
	 */
	protected HashMap<String, Drawable> icons = new HashMap<String, Drawable>();
	protected HashMap<String, Drawable> socialIcons = new HashMap<String, Drawable>();
	
	/**
	 * Links each grid item back to its SubModule so the click handler can resolve a position to
	 * data.
	 */
	private Map<CurvedListItem, SubModule> listMap = new HashMap<CurvedListItem, SubModule>();
	/**
	 * Filled once; a non-empty list stops the social bar from being rebuilt on a later setList
	 * call.
	 */
	private List<SubModule> socialItems = new ArrayList<SubModule>();
	private LinearLayout socialLayout;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        setContentPane(R.layout.alumni_alumnilanding_main);
        
		Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
        
		//Initialize objects
		gridView = (GridView) findViewById(R.id.iconsGrid);
		
		setGridIcons();
		
		setSocialIcons();
		
		// setupSocialElements adds views to this layout, so it must be assigned before setList
		// runs.
		socialLayout = (LinearLayout)findViewById(R.id.socialLayout);
    }

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
	}
	
	protected void setGridIcons() {
		icons.put("alumni_news", Utils.getImage(this.context, null, R.drawable.alumninews));
		icons.put("alumni_events", Utils.getImage(this.context, null, R.drawable.alumnievents));
		icons.put("subfeature_reunion", Utils.getImage(this.context, null, R.drawable.alumnireunion));
		icons.put("alumni_involved", Utils.getImage(context, null, R.drawable.alumniinvolved));
		icons.put("alumni_members", Utils.getImage(context, null, R.drawable.alumnimembers));
		icons.put("alumni_links", Utils.getImage(context, null, R.drawable.alumnilinks));
	}
	
	protected void setSocialIcons() {
		socialIcons.put("alumni_main_facebook", Utils.getImage(this.context, null, R.drawable.facebook));
		socialIcons.put("alumni_main_linkedin", Utils.getImage(this.context, null, R.drawable.linkedin));
		// Both "linked" and "linkedin" identifiers map to the same drawable.
		socialIcons.put("alumni_main_linked", Utils.getImage(this.context, null, R.drawable.linkedin));
		
		socialIcons.put("alumni_main_twitter", Utils.getImage(context, null, R.drawable.twitter));
		socialIcons.put("alumni_main_flickr", Utils.getImage(context, null, R.drawable.flickr));
		socialIcons.put("alumni_main_youtube", Utils.getImage(context, null, R.drawable.youtube));
	}

	@Override
	protected String getDefaultParam() {
		return "20";
	}

	@Override
	protected String getDefaultTitle() {
		return "Alumni";
	}
	
	@Override
	protected void setList(SubModuleData subModuleData) {
		setupSocialElements(subModuleData);
		setupListElements(subModuleData);
		// Hidden only after both areas are populated.
		progressBar.setVisibility(View.GONE);
	}
	
	private void setupListElements(SubModuleData subModuleData) {
		// The item list is rebuilt on each call, so grid positions always index the newest list.
		curvedListItems = new ArrayList<CurvedListItem>();
		CurvedListItem curvedListItem = new CurvedListItem();
		for(SubModule element : subModuleData.getSubModules()) {  
			// Only enabled list-group modules appear; their order in the data becomes the grid
			// order.
			if (element.getGroup().equals(LIST_GROUP_ID) && element.isEnabled()) {
				curvedListItem = new CurvedListItem();
				curvedListItem.setTitle(element.getTitle());
				curvedListItem.setIcon(icons.get(element.getCodeIdentifier()));
				curvedListItems.add(curvedListItem);
				listMap.put(curvedListItem, element);
			}
        }
		// The adapter gets curvedListItems in the same order the click handler indexes, keeping
		// positions aligned.
		GridViewAdapter listAdapter = new GridViewAdapter(this, R.layout.ui_gridview_item, getResources().getColor(R.color.alumniGridTextColor), curvedListItems);
		gridView.setAdapter(listAdapter);
		//Layout param magic to keep symmetry in the grid
		if (!curvedListItems.isEmpty() && curvedListItems.get(0).getIcon() != null)
			gridView.setColumnWidth(curvedListItems.get(0).getIcon().getIntrinsicWidth() + Utils.dipConverter(this, 10));
		gridView.setOnItemClickListener(gridClickListener);
    }

	private void setupSocialElements(SubModuleData subModuleData) {
		// Guards against adding a duplicate row of social views when setList is called again.
		if (socialItems.isEmpty()) {
			for(SubModule element : subModuleData.getSubModules()) {  
				if (element.getGroup().equals(SOCIAL_GROUP_ID) && element.isEnabled()) {
	    			socialItems.add(element);
				}
	        }
			
			// Each icon gets weight 1, so n icons share the bar width equally.
			for (int i = 0; i < socialItems.size(); i++) {
				ImageView socialImageView = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
				socialImageView.setLayoutParams(lp);
				socialImageView.setPadding(Utils.dipConverter(this, 15), Utils.dipConverter(this, 7), Utils.dipConverter(this, 15), 0);
				socialImageView.setImageDrawable(socialIcons.get(socialItems.get(i).getCodeIdentifier()));
				// The tag carries the SubModule so the single shared listener can tell which icon
				// was tapped.
				socialImageView.setTag(socialItems.get(i));
				socialImageView.setOnClickListener(socialElementClickListener);
				socialLayout.addView(Utils.wordOver(this, socialImageView, socialItems.get(i).getTitle()));
				
					// Adds separators only between icons: 3 items give icon, line, icon, line,
					// icon, which is 2 lines.
					if (i != socialItems.size() - 1) {
						LayoutInflater inflaterLines = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View viewLines = inflaterLines.inflate(R.layout.alumni_alumnilanding_verticallines, null);
						socialLayout.addView(viewLines);
					}
			}
		}
	}
    
    
    private OnItemClickListener gridClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Maps the tapped position through curvedListItems to the item and then through
			// listMap to its SubModule.
			SubModule myElement = listMap.get(curvedListItems.get(position));
			Intent myIntent = parseItemClick(myElement);
			startActivityForResult(myIntent, 0);
		}
	};
	
	private OnClickListener socialElementClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the SubModule stored as the view's tag in setupSocialElements.
			SubModule element = (SubModule)v.getTag();
			Intent intent = parseItemClick(element);		
			startActivityForResult(intent, 0);
		}
	};
}
