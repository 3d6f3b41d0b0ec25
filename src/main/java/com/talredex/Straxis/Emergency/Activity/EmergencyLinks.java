/*
 * Shows a sub-module's entries as a styled list under a fixed "Links" header row, on a framed
 * screen with an emergency background. The base class hands the data to setList, which stores it
 * and binds an inner adapter whose row positions are shifted by one to make room for the header.
 * Tapping an entry first saves the list's scroll state. It then either downloads the entry's feed
 * URL as a PDF or opens the intent built from it. The saved state is reapplied the next time
 * setList binds data.
 */
package com.talredex.Straxis.Emergency.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.Utils.Utils;

public class EmergencyLinks extends AbstractFramedSubModule {

    /**
     * Scroll state captured on each item click and restored after the next setList, so a rebound
     * list keeps its position; it stays null until the first click.
     */
    protected Parcelable listState;
    private ListView listView;
    private SubModuleData subModuleData;
    /**
     * Pixel sizes of 10 and 20 dip for this display, computed once in onCreate and used only as
     * list padding.
     */
    private int DIP_10, DIP_20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.common_baseretreivelistactivity_main);
        Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
        Utils.setTopBarStyle(this, R.id.farleftHalftone, R.id.farleftShine);
        Utils.setTopBarStyle(this, R.id.leftHalftone, R.id.leftShine);
        Utils.setTopBarStyle(this, R.id.rightHalftone, R.id.rightShine);
        Utils.setTopBarStyle(this, R.id.farrightHalftone, R.id.farrightShine);
        setActivityTitle(getDefaultTitle());
        listView = (ListView) findViewById(R.id.list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saved before the click is handled, because the handler may leave this screen and
				// the list may be rebound on return.
				listState = listView.onSaveInstanceState();
				onListItemClick(listView, view, position, id);
			}
		});

        getContentPaneView().setBackgroundDrawable(getResources().getDrawable(R.drawable.emergency_background));

        // applyDimension multiplies by the display density; at density 2.0 this gives 20 px for
        // DIP_10 and 40 px for DIP_20, with the cast dropping any fraction.
        DIP_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        DIP_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        listView.setPadding(DIP_10, DIP_10, DIP_10, DIP_20);
        // The transparent divider, background and cache hint let the emergency background show
        // through the rows, also while scrolling.
        listView.setDivider(getResources().getDrawable(android.R.color.transparent));
        listView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        Utils.enableFocusToList(this, listView);
    }

	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// position 0 is the header row
		SubModuleData.SubModule subModule = subModuleData.getSubModules().get(position - 1);
		// A feed URL that isPdf accepts is downloaded instead of opening an activity.
		if (!isPdf(subModule.getFeedURL(), true)) {
			Intent intent = parseItemClick(subModule);
			startActivityForResult(intent, 0);
		} else {
			Utils.downloadPdf(this, subModule.getFeedURL());
		}
	}
    

    @Override
    protected String getDefaultParam() {
        return "33";
    }

    @Override
    protected String getDefaultTitle() {
        return "Emergency";
    }

    @Override
    protected void setList(SubModuleData subModuleData) {
        this.subModuleData = subModuleData;
        // A new adapter is bound on each call, capturing the data set just received.
        listView.setAdapter(new CustomAdapter(this, subModuleData));
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Restoring must come after setAdapter, because the saved state refers to rows of the
        // bound adapter.
        if (listState != null) {
			listView.onRestoreInstanceState(listState); 
        }
    }

    @Override
    protected void onBackButtonPressed(View v) {
        finish();
    }

    @Override
    protected void onForwardButtonPressed(View v) {
    }

    /**
     * Lays out one header row plus one row per sub-module, so getCount is size + 1 and item
     * positions are offset by one; with three sub-modules it reports 4 rows, and positions 1 to 3
     * are items.
     */
    private class CustomAdapter extends BaseAdapter {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        private Context context;
        private SubModuleData subModuleData;

        private CustomAdapter(Context context, SubModuleData subModuleData) {
            this.subModuleData = subModuleData;
            this.context = context;
        }

        @Override
        public int getCount() {
            return subModuleData.getSubModules().size() + 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : subModuleData.getSubModules().get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return position != 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            switch (getItemViewType(position)) {
                case TYPE_ITEM:
                    // Every view built here is tagged with its row type, so a recycled view of the
                    // other type is inflated afresh instead of reused.
                    if(convertView == null || (Integer)convertView.getTag() != TYPE_ITEM) {
                        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.emergency_emergencylinks_row, null);
                    }
                    convertView.setTag(TYPE_ITEM);
                    // The last position gets the bottom-row drawable to close the framed group;
                    // with three sub-modules, position 3 gets it and positions 1 and 2 get the
                    // middle-row one.
                    if (position == getCount() - 1) {
                        convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.emergency_inner_bottomrow));
                    } else {
                        convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.emergency_inner_middlerow));
                    }
                    TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    SubModuleData.SubModule subModule = (SubModuleData.SubModule) getItem(position);
                    tvTitle.setText(subModule.getTitle());
                    break;
                case TYPE_HEADER:
                    if(convertView == null || (Integer)convertView.getTag() != TYPE_HEADER) {
                        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.emergency_common_innerheader_row, null);
                    }
                    tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    tvTitle.setText("Links");
                    convertView.setTag(TYPE_HEADER);
                    break;
            }
            return convertView;
        }
    }

}
