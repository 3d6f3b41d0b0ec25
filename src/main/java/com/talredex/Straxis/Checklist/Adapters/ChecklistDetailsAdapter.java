/*
 * Renders checklist items with a title, a description, an optional link icon and a tick toggle,
 * and acts as the click listener for all three. A tick is stored as "0" or "1" in the preferences
 * file named by listguid, under the key "listguid|itemId". getView reads the stored value into a
 * HashMap tag on the radioTop image. onClick flips that tag, swaps the drawable and commits the
 * new value. A click on the title or description of an item with a link opens it by type.
 */
package com.talredex.Straxis.Checklist.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Checklist.Model.CheckListItem;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;

import java.util.HashMap;
import java.util.List;

public class ChecklistDetailsAdapter extends ArrayAdapter<CheckListItem>
		implements View.OnClickListener {

	/**
	 * The constructor casts its Context to Activity, so callers must pass an Activity; it is used
	 * for downloadPdf.
	 */
	private Activity context;

	private SharedPreferences checkListPreferences;

	private List<CheckListItem> items;

	private int layout_resourceId;

	private String listguid;

	public ChecklistDetailsAdapter(Context context, int resourceID,
			List<CheckListItem> data, String listguid) {
		super(context, resourceID, data);
		this.context = (Activity) context;
		this.layout_resourceId = resourceID;
		this.items = data;
		this.listguid = listguid;
		// CheckListDetails opens this same file name; in CheckList's single-list mode listguid is
		// "0".
		checkListPreferences = context.getSharedPreferences(listguid,
				Activity.MODE_PRIVATE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layout_resourceId, null);
		}
		// Same last-row padding rule as ChecklistAdapter: 60 dp below only the final row.
		if (position == getCount() - 1) {
			int dpvalue = (int) (60 * ApplicationController.density);
			convertView.setPadding(0, 0, 0, dpvalue);
		} else
			convertView.setPadding(0, 0, 0, 0);
		TextView title = (TextView) convertView.findViewById(R.id.label);
		TextView des = (TextView) convertView.findViewById(R.id.des);
		ImageView checklistlink = (ImageView) convertView
				.findViewById(R.id.checklistlink);
		ImageView radioselect = (ImageView) convertView
				.findViewById(R.id.radioselect);
		ImageView radioempty = (ImageView) convertView
				.findViewById(R.id.radioTop);
		// The title, description and link are read with length(), so the item getters must not
		// return null.
		String itemguid = items.get(position).getItemServId();
		String link = items.get(position).getItemLink();
		String desc = items.get(position).getItemDesc();
		String titleText = items.get(position).getItemTitle();
		if (titleText.length() == 0) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(titleText);
		}
		if (desc.length() == 0) {
			des.setVisibility(View.GONE);
		} else {
			des.setVisibility(View.VISIBLE);
			des.setText(desc);
		}

		String value = checkListPreferences.getString(
				buildSettingId(listguid, itemguid), "0");

		// On a recycled row without a link, the click listeners are removed so an old tag cannot
		// be opened.
		if (link.length() > 0) {
			checklistlink.setVisibility(View.VISIBLE);
			title.setTag(link);
			des.setTag(link);
			title.setOnClickListener(this);
			des.setOnClickListener(this);
		} else {
			checklistlink.setVisibility(View.GONE);
			title.setOnClickListener(null);
			des.setOnClickListener(null);
		}
		// radioselect is always hidden here; radioTop shows the state by swapping its drawable.
		radioselect.setVisibility(View.INVISIBLE);

		// A new map for each bind gives every row its own guid, value and listguid for onClick.
		HashMap<String, String> tag = new HashMap<String, String>();
		if (value.equalsIgnoreCase("0")) {
			radioempty.setImageResource(R.drawable.radio_empty);
		} else if (value.equalsIgnoreCase("1")) {
			radioempty.setImageResource(R.drawable.radio_select);
		}
		tag.put("guid", itemguid);
		tag.put("value", value);
		tag.put("listguid", listguid);
		radioempty.setTag(tag);
		radioempty.setOnClickListener(this);
		convertView.setTag(itemguid);
		return convertView;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.radioTop) {
			ImageView radio = (ImageView) v;
			HashMap<String, String> tag = (HashMap<String, String>) radio
					.getTag();
			String guid = tag.get("guid");
			String value = tag.get("value");
			String listguid = tag.get("listguid");
			// For example, a tag value of "0" becomes "1", radio_select is drawn and key "L|42" is
			// committed as "1"; any value other than "0" becomes "0".
			if (value.equals("0")) {
				value = "1";
				radio.setImageResource(R.drawable.radio_select);
			} else {
				value = "0";
				radio.setImageResource(R.drawable.radio_empty);
			}
			// Updating the tag lets a second click before the next rebind toggle the tick back.
			tag.put("value", value);
			radio.setTag(tag);
			SharedPreferences.Editor editor = checkListPreferences.edit();
			editor.putString(buildSettingId(listguid, guid), value);
			editor.commit();
		}

		else if (v.getId() == R.id.label) {
			// The tag holds the item link, and the listener is attached only when that link is
			// non-empty.
			String url = (String) v.getTag();
			processUrlClick(url);

		} else if (v.getId() == R.id.des) {
			String url = (String) v.getTag();

			processUrlClick(url);
		}
	}

	private String buildSettingId(String listguid, String itemguid) {
		StringBuilder sb = new StringBuilder();

		sb.append(listguid);
		sb.append("|");

		sb.append(itemguid);

		return sb.toString();
	}

	private void processUrlClick(String url) {
		// The PDF check runs first; the media extensions are compared without regard to case.
		String extension = Utils.getFileExtension(url);
		if (Utils.isUrlPdf(url, true)) {
			Utils.downloadPdf(context, url);
		} else if (extension.equalsIgnoreCase("mp4")
				|| extension.equalsIgnoreCase("mp3")
				|| extension.equalsIgnoreCase("m4a")) {
			Intent newintent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(url));
			getContext().startActivity(newintent);
		} else {
			// Any other link opens in URLWebView, started from the hosting activity with request
			// code 0.
			Intent intent = new Intent(getContext(), URLWebView.class);
			intent.putExtra("Link", url);
			intent.putExtra("Callingfrom", "Checklist");
			intent.putExtra("Title", "Details");
			((Activity) getContext()).startActivityForResult(intent, 0);

		}
	}
}
