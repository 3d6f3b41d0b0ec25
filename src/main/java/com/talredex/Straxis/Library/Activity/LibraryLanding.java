/*
 * Builds the library landing screen: a menu of rows from SubModuleData plus an optional search
 * bar. onCreate wires the search field and icon, then fills the icon map and the class map, both
 * keyed by code identifier. setList first reads the search and lookup flags from the sub modules,
 * then turns each enabled entry of group "list" into a CurvedListItem, linked back to its sub
 * module through listMap. A row click finds its sub module through the row's index tag and opens
 * either a mapped class or the intent from parseItemClick. A search needs at least three
 * characters after trimming and opens LibrarySearchResults.
 */
package com.talredex.Straxis.Library.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.UI.CurvedList.CurvedListAdapter;
import com.talredex.Straxis.UI.CurvedList.CurvedListItem;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LibraryLanding extends AbstractFramedSubModule  {

	protected LinearLayout listLayout;
	
	protected ArrayList<CurvedListItem> curvedListItems;

	/**
	 * Links each shown item back to its sub module; the click handler reaches the item through the
	 * row's index tag.
	 */
	protected Map<CurvedListItem, SubModuleData.SubModule> listMap = new HashMap<CurvedListItem, SubModuleData.SubModule>();

	private LinearLayout menuLayoutContainer;

	/**
	 * Set only in setupFeatureElements and passed to the search results screen as
	 * "isLookupEnabled".
	 */
	private boolean isLookUpEnabled = false;

	private EditText searchtext;

	private ImageView searchicon;

	private RelativeLayout searchBarLayout;

	/**
	 * Starts false and only setupFeatureElements sets it, to true; no code here sets it back to
	 * false.
	 */
	private boolean isSearchEnabled = false;

	/**
	 * Keyed by code identifier; "library_default" is the fallback for identifiers not listed.
	 */
	protected HashMap<String, Drawable> icons = new HashMap<String, Drawable>();
	
	/**
	 * Sub modules whose identifier is in this map open the mapped class directly; all others go
	 * through parseItemClick.
	 */
	private HashMap<String, Class> activities = new HashMap<String, Class>();

	/**
	 * For setting the background resources of  CurvedList 
	 */
	protected int resources[] = {
			R.drawable.toprow,
			R.drawable.middlerow,
			R.drawable.bottomrow,
			R.color.curvedlist_row_title_color,
			R.color.black
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.library_librarylanding_main);
		
		// Taken from the inflated pane; setList makes it visible only when a "library_search"
		// entry is enabled.
		searchBarLayout = (RelativeLayout)inflatedView.findViewById(R.id.searchbar);
		
		if(isAccessiblityEnabled){
			inflatedView.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
		}

		setActivityTitle(title);

		searchtext = (EditText) findViewById(R.id.searchtext);
		searchicon = (ImageView) findViewById(R.id.searchicon);

		// for keyboard show
		searchtext.setCursorVisible(true);
		// Makes the keyboard's action key report IME_ACTION_SEARCH, which the listener below turns
		// into a search.
		searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchtext.setInputType(InputType.TYPE_CLASS_TEXT);

		//listening to keyboard enter keypress for searching
		searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					return true;
				}

				// Returning false for other actions leaves them to the default handling.
				return false;
			}
		});

		//listening to keyboard search icon press for searching
		searchicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performSearch();
			}
		});
		// Keeps the keyboard closed when the screen opens, even though the search field is
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		menuLayoutContainer = (LinearLayout)findViewById(R.id.top_layout_container);
		
		// setupListElements and the row click handler read these two maps.
		setListIcons();
		setActivities();
	}

	protected void setListIcons() {
		icons.put("library_hours", Utils.getImage(context,null,R.drawable.hoursicon));
		icons.put("library_news", Utils.getImage(context,null,R.drawable.news_row_thumb));
		icons.put("library_events",	Utils.getImage(context,null,R.drawable.eventicon));
		icons.put("library_information", Utils.getImage(context,null,R.drawable.aboutlibrary));
		icons.put("library_staticpage_asklibrarian", Utils.getImage(context,null,R.drawable.asklibrary));
		icons.put("library_link_hours", Utils.getImage(context,null,R.drawable.hoursicon));
		icons.put("library_link_home", Utils.getImage(context,null,R.drawable.linksicon));
		icons.put("library_link_research",Utils.getImage(context,null,R.drawable.linksicon));
		icons.put("library_default",Utils.getImage(context,null,R.drawable.linksicon));
	}

	private void setActivities() {
		activities.put("library_hours", ((ApplicationController)getApplication()).getCustomClasses("library_hours", LibraryHours.class));
		// getCustomClasses is called twice with the same key: the inner call's result, given
		// LibraryContact.class as default, becomes the default of the outer call.
		activities.put("library_information", ((ApplicationController)getApplication()).getCustomClasses("library_information", ((ApplicationController)getApplication()).getCustomClasses("library_information", LibraryContact.class)));
	}

	protected void performSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first, whether the search goes ahead or the short-query toast is
		// shown.
		imm.hideSoftInputFromWindow(searchtext.getWindowToken(),0);

		// The three-character minimum is checked on the trimmed text, the query that is sent.
		if(searchtext.getText().toString().trim().length() >=3 ){
			// For example "  ab " trims to "ab", two characters, and gives the toast, while " abc"
			// trims to "abc" and starts the search.
			Intent myIntent = new Intent(LibraryLanding.this, LibrarySearchResults.class);
			myIntent.putExtra("query", searchtext.getText().toString().trim());
			myIntent.putExtra("isLookupEnabled", isLookUpEnabled);
			startActivity(myIntent);
		}else {
			Toast.makeText(LibraryLanding.this, "Please enter 3 or more characters to search", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the search field each time the screen returns.
		searchtext.setText("");
	}

	@Override
	protected void onBackButtonPressed(View v) {
		this.finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
	}

	@Override
	protected String getDefaultParam() {
		return "23";
	}

	@Override
	protected String getDefaultTitle() {
		return getString(R.string.libraryheading);
	}

	@Override
	protected void setList(SubModuleData subModuleData) {
		// Clears the earlier menu so repeated calls do not stack copies of the list.
		menuLayoutContainer.removeAllViews();
		// Converts 10 and 20 dp to pixels for the current density; at density 2.0 these give 20
		// and 40, with the cast dropping any fraction.
		int DIP_10 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics());
		int DIP_20 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics());

		listLayout = new LinearLayout(this);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listLayout.setPadding(DIP_10, DIP_20, DIP_10, 0);
		// The flags must be read before the search bar check below, which depends on
		// isSearchEnabled.
		setupFeatureElements(subModuleData);
		setupListElements(subModuleData);
		menuLayoutContainer.addView(listLayout);
		if(isSearchEnabled){
			searchBarLayout.setVisibility(View.VISIBLE);
		}
		progressBar.setVisibility(View.GONE);
	}
	
	private void setupFeatureElements(SubModuleData subModuleData) {
		for (SubModuleData.SubModule element : subModuleData.getSubModules()) {
			// Matching ignores case, and the flags are only ever set to true, so one enabled entry
			// is enough.
			if(element.getCodeIdentifier().equalsIgnoreCase("library_search")){
				if(element.isEnabled()){
					isSearchEnabled = true;
				}
			}else if(element.getCodeIdentifier().equalsIgnoreCase("library_lookup")){
				if(element.isEnabled()){
					isLookUpEnabled = true;
				}
			}
		}
	}

	private void setupListElements(SubModuleData subModuleData) {
		curvedListItems = new ArrayList<CurvedListItem>();
		for (final SubModuleData.SubModule element : subModuleData.getSubModules()) {
			// Null entries are skipped here and produce no row.
			if(element!= null){
				// An enabled entry with group "List" passes, since case is ignored; disabled
				// entries and other groups get no row.
				if(element.isEnabled() && element.getGroup().equalsIgnoreCase("list")) {
					CurvedListItem item = new CurvedListItem();
					item.setTitle(element.getTitle());
					// An identifier missing from the map, such as a new link type, gets the
					// "library_default" icon.
					if(icons.containsKey(element.getCodeIdentifier())){
						item.setIcon(icons.get(element.getCodeIdentifier()));
					}else{
						item.setIcon(icons.get("library_default"));
					}
					curvedListItems.add(item);
					listMap.put(item,element);
				}
			}
		}

		// The accessible resource set replaces the default backgrounds and colors when
		// accessibility is on.
		CurvedListAdapter listAdapter = new CurvedListAdapter(this, curvedListItems, isAccessiblityEnabled ? accessibleResources : resources);
		for (int i = 0; i < listAdapter.getCount(); ++i) {
			View view = listAdapter.getView(i, null, null);
			// The position i is stored as the tag and later used as the index into curvedListItems
			// to find the clicked item.
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tag to item, then item to sub module through listMap.
					SubModuleData.SubModule sModule = listMap.get(curvedListItems.get((Integer) v.getTag()));
					Intent intent;
					// A mapped class gets the feed URL as "Url"; otherwise the parseItemClick
					// intent gets "ModuleID" and "SearchEvents" set to true.
					if (activities.containsKey(sModule.getCodeIdentifier())) {
						intent = new Intent(LibraryLanding.this, activities.get(sModule.getCodeIdentifier()));
						intent.putExtra("Url", sModule.getFeedURL());
					} else {
						intent = parseItemClick(sModule);
						intent.putExtra("ModuleID", sModule.getCodeSegmentID());
						intent.putExtra("SearchEvents", true);
					}
					// Every row starts its screen with request code 0.
					startActivityForResult(intent, 0);
				}
			});
			listLayout.addView(view);
		}
	}
}
