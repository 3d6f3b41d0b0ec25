/*
 * Activity base that shows a row of tabs at the top and swaps the area below to the selected tab's
 * TabContentView. The tabs list is shared with TabAdapter, and each change to it is followed by
 * notifyDataSetChanged and paintTabs, which rebuilds the whole tab bar. Selecting a tab pauses the
 * active content view, marks the new tab, repaints, then attaches the new tab's view, calling
 * onCreate only on first show and onResume every time. The activity's onPause and onDestroy are
 * passed on to the content views. onCreate must run before tabs are added, as it finds the layout
 * views and creates the adapter.
 */
package com.talredex.Straxis.UI.TabUI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

public abstract class TabActivity extends Activity{
	
	/**
	 * Not assigned in this class; a subclass must set it before calling setTitleText or
	 * getTitleText.
	 */
	protected TextView titleTextView;
	private RelativeLayout tabLayout;
	private LinearLayout tabBar;
	private RelativeLayout container;
	private TabAdapter tabsAdapter;

	private ArrayList<Tab> tabs = new ArrayList<Tab>();
	/**
	 * Index into tabs; starts at 0.
	 */
	private int currentActiveTab;
	/**
	 * When true, paintTabs stretches tabs to equal shares of the screen width if they fit.
	 */
	private boolean isAutoFitEnabled = true;
	/**
	 * Kept so a content view created later, on its first show, receives the same saved state.
	 */
	private Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.savedInstanceState = savedInstanceState;
		
