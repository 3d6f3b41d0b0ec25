/*
 * Shows the buildings of one campus, taken from a MapFeed passed in the starting intent, as a list
 * grouped under letter headers that narrows as the user types, and opens the campus map on the
 * building picked. onCreate builds the layout and reads the intent extras, then setList picks the
 * current campus, orders its buildings, records where header rows go in insertionPoints and
 * installs a CustomListAdapter. The adapter interleaves header and building rows from that
 * position-to-letter map, and its filter rebuilds both the list and the map, then swaps them in.
 * Returning from the location chooser reruns setList for the new campus.
 */
package com.talredex.Straxis.XCampusMap.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XCampusMap.Model.Building;
import com.talredex.Straxis.XCampusMap.Model.Campus;
import com.talredex.Straxis.XCampusMap.Model.MapFeed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class CampusMapSearch extends BaseActivity
{
	/**
	 * Keys are positions in the combined list (headers plus buildings) that hold a header row, and
	 * values are that header's letter. The adapter reads this same map until a filter publishes a
	 * new one.
	 */
	private LinkedHashMap<Integer, Character> insertionPoints = new LinkedHashMap<Integer, Character>();
	private ListView list;
	private EditText searchText;
	private CustomListAdapter adapter;
	private BottomBar bb;

	private static final String TAG = "CampusMapSearch"; 
	/**
	 * Request code for the location chooser, matched again in onActivityResult.
	 */
	private static final int LOCATION_CHOOSER = 333;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		RelativeLayout bg = new RelativeLayout(this);
		LayoutInflater li = LayoutInflater.from(this);
		View contentView = li.inflate(R.layout.xcampusmap_campusmapsearch_main, null);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
	                LayoutParams.FILL_PARENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Shift the content up to leave room for the botton bar
		layout.bottomMargin = (int) (40.0f * ApplicationController.density);
		bg.addView(contentView, layout);
		
		// Add BottomBar
		bb = new BottomBar(this);
		RelativeLayout.LayoutParams bb_layout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
	                LayoutParams.WRAP_CONTENT);
		bb_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bg.addView(bb, bb_layout);
		
		list = (ListView)contentView.findViewById(R.id.list);
		list.setTextFilterEnabled(true);
		
		searchText = (EditText)contentView.findViewById(R.id.searchText);
		searchText.addTextChangedListener(searchTextWatcher);
		searchText.setCursorVisible(true);
		searchText.setInputType(InputType.TYPE_CLASS_TEXT); 
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		// Hide keyboard when activity is started
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(bg);
		
		// Apply the top bar styles
		Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
		Utils.setTopBarStyle(this, R.id.farleftHalftone, R.id.farleftShine);
		Utils.setTopBarStyle(this, R.id.leftHalftone, R.id.leftShine);
		Utils.setTopBarStyle(this, R.id.rightHalftone, R.id.rightShine);
		Utils.setTopBarStyle(this, R.id.farrightHalftone, R.id.farrightShine);
		
		// Prepare progress bar
		progressBar = (ProgressBar)this.findViewById(R.id.Progress);
		
		TextView tv = (TextView)this.findViewById(R.id.Title);
		tv.setText(R.string.campusmap);
		this.setTitle(R.string.campusmap);
		
		ImageView imgBack = (ImageView)this.findViewById(R.id.leftarrow);
		imgBack.setOnClickListener(new OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
    			setResult(RESULT_OK);
    			finish();
            }
		});
		
		tvLocation = (TextView)this.findViewById(R.id.rightarrowText);
		imgForwardArrow = (ImageButton)this.findViewById(R.id.rightarrow);
		
		// The campus arrow stays hidden unless setList finds more than one campus.
		tvLocation.setVisibility(View.GONE);
		imgForwardArrow.setVisibility(View.INVISIBLE);

		tvLocation.setOnClickListener(locationClickListener);
   		imgForwardArrow.setOnClickListener(locationClickListener);
		
	    mapTypeTab = (RelativeLayout) this.findViewById(R.id.tab_layout4);
	    showMapTab = (RelativeLayout) this.findViewById(R.id.tab_layout3);

	    mapTypeTab.setBackgroundResource(R.drawable.green);
	    showMapTab.setBackgroundResource(R.drawable.green);

	    mapTypeTab.setOnClickListener(mapTypeClickListener);
	    showMapTab.setOnClickListener(showMapTabClickListener);
	    
	    searchTab = (RelativeLayout) this.findViewById(R.id.tab_layout2);

		// The search tab is shown as selected
	    searchTab.setBackgroundResource(R.drawable.darkgreen);
	    
	    // For the GPS button in the bottom bar
		imgGPS = (ImageView) this.findViewById(R.id.gps);
		gpsTab = (RelativeLayout) this.findViewById(R.id.tab_layout1);
				
	    gpsTab.setBackgroundResource(R.drawable.green);

		imgGPS.setOnClickListener(curLocationClickListener);
		gpsTab.setOnClickListener(curLocationClickListener);
		imgGPS.requestFocus();

		// campusID may be null or empty, in which case setList falls back to the campus flagged as
		// default; mapFeed is dereferenced by setList and must be present.
		campusID = this.getIntent().getStringExtra("campusID");
		mapFeed = (MapFeed)this.getIntent().getParcelableExtra("mapFeed");
		urlMapFeed = this.getIntent().getStringExtra("Url");
		
		// Runs last because setList uses progressBar, tvLocation and list, which are all assigned
		// above.
		setList(campusID);
	}
	
	/**
	 * Picks currentCampus, orders its buildings, fills insertionPoints and builds a fresh adapter
	 * over them, so it can be called again when the campus changes.
	 */
	private void setList(String campusID)
	{
		ArrayList<Campus> arraycam = mapFeed.getBuildings().getCampus();
		// Show location arrow only for campuses if there's more than one
		if(arraycam.size() > 1)
		{
			tvLocation.setVisibility(View.VISIBLE);
			imgForwardArrow.setVisibility(View.VISIBLE);
		}
		// The first match wins: by id when campusID is non-empty, otherwise the first campus
		// marked as default. If nothing matches, currentCampus keeps whatever value it already
		// had.
		for (final Campus c : mapFeed.getBuildings().getCampus())
		{	
			if (campusID != null && campusID.length() != 0)
			{
				if (c.getId().equals(campusID))
				{
					currentCampus = c;
					break;
				}
			}
			else if (c.isDefault())
			{
				currentCampus = c;
				break;
			}
		}
	
		ArrayList<Building> buildings = currentCampus.getBuildings();
		// Cleared first because findSectionCount only adds entries, and a rerun from
		// onActivityResult would otherwise mix old and new headers.
		insertionPoints.clear();
		
		// The order matters: header positions are computed from the final order, so the sort and
		// the move of digit names must come first.
		Collections.sort(buildings);
		sortNumbersDown(buildings);
        int sectionCount = findSectionCount(buildings, insertionPoints);
		Log.d(TAG, "SectionCount " + sectionCount + " " + buildings.size() + " " + this.getCallingPackage());
		
		// The adapter holds the same list and map objects, not copies, until a filter replaces
		// them.
		adapter = new CustomListAdapter(buildings, insertionPoints);
		if (list != null)
		{
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
            			// position counts header rows as well, so the building is looked up
            			// through adapter.getItem, which skips headers. Header rows report
            			// isEnabled false, so clicks are meant for building rows.
            			Intent intent = new Intent(CampusMapSearch.this, CampusMap.class);
            			intent.putExtra("MapMode", 1);
            			intent.putExtra("CampusID", currentCampus.getId());
            			intent.putExtra("BuidingID", ((Building)(adapter.getItem(position))).getId());
            			intent.putExtra("dontShowPinFirstTime", false);
            			intent.putExtra("Url", urlMapFeed);
                		startActivity(intent);
            			finish();
                    }
                });
		}
		
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	// Move buildings whose names start with a digit to the end of the list
	private void sortNumbersDown(ArrayList<Building> buildings)
	{
		// removeAll followed by addAll keeps each group in its current relative order. For
		// example, 1A, 2B, Arts, Zoo becomes Arts, Zoo, 1A, 2B.
		ArrayList<Building> movenumdown = new ArrayList<Building>();

		for (Building b : buildings)
		{
			if (b.getName().toUpperCase().charAt(0) >= '0' && b.getName().toUpperCase().charAt(0) <= '9')
				movenumdown.add(b);
		}

		buildings.removeAll(movenumdown);
		buildings.addAll(movenumdown);
	}
        
	/**
	 * Adds a header wherever a building's upper-cased first character differs from the previous
	 * one. The two branches below do the same thing, so together they mean "not equal". Each key
	 * is the building's index plus the headers already placed, which is where the header sits in
	 * the combined list. Example: Arts, Art2, Bio, 1A gives headers A at 0, B at 3 and 1 at 5. The
	 * return value is the number of headers added.
	 */
	private int findSectionCount(ArrayList<Building> buildings, LinkedHashMap<Integer, Character> insertionPoints)
	{
		int sectioncount = 0;
		int count2 = 0;
		// '@' sorts just below 'A', so the first building always starts a header unless its name
		// begins with '@'.
		char nextchar = '@';
		
        for (Building b : buildings)
        {
    		if( b.getName().toUpperCase().charAt(0) > nextchar)
    		{
    			insertionPoints.put(count2 + sectioncount, b.getName().toUpperCase().charAt(0));
    			sectioncount++;
    			nextchar = b.getName().toUpperCase().charAt(0);
    		}
    		else if( b.getName().toUpperCase().charAt(0) < nextchar)
    		{
    			insertionPoints.put(count2 + sectioncount, b.getName().toUpperCase().charAt(0));
    			sectioncount++;
    			nextchar = b.getName().toUpperCase().charAt(0);
    		}
    		count2++;
        }
        
		return sectioncount;
	}
	
	/**
	 * Presents headers and buildings as one list. Combined length is headers plus buildings, and a
	 * position found in insertionPoints is a header.
	 */
	private class CustomListAdapter extends BaseAdapter implements Filterable
	{
		private final Object mLock = new Object();
		private ArrayList<Building> buildings; 
		private LinkedHashMap<Integer, Character> insertionPoints;
		// Section types
		public static final int TYPE_SECTION = 0;
		public static final int TYPE_TEXT = 1;
		 
		public CustomListAdapter(ArrayList<Building> buildings, LinkedHashMap<Integer, Character> insertionPoints)
		{
		    this.buildings = buildings;
		    this.insertionPoints = insertionPoints;
		}
		
		@Override 
		public int getCount() 
		{
			// For the Arts, Art2, Bio, 1A example this is 3 + 4 = 7 rows.
			return insertionPoints.size() + buildings.size();
        }
		
		@Override 
        public int getViewTypeCount() 
		{
	        // TYPE_SECTION + TYPE_TEXT
	        return 2;
        }
		
        @Override 
        public boolean hasStableIds() 
        { 
        	return false; 
        }
        
		@Override
		public Object getItem(int position)
		{
			Object item;

			// A header returns its letter as a String, which getView casts back.
			if (insertionPoints != null && insertionPoints.containsKey(position))
			{
				item = insertionPoints.get(position).toString();
			}
			else
			{
				// Counts the headers above this position and subtracts them to get the building
				// index. In the example, position 4 has headers at 0 and 3 above it, giving index
				// 2, which is Bio.
				int numItemsBefore = 0;

				for (int i = 0; i < position; i++)
				{
					if (insertionPoints != null && insertionPoints.containsKey(i))
						numItemsBefore++;
				}

				// Positions past the end give null, which getView shows as an empty row.
				if (position - numItemsBefore < buildings.size())
					item = buildings.get(position - numItemsBefore);
				else
					item = null;
			}

			return item;
		}

		@Override
		public int getItemViewType(int position)
		{
			return insertionPoints != null && insertionPoints.containsKey(position) ? CustomListAdapter.TYPE_SECTION : CustomListAdapter.TYPE_TEXT;
		}
		 
		public void clear()
		{
			buildings.clear();
			insertionPoints.clear();
			this.notifyDataSetChanged();
		}
	    
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
        @Override
        public boolean isEnabled(int position)
        {
                return insertionPoints == null || !insertionPoints.containsKey(position);
        }

        @Override
        public boolean areAllItemsEnabled()
        {
                return false;
        }
	      
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // convertView is reused when present; the view type count keeps it of the same kind as
            // this position.
            View row = convertView;

            switch (getItemViewType(position))
            {
            case TYPE_SECTION:
            {
                if (row == null)
                {
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.xcampusmap_common_listheader, null);
                }

                TextView tv = (TextView) row.findViewById(R.id.header);

                if (tv != null)
                    tv.setText((String) getItem(position));

                break;
            }

            case TYPE_TEXT:
            {
                if (row == null)
                {
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.xcampusmap_common_listrow, null);
                }

                // We need to add some padding to the last row so the content does not look partially hidden under the bottom bar
				if (position == getCount() - 1)
				{
					int PaddingInPixels = (int) (40.0f * ApplicationController.density);
					row.setPadding(0, 0, 0, PaddingInPixels);
				}
				else
					row.setPadding(0, 0, 0, 0);
				
                TextView tvRow = (TextView) row.findViewById(R.id.Entry);
                if (this.getItem(position) != null)
                {
                    if (tvRow != null)
                        tvRow.setText(((Building)this.getItem(position)).getName());
                }
                else
                {
                    if (tvRow != null)
                        tvRow.setText("");
                }

                break;
            }
            }

            return row;
        }

		/**
		 * <p>An array filter constrains the content of the array adapter with
		 * a prefix. Each item whose name and words do not start with the
		 * supplied prefix is removed from the list.</p>
		 */
		private Filter filter;
		 
		private class ArrayFilter extends Filter
		{
			/**
			 * Written by performFiltering and read by publishResults, which carries the header map
			 * from the filtering step to the update of the adapter.
			 */
			private LinkedHashMap<Integer, Character> sectionPoints;
			
			@Override
			protected FilterResults performFiltering(CharSequence prefix)
		    {
		        FilterResults results = new FilterResults();
		        ArrayList<Building> values;
			 
		        if (prefix == null || prefix.length() == 0)
		        {
		            synchronized (mLock)
		            {
		            	// An empty prefix restores the whole current campus. Its list object is
		            	// sorted in place and becomes the adapter's list again.
		            	values = currentCampus.getBuildings();
					    Collections.sort(values);
					    sortNumbersDown(values);
		                results.values = values;
						sectionPoints = new LinkedHashMap<Integer, Character> ();
				        findSectionCount(values, sectionPoints);
		                results.count = values.size() + sectionPoints.size();
		            }
		        }
		        else
		        {
		            // Matching ignores case by lowercasing both sides. A name matches if it starts
		            // with the prefix or any space-separated word does, so "lib" matches "Main
		            // Library".
		            String prefixString = prefix.toString().toLowerCase();
			 
		            // Only the current campus is searched. newValues holds the matches, so the
		            // campus list itself is left untouched.
		            values = currentCampus.getBuildings(); // only search in the current campus
		            final int count = values.size();
		            final ArrayList<Building> newValues = new ArrayList<Building>(count);
			 
		            for (int i = 0; i < count; i++)
		            {
		                final Building value = values.get(i);
		                final String valueText = value.getName().toLowerCase();

		                // First match against the whole, non-splitted value
		                if (valueText.startsWith(prefixString))
		                {
		                    newValues.add(value);
		                }
		                else
		                {
		                    final String[] words = valueText.split(" ");
		                    final int wordCount = words.length;
		 
		                    for (int k = 0; k < wordCount; k++)
		                    {
		                        if (words[k].startsWith(prefixString))
		                        {
		                            newValues.add(value);
		                            break;
		                        }
		                    }
			             }
		            	}
		            
					// Same ordering and header steps as setList, so filtered results are grouped
					// the same way.
					Collections.sort(newValues);
					sortNumbersDown(newValues);
		            results.values = newValues;
					sectionPoints = new LinkedHashMap<Integer, Character> ();
			        findSectionCount(newValues, sectionPoints);
		            results.count = newValues.size() + sectionPoints.size();
		        }
			 
		        return results;
		    }
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// Swaps in the filtered list and its own header map together, so positions and
				// headers stay consistent before the list redraws.
				buildings = (ArrayList<Building>)results.values;
				insertionPoints = sectionPoints;
				notifyDataSetChanged();
			}
		}
         
        @Override
        public Filter getFilter()
        {
            // A single instance, so each keystroke goes through the same Filter object.
            if (filter == null)
            {
                filter = new ArrayFilter();
            }
 
            return filter;
        }
    
	}
	
    // Reload the list for the campus picked in the location chooser
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the location chooser reloads the list; other results leave
		// the current campus shown.
		if( (requestCode == LOCATION_CHOOSER) && (resultCode == RESULT_OK) )
		{
			campusID = data.getStringExtra("campusID");
			setList(campusID);
		}
    }
    
	/**
	 * Opens the campus chooser with the feed it needs to list campuses; the choice comes back
	 * through onActivityResult.
	 */
	private View.OnClickListener locationClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(CampusMapSearch.this, CampusMapLocationChooser.class);
			intent.putExtra("Url", urlMapFeed);
			intent.putExtra("mapFeed", mapFeed);
    		startActivityForResult(intent, LOCATION_CHOOSER);
		}
	};

    // Click handler that does nothing
	private View.OnClickListener mapTypeClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		}
	};
	
	// Launch current location
	private View.OnClickListener curLocationClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Sends MapMode 2 with only the campus id, while a building pick sends MapMode 1 and a
			// building id.
			Intent intent = new Intent(CampusMapSearch.this, CampusMap.class);
			intent.putExtra("MapMode", 2);
			intent.putExtra("CampusID", currentCampus.getId());
			intent.putExtra("Url", urlMapFeed);
			intent.putExtra("dontShowPinFirstTime", false);
			startActivity(intent);
			finish();
		}
	};
	
	// Go back to the map
	private View.OnClickListener showMapTabClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Passes only the feed URL, with no mode or campus, and closes this screen.
			Intent intent = new Intent(CampusMapSearch.this, CampusMap.class);
			intent.putExtra("Url", urlMapFeed);
			startActivity(intent);
			finish();
		}
	};

	// Text watcher for filtering the list
	private TextWatcher searchTextWatcher = new TextWatcher()
	{
		// The whole current text is passed on each change; clearing the field restores the full
		// grouped list. The null check covers changes before setList has built the adapter.
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
	    	if (adapter != null)
				adapter.getFilter().filter(s);
		}
	
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
	
		public void afterTextChanged(Editable s)
		{
		}
	};
	
	/**
	 * Replaced by the chooser's result in onActivityResult.
	 */
	private String campusID;
	private MapFeed mapFeed;
	/**
	 * Set by setList and read by the filter and the map-opening listeners.
	 */
	private Campus currentCampus;
	private String urlMapFeed;
	private TextView tvLocation;
	private ImageButton imgForwardArrow;
	private ProgressBar progressBar;
	
	private ImageView imgGPS;
    private RelativeLayout gpsTab;
    private RelativeLayout mapTypeTab;
    private RelativeLayout showMapTab;
    private RelativeLayout searchTab;
}
