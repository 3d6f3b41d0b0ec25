/*
 * Shows a submodule's enabled entries as a scrolling column of curved rows, each of which opens
 * its submodule when tapped. onCreate sets the content pane, hides the scroll view and converts 10
 * and 20 dip to pixels. setList then rebuilds the whole view tree from a SubModuleData, using
 * setupCallElements to render rows through CurvedListAdapter and to record which SubModule each
 * row stands for. A click resolves the row's index tag through listItems and listMap, then
 * launches the intent that parseItemClick builds.
 */
package com.talredex.albanystate;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talredex.Straxis.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData.SubModule;
import com.talredex.Straxis.UI.CurvedList.CurvedListAdapter;
import com.talredex.Straxis.UI.CurvedList.CurvedListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomLanding extends AbstractFramedSubModule  {

    private ScrollView scrollView;
    private LinearLayout mainLayout;
    private LinearLayout listLayout;
    private ArrayList<CurvedListItem> listItems;

    /**
     * Lookups always go through the current listItems, so only entries added by the latest
     * setupCallElements call are reached.
     */
    private Map<CurvedListItem, SubModule> listMap = new HashMap<CurvedListItem, SubModule>();

    /**
     * Static pixel sizes that every onCreate recomputes; setList reads them, so it must run after
     * onCreate. Example: at density 2.0, DIP_10 is 20 px and DIP_20 is 40 px.
     */
    static private int DIP_10;
    static private int DIP_20;

    /**
     * Row drawables for top, middle and bottom followed by two line colors, in the order
     * CurvedListAdapter reads them; the text colours are readable on the rows.
     */
    protected int[] resources = { R.drawable.myasurow, R.drawable.bannerrow, R.drawable.bannerrow, R.color.curvedlist_row_title_color, R.color.black };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.customlanding_main);

        setActivityTitle(title);
        mainLayout = (LinearLayout) this.findViewById(R.id.mainlayout);

        scrollView = (ScrollView) this.findViewById(R.id.scrollView);
        // Stays hidden until setList has filled it.
        scrollView.setVisibility(ScrollView.INVISIBLE);

        DIP_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this
                .getResources().getDisplayMetrics());
        DIP_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this
                .getResources().getDisplayMetrics());
    }

    @Override
    protected String getDefaultParam() {
        // 24 is the module id that ApplicationController.getCustomClasses maps to this class.
        return "24";
    }

    @Override
    protected String getDefaultTitle() {
        return "Campus Access";
    }

    @Override
    protected void setList(SubModuleData subModuleData) {

        // Both are cleared so that a repeated setList does not stack old rows; a ScrollView
        // accepts only one direct child, so adding a second container would throw.
        scrollView.removeAllViews();
        mainLayout.removeAllViews();

        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        // Must come after listLayout is created, since each rendered row is added to it.
        setupCallElements(subModuleData);

        LinearLayout containerLayout = new LinearLayout(this);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        containerLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        LinearLayout emptyLayout = new LinearLayout(this);
        emptyLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, DIP_20));

        listLayout.setPadding(DIP_10, DIP_10, DIP_10, DIP_20);
        mainLayout.setVisibility(LinearLayout.VISIBLE);

        containerLayout.addView(listLayout);
        containerLayout.addView(emptyLayout);
        scrollView.addView(containerLayout);
        scrollView.setVisibility(ScrollView.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void setupCallElements(SubModuleData subModuleData) {

        listItems = new ArrayList<CurvedListItem>();
        CurvedListItem listItem = new CurvedListItem();

        for (SubModule element : subModuleData.getSubModules()) {
            // Disabled entries get no row, so row indexes count enabled entries only: with A
            // enabled, B disabled and C enabled, row 0 is A and row 1 is C.
            if (element.isEnabled()) {
                listItem = new CurvedListItem();
                listItem.setTitle(element.getTitle());
                listItems.add(listItem);
                listMap.put(listItem, element);
            }
        }

        CurvedListAdapter listAdapter = new CurvedListAdapter(this, this.listItems, resources);

        for (int i = 0; i < listAdapter.getCount(); i++) {

            // A null convertView makes the adapter build a fresh view for each row; the rows go
            // into a plain LinearLayout, so all of them exist at once and scroll with the
            // ScrollView.
            View view = listAdapter.getView(i, null, null);

            // The index tag is how the click handler finds this row's item again.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    SubModule subModule = listMap
                            .get(listItems.get((Integer) v.getTag()));

                    Intent intent = parseItemClick(subModule);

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