		LayoutInflater factory = LayoutInflater.from(this);
		contentView = factory.inflate(R.layout.ui_tabactivity_main, null);
		tabLayout = (RelativeLayout)contentView.findViewById(R.id.tabLayout);
		tabBar = (LinearLayout) contentView.findViewById(R.id.tabBar);
		container = (RelativeLayout) contentView.findViewById(R.id.container);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);	        
		setContentView(contentView);
		
       Utils.setTopBarStyle(TabActivity.this,R.id.topHalftone,R.id.topShine);
       
       // The adapter wraps the same tabs list, so tabs added later show up after
       // notifyDataSetChanged.
       tabsAdapter = new TabAdapter(this,R.layout.common_basetabactivity_tab, tabs);
       

	}

   @Override
	protected void onPause() {
		super.onPause();

		// Pauses the active tab's container, if there is one.
		int active = getActiveTabIndex();
		if(active >= 0 && active < tabs.size() && tabs.get(active).getTabContainer() != null)
			tabs.get(active).getTabContainer().onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		for(Tab tab : tabs){
			// Tabs without a container are skipped.
			if(tab.getTabContainer() != null)
				tab.getTabContainer().onDestroy();
		}
	}

	private View contentView;

	public RelativeLayout getTabLayout() {
		return tabLayout;
	}

	public void setTabLayout(RelativeLayout tabLayout) {
		this.tabLayout = tabLayout;
	}

	public void setTitleText(String text){
		titleTextView.setText(text);
	}

	public String getTitleText(){
		// The cast holds only while the text is a plain String, since getText returns a
		// CharSequence.
		return (String) titleTextView.getText();
	}

	protected void setTabsAutoFit(boolean val){
		isAutoFitEnabled = val;
		// Changing the mode repaints the bar at once.
		paintTabs(tabsAdapter, tabBar);
	}

	protected boolean isTabsAutoFitEnabled(){
		return isAutoFitEnabled;
	}


	protected void setTabSelected(int index){
		// An out-of-range index is ignored and nothing changes.
		if(index >= 0 && index < tabs.size()){
			for(Tab tab : tabs){
				tab.setSelected(false);
			}
			// Check if we have a tab container view, if so pause it
		   if (tabs.get(getActiveTabIndex()).getTabContainer() != null)
		   	 tabs.get(getActiveTabIndex()).getTabContainer().onPause();

			// The new index is recorded only after the old content view is paused, because
			// getActiveTabIndex must still name the old tab for that step.
			setActiveTabIndex(index);
			tabs.get(index).setSelected(true);
			
			tabsAdapter.notifyDataSetChanged();
			// Repainting rebuilds the tab views, which is how the new selection colors appear.
			paintTabs(tabsAdapter,tabBar);

			setContainerView(index);
		}
	}

	private void setContainerView(int index){
		if(index >= 0 && index < tabs.size()){
			// Cleared first, so a tab with no content view leaves the area empty.
			container.removeAllViews();

			TabContentView tabView = tabs.get(index).getTabContainer();
			if (tabView != null) {
				// Check if we have initialized a tab container yet.
				if (tabView.isInitialized == false) {
					// The first show passes the activity's saved bundle. Since
					// TabContentView.onDestroy resets isInitialized, a destroyed view would go
					// through onCreate again.
					tabView.onCreate(this, savedInstanceState);
					tabView.onResume();
				}
				else {
					tabView.onResume();
				}

				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, 
						RelativeLayout.LayoutParams.FILL_PARENT
						);

				container.addView(tabView.getContentView(), rlp);
			}
		}
	}

	protected void addTabToLayout(String title, TabContentView contentPane, int pos, boolean isSelected){
		addTabToLayout(title, pos, isSelected);

		// An out-of-range position means the tab was appended at the end.
		if(pos < 0 || pos >= tabs.size()){
			pos = tabs.size() - 1;
		}
		// The content view is attached only after the inner call, so if isSelected was set, the
		// inner call's setContainerView found no content; the call below shows it now. Example:
		// with two tabs, pos 5 appends at index 2, and the content view is set on tabs.get(2).
		tabs.get(pos).setTabContainer(contentPane);

		if(isSelected)
			setContainerView(pos);
	}

	/**
	 * Appends to the end of tabs if position is invalid (< 0 || > tabs.size())
	 * @param title Title of the tab to be displayed
	 * @param pos Index of tab should be added. -1 for last index (n - 1)
	 * @param isSelected if this is set to true. then also sets the tab to selected
	 */
	protected void addTabToLayout(String title, int pos, boolean isSelected){

		Tab newTab = new Tab(title, pos, isSelected);
		// A pos equal to the size takes the else branch and appends, which gives the same result.
		if(pos >= 0 && pos < tabs.size()){
			tabs.add(pos, newTab);	
		}else{
			tabs.add(newTab);
		}

		if(isSelected){
			for(Tab tab : tabs){
				tab.setSelected(false);
			}
			newTab.setSelected(true);
			// With an out-of-range pos, setTabSelected below rejects the index, so this line alone
			// records the new tab as active.
			setActiveTabIndex((pos >= 0 && pos < tabs.size()) ? pos : tabs.size()-1);

			setTabSelected(pos);
		}

		tabsAdapter.notifyDataSetChanged();
		paintTabs(tabsAdapter,tabBar);
	}

	protected void setActiveTabIndex(int pos){
		currentActiveTab = pos;
	}

	protected int getActiveTabIndex(){
		return currentActiveTab;
	}

	private OnClickListener tabClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the position stored by TabAdapter.getView.
			int index = Integer.parseInt(v.getTag().toString());
			setTabSelected(index);
		}
	};


	/**
	 * With auto-fit on, each tab view is built twice: the first pass only measures, since getView
	 * stores each tab's text width, and the second pass adds the views. For example, three tabs
	 * measuring 600 px in total on a 1080 px screen each get 360 px. If the total reaches the
	 * screen width, each tab keeps its own measured width.
	 */
	private void paintTabs(TabAdapter tabsAdapter, LinearLayout tabBar){
		if(tabsAdapter != null){
			tabBar.removeAllViews();
			int count = tabsAdapter.getCount();
			int tabsWidth = 0;
			for(int i = 0; i < count; i++){
				// A null convertView forces a fresh inflate, so each view reflects the tab's
				// current title and selection.
				View row = tabsAdapter.getView(i, null, null);
				row.setOnClickListener(tabClickListener);

				if(isAutoFitEnabled){
					tabsWidth += tabs.get(i).getTabTextWidth();
				}else{
					tabBar.addView(row);
				}
			}

			if (isAutoFitEnabled == true){
				 Display display = getWindow().getWindowManager().getDefaultDisplay(); 
                 int screenWidth = display.getWidth();	
                 
                 int width = 0;
                 Log.d(TabActivity.class.getSimpleName(), "tabsWidth " + tabsWidth);
                 if(tabsWidth < screenWidth && count > 0){
                     width = screenWidth / tabsAdapter.getCount();
                 }
                 
                 for(int i = 0; i < count; i++){
                     View row = tabsAdapter.getView(i, null, null);
                     row.setOnClickListener(tabClickListener);
                     if(width != 0)
                         row.getLayoutParams().width = width;
                     tabBar.addView(row);
                 }
			}
		}
	}

	
	/**
	 * Builds one tab view, measuring its title and saving the width on the Tab for paintTabs to
	 * use.
	 */
	private class TabAdapter extends ArrayAdapter<Tab>{
		private Context context;
		private int tabsWidth = 0;
		private int resourceID;
		private Drawable selected;
		private Paint paint;

		public TabAdapter(Context context, int tabLayoutResId, ArrayList<Tab> items) {
			super(context, tabLayoutResId, items);
			resourceID = tabLayoutResId;
			paint = new Paint();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// All setup runs only for a fresh view; paintTabs and getTab always pass null, so it
			// runs on each of their calls.
			if (row == null) {
				LayoutInflater vi = (LayoutInflater) TabActivity.this.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				row = vi.inflate(resourceID, null);

				// Update our textview
				Tab tab = getItem(position);
				TextView textView = (TextView) row.findViewById(R.id.tabTitle);
				textView.setText(tab.getTitle());

				// Update our background selection based on if we are selected or not!
				RelativeLayout tabItemRL = (RelativeLayout) row.findViewById(R.id.tab_item);
				tabItemRL.setBackgroundResource(tab.isSelected() ? R.color.straxis_blue : R.color.hilite_blue);
				
		        Utils.setTopBarStyle(row,R.id.tabHalfTone,R.id.tabShine);
				
				// Get our layout params for the text view
				RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
				Rect bounds = new Rect();
				paint = textView.getPaint();
				paint.getTextBounds(tab.getTitle(), 0, tab.getTitle().length(), bounds);
				// The width is the text width plus 10 px plus the title's side margins. Example:
				// text 80 px with 5 px margins on each side gives 100 px.
				int width = bounds.width() + 10 + textViewParams.leftMargin + textViewParams.rightMargin;
				tab.setTabTextWidth(width);
				// Every tab is as tall as the tabdots drawable's intrinsic height.
				int height = TabActivity.this.getResources().getDrawable(R.drawable.tabdots).getIntrinsicHeight();

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
				row.setLayoutParams(lp);
				row.setPadding(2, 0, 0, 0);
				// Read back by tabClickListener to find which tab was tapped.
				row.setTag(position);
			}
			return row;
		}

	}

	protected View getTab(int index){
		// Returns a newly inflated view, not the one currently shown in the tab bar.
		if(!tabs.isEmpty() && index < tabs.size() && tabsAdapter != null){
			return tabsAdapter.getView(index, null, null);
		}

		return null;
	}

	protected void setContainerToTab(int index, TabContentView layout){
		if(index >= 0 && index < tabs.size()){
			tabs.get(index).setTabContainer(layout);
			// Only the active tab's container is swapped in at once; other tabs pick up their new
			// view when they are next selected.
			if(index == getActiveTabIndex()){
				setContainerView(index);
			}
		}
	}


}
