/*
 * Builds the emergency landing screen from a SubModuleData. Enabled sub-modules in group "main"
 * become call rows in callLayout, and those in group "list" become icon rows inside a scroll view.
 * setList rebuilds both parts from scratch and reveals the scroll view, which stays invisible from
 * onCreate until then. Each row keeps its index as a tag, and listMap ties that row's
 * CurvedListItem back to its sub-module, so a click looks up the sub-module and starts the Intent
 * chosen for it. getDefaultParam and getDefaultTitle supply values to the framed sub-module base.
 */
package com.talredex.Straxis.Emergency.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.UI.CurvedList.CurvedListAdapter;
import com.talredex.Straxis.UI.CurvedList.CurvedListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EmergencyLanding extends AbstractFramedSubModule {
	/**
	 * Shared by both groups: call rows and list rows each add their items here, and both click
	 * handlers read from it.
	 */
	private Map<CurvedListItem, SubModuleData.SubModule> listMap;
	/**
	 * Pixel sizes for 10, 20 and 16 dp, set in onCreate from the display metrics and shared by all
	 * instances as statics.
	 */
	private static int DIP_10;
	private static int DIP_20;
	private static int DIP_16;
	private static final String GROUP_LIST = "list";
	private static final String GROUP_CALL = "main";
	private ArrayList<CurvedListItem> curvedListItems;
	private ArrayList<CurvedListItem> callItems;
	private ScrollView scrollView;
	private LinearLayout listLayout;
	private LinearLayout callLayout;

	public EmergencyLanding() {
		listMap = new HashMap<CurvedListItem, SubModuleData.SubModule>();
	}

	protected int[] resources = { R.drawable.emergency_toprow,
			R.drawable.emergency_middlerow, R.drawable.emergency_bottomrow,
			R.color.black, R.color.black };

	// The call rows' titles show in black: the placeholder row images carry no words of their own.
	protected int[] call_resources = { R.drawable.emergency_911_row,
			R.drawable.emergency_policerow, R.drawable.emergency_policerow,
			R.color.black, R.color.black };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.emergency_emergencylanding_main);
		setActivityTitle(title);

		callLayout = (LinearLayout) findViewById(R.id.emergency_call_layout);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Hidden until setList has added its content.
		scrollView.setVisibility(View.INVISIBLE);

		DIP_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());
		DIP_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, getResources().getDisplayMetrics());
		DIP_16 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				16, getResources().getDisplayMetrics());
	}

	@Override
	protected String getDefaultParam() {
		// Returned as the default parameter for the base class; the directory screen uses the same
		// "26" as its mid value.
		return "26";
	}

	@Override
	protected String getDefaultTitle() {
	        return "Emergency";
        }

	@Override
	protected void setList(SubModuleData subModuleData) {
		// A ScrollView holds at most one direct child, so the old content must go before the new
		// wrapper is added below.
		scrollView.removeAllViews();
		callLayout.removeAllViews();

		// Call rows go into callLayout, which is separate from the scroll view's content built
		// below.
		setupCallElements(subModuleData);

		listLayout = new LinearLayout(this);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setupListElements(subModuleData);

		final LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// A blank 20 dp strip under the list, added after it so the last row does not sit at the
		// very bottom of the scroll area.
		final LinearLayout emptyLayout = new LinearLayout(this);
		emptyLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DIP_20));

		listLayout.setPadding(DIP_10, DIP_10, DIP_10, DIP_20);
		callLayout.setVisibility(View.VISIBLE);
		linearLayout.addView(listLayout);
		linearLayout.addView(emptyLayout);
		scrollView.addView(linearLayout);
		scrollView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	private void setupCallElements(SubModuleData subModuleData) {
        callItems = new ArrayList<CurvedListItem>();
        CurvedListItem modItem = new CurvedListItem();
        for (SubModuleData.SubModule element : subModuleData.getSubModules()) {
            // Only enabled sub-modules in group "main" count, and the group match is
            // case-sensitive.
            if (element.isEnabled() && element.getGroup().equals(GROUP_CALL)) {
                modItem = new CurvedListItem();
                modItem.setTitle(element.getTitle());
                callItems.add(modItem);
                listMap.put(modItem, element);
            }
        }
        final CurvedListAdapter listAdapter = new CurvedListAdapter(this, callItems, call_resources);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, null);
            // The tag is the index into callItems, which the click handler uses to find the item
            // and then its sub-module.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubModuleData.SubModule subModule = listMap.get(callItems
                            .get((Integer) v.getTag()));
                    // parseItemClick, from the base class, decides the Intent for call rows; this
                    // screen adds nothing to it.
                    Intent intent = parseItemClick(subModule);
                    startActivityForResult(intent, 0);
                }
            });
            callLayout.addView(view);
        }
	}

	private void setupListElements(final SubModuleData subModuleData) {
        curvedListItems = new ArrayList<CurvedListItem>();
        CurvedListItem modItem = new CurvedListItem();
        for (SubModuleData.SubModule element : subModuleData.getSubModules()) {
            if (element.isEnabled() && element.getGroup().equals(GROUP_LIST)) {
                modItem = new CurvedListItem();
                modItem.setTitle(element.getTitle());

                // Icons are chosen by code identifier, ignoring case; identifiers other than these
                // three get no icon.
                if (element.getCodeIdentifier().equalsIgnoreCase(
                        "emergency_directory")) {
                    modItem.setIcon(getResources().getDrawable(
                            R.drawable.emergency_contact_icon));
                } else if (element.getCodeIdentifier().equalsIgnoreCase(
                        "emergency_link_safety")) {
                    modItem.setIcon(getResources().getDrawable(
                            R.drawable.emergency_publicsafety_icon));
                } else if (element.getCodeIdentifier().equalsIgnoreCase(
                        "emergency_sub1")) {
                    modItem.setIcon(getResources().getDrawable(
                            R.drawable.emergency_links_icon));
                }
                // Rows without a recognised identifier are still added and clickable, just without
                // an icon.
                curvedListItems.add(modItem);
                listMap.put(modItem, element);
            }
        }
        final CurvedListAdapter listAdapter = new CurvedListAdapter(this, curvedListItems, resources);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, null);
            TextView titleTV = (TextView) view.findViewById(R.id.title);
            // Every list title is drawn bold, keeping the adapter's typeface family.
            titleTV.setTypeface(Typeface.create(titleTV.getTypeface(),
                    Typeface.BOLD));
            // Only the first row gets extra top padding: 10 dp on the title and 16 dp on the icon.
            if (i == 0) {
                ImageView iconIV = (ImageView) view.findViewById(R.id.icon);
                titleTV.setPadding(0, DIP_10, 0, 0);
                iconIV.setPadding(0, DIP_16, 0, 0);
            }
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    SubModuleData.SubModule subModule = listMap
                            .get(curvedListItems.get((Integer) v.getTag()));
                    Intent intent = null;
                    // Here the directory and sub1 identifiers match case-sensitively, unlike the
                    // icon choice above, so an identifier differing only in case gets its icon but
                    // falls through to parseItemClick.
                    if (subModule.getCodeIdentifier().equals(
                            "emergency_directory")) {
                        intent = new Intent(EmergencyLanding.this,
                                EmergencyDirectory.class);
                    } else if (subModule.getCodeIdentifier().equals(
                            "emergency_sub1")) {
                        intent = new Intent(EmergencyLanding.this,
                                EmergencyLinks.class);
                    } else if (subModule.getCodeIdentifier().equalsIgnoreCase(
                            "emergency_link_safety")) {
                        // The safety link keeps parseItemClick's Intent but adds the row's shown
                        // title as the "Title" extra.
                        intent = parseItemClick(subModule);
                        TextView title = (TextView) v.findViewById(R.id.title);
                        String titleString = title.getText().toString();
                        intent.putExtra("Title", titleString);
                    } else {
                        intent = parseItemClick(subModule);
                    }
                    // Every branch sets intent before this call, so it starts whichever Intent the
                    // identifier chose.
                    startActivityForResult(intent, 0);
                }
            });
            listLayout.addView(view);
        }
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
	}

}
