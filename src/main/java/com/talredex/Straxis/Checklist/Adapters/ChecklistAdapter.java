/*
 * Draws one row per checklist, with its name, its description and a radio icon for the done flag
 * read from the "ChecklistName" preferences that CheckList writes. Rows are recycled, so padding,
 * visibility and gravity are set again for every position.
 */
package com.talredex.Straxis.Checklist.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Checklist.Model.CheckList;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChecklistAdapter extends ArrayAdapter<CheckList> {

	private Context context;
	private int layout_resourceId;

	private ArrayList<CheckList> checkLists;

	SharedPreferences checklistPreferences;

	/**
	 * data must be an ArrayList, because the constructor casts it to one.
	 */
	public ChecklistAdapter(Context context, int resourceID,
			List<CheckList> data) {
		super(context, resourceID, data);
		this.context = context;
		this.layout_resourceId = resourceID;

		this.checkLists = (ArrayList<CheckList>) data;
		checklistPreferences = context.getSharedPreferences("ChecklistName",
				Context.MODE_PRIVATE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layout_resourceId, null);
		}
		// Only the last row gets bottom padding of 60 dp scaled by density (density 2.0 gives 120
		// px); the other rows are reset to 0 because views are reused.
		if (position == getCount() - 1) {
			int dpvalue = (int) (60 * ApplicationController.density);
			convertView.setPadding(0, 0, 0, dpvalue);
		} else
			convertView.setPadding(0, 0, 0, 0);

		String description = checkLists.get(position).getCheckListDesc();
		String checkListName = checkLists.get(position).getCheckListName();

		TextView tvDescription = (TextView) convertView.findViewById(R.id.des);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.label);

		// An empty name hides the title; otherwise the title gets 10 dp top padding and no
		// gravity.
		if (checkListName.length() == 0) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setPadding(0, Utils.dipConverter(context, 10), 0, 0);
			tvTitle.setGravity(Gravity.NO_GRAVITY);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(checkListName);
		}

		// This runs after the title block, so an empty description overrides that padding and
		// centres the title vertically.
		if (description.length() == 0) {
			tvDescription.setVisibility(View.GONE);
			tvTitle.setPadding(0, 0, 0, 0);
			tvTitle.setGravity(Gravity.CENTER_VERTICAL);

		} else {
			tvDescription.setVisibility(View.VISIBLE);
			tvDescription.setText(description);
		}

		ImageView checklistLink = (ImageView) convertView
				.findViewById(R.id.checklistlink);
		// The link icon is used only by ChecklistDetailsAdapter and is always hidden here.
		checklistLink.setVisibility(View.GONE);

		// The lookup uses the trimmed guid; a missing entry reads as "0".
		String guid = checkLists.get(position).getCheckListGuid().trim();
		String value = checklistPreferences.getString(guid, "0");

		ImageView imgRadioSelect = (ImageView) convertView
				.findViewById(R.id.radioselect);
		ImageView imgRadioEmpty = (ImageView) convertView
				.findViewById(R.id.radioTop);

		// A value other than "0" or "1" changes neither icon, so both keep the state of the
		// recycled row.
		if (value.equalsIgnoreCase("0")) {
			imgRadioSelect.setVisibility(View.INVISIBLE);
			imgRadioEmpty.setVisibility(View.VISIBLE);
		} else if (value.equalsIgnoreCase("1")) {
			imgRadioEmpty.setVisibility(View.INVISIBLE);
			imgRadioSelect.setVisibility(View.VISIBLE);
		}

		Utils.enableFocus(context, convertView);
		return convertView;
	}
}
