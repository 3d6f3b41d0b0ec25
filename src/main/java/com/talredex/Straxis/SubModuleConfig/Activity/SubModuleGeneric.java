/*
 * Shows a screen of submodules from a SubModuleData. onCreate builds the layout and wires the back
 * button and the list; setList is then called with the loaded data and either lists the entries
 * or, when there is at most one, opens the first entry directly. Tapping a row first saves the
 * list's scroll state. If isPdf reports a PDF, the entry's feed URL is downloaded; otherwise the
 * Intent built by parseItemClick is started. The saved state is reapplied the next time setList
 * runs, so a rebuilt list returns to where the user left it.
 */
package com.talredex.Straxis.SubModuleConfig.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

public class SubModuleGeneric extends AbstractSubModule {
	
	/**
	 * Set by setList. The click listener reads entries from it by position, so it must be set
	 * before any row can be tapped.
	 */
	private SubModuleData		      subModuleData;

	private Activity 				 context;
	
	private BottomBar bb;
	private ImageButton backButton;
	private ListView   listView;
	
	/**
	 * Scroll state of the list, captured on each row click and reapplied at the end of setList.
	 */
	protected Parcelable listState;
	
	protected View.OnClickListener backClickListener = new View.OnClickListener( ) {

			public void onClick(View v) {
				finish();
			}

	};
	
	protected AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener( ) {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			listState = listView.onSaveInstanceState();
			
			SubModuleData.SubModule subModule = subModuleData.getSubModules().get(position);
			boolean isPdf = isPdf(subModule.getFeedURL(), false);

			// Any exception from building or starting the Intent is caught here. The dialog from
			// createErrorDialog is shown only when it is non-null.
			if (!isPdf) {
				try{
					Intent intent = parseItemClick(subModule);
					startActivity(intent);	
				} catch(Exception e){
					Dialog dialog = createErrorDialog(subModule);
					if (dialog != null) {
						dialog.show();
					} 
				}  
			} else {
				Utils.downloadPdf(context, subModule.getFeedURL());
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		context = this;
		
		// The main layout fills the parent with a 40-pixel bottom margin (LayoutParams margins are
		// raw pixels, not dp). This leaves room for the bottom bar, which is pinned to the
		// parent's bottom edge.
		RelativeLayout ll = new RelativeLayout(this);
		 
		LayoutInflater factory = LayoutInflater.from(this);

		View mainContent = factory.inflate(R.layout.submoduleconfig_submodulegeneric_main, null);

		RelativeLayout.LayoutParams Rlp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		Rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		Rlp1.bottomMargin = 40;
		ll.addView(mainContent, Rlp1);

		bb = new BottomBar(this);   
		Utils.enableFocusToBB(this, bb);
		
		RelativeLayout.LayoutParams Rlp2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		Rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ll.addView(bb, Rlp2);

		setContentView(ll);
		
		// These lookups must run after setContentView, since findViewById searches only the
		// content that has been set.
		Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
		progressBar = (ProgressBar) this.findViewById(R.id.Progress);
		
		backButton = (ImageButton) this.findViewById(R.id.leftarrow);
		backButton.setOnClickListener(backClickListener);
		
		listView = (ListView) this.findViewById(R.id.list);
        listView.setOnItemClickListener(listClickListener);
        Utils.setListViewTransparent(listView);
		
        TextView textView = (TextView) this.findViewById(R.id.Title);
        // title comes from the superclass and is shown both in the layout's title view and as the
        // activity title.
        textView.setText(title);
        this.setTitle(title);
        
	}
	
	@Override
	protected void setList(SubModuleData subModuleData){
		this.subModuleData = subModuleData;
		// The adapter is built in both branches but is attached only when there is more than one
		// entry.
		SubModuleListAdapter adapter = new SubModuleListAdapter(getApplicationContext(), R.layout.submoduleconfig_submodulegeneric_row, subModuleData.getSubModules());
		
		if(subModuleData.getSubModules().size() > 1) {
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
		} else {
			// A single submodule is opened directly instead of being listed; this screen closes, so
			// Back leaves the submodule instead of coming back here to open it again.
			try{
				Intent intent = parseItemClick(subModuleData.getSubModules().get(0));
				startActivity(intent);
				finish();
			} catch(Exception e){
				Dialog dialog = createErrorDialog(subModuleData.getSubModules().get(0));
				if (dialog != null) {
					dialog.show();
				} 
			}  
		}
        // Restores the position saved in the click listener, so returning to a refreshed list
        // keeps its scroll offset.
        if(listState != null){
        	listView.onRestoreInstanceState(listState);
        }
        
	}
	
	 // Shows the title of each submodule, with extra bottom padding on the last row
    private class SubModuleListAdapter extends ArrayAdapter<SubModuleData.SubModule>{

        private int resourceID;
        
        public SubModuleListAdapter(Context context, int textViewResourceId, ArrayList<SubModuleData.SubModule> nameList) {
                super(context, textViewResourceId, nameList);
                resourceID = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                
                if (v == null) {
                	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(resourceID, null);
                }
                
                // The last row gets 40dp of bottom padding, converted to pixels for the device; at
                // density 1.5 that is 60 pixels. Other rows are reset to zero because convertView
                // may be a recycled last row that still carries that padding.
                if (position == getCount() - 1) {
                	int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                	v.setPadding(0, 0, 0, padding);
                	
                } else {
                	v.setPadding(0, 0, 0, 0);
                	
                }

                SubModuleData.SubModule item = getItem(position);
            
                TextView textView = (TextView) v.findViewById(R.id.Entry);
                textView.setText(item.getTitle());
                
                return v;
        }
    }
    
	@Override
	protected String getDefaultParam() {
		// Value handed to the superclass as its default parameter.
		return "20";
	}


	@Override
	protected String getDefaultTitle() {
		return "Alumni";
	}
    
    
}
