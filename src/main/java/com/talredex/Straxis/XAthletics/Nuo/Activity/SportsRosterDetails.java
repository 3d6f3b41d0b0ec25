/*
 * Shows one roster participant taken from the launching Intent: the "GameName" extra becomes the
 * title, and the parcelable "participant" supplies a picture, a name, a description and a list of
 * points. Each point becomes one inflated key/value row appended to pointsTable. The picture is
 * loaded through ImageLoader at the size given by playerImageSize. The back button closes the
 * screen and the forward button does nothing.
 */
package com.talredex.Straxis.XAthletics.Nuo.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.XAthletics.Model.Roster;

import java.util.List;

public class SportsRosterDetails extends BaseFrameActivity{

	private String strGameName;
	/**
	 * Sizes are converted from dp to pixels each time they are asked for, using the current
	 * display metrics; at a density of 2.0, 100 dp gives 200 px wide and 140 dp gives 280 px high.
	 */
	private ImageLoader.ImageConfig playerImageSize = new ImageLoader.ImageConfig() {
		public boolean isFixAspect() { return false; }
		public int getWidth() {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		}
		public int getHeight() {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentPane(R.layout.xathletics_nuo_sportsrosterdetails_main);

		strGameName = getIntent().getStringExtra("GameName");
		setActivityTitle(strGameName);

		// The Intent must carry a "participant" extra, since its getters are called below without
		// a null check.
		Roster.Participant participant = (Roster.Participant) getIntent().getParcelableExtra("participant");		
		
		ImageLoader imageLoader = new ImageLoader(this);
		ImageView imgPlayerPic = (ImageView)findViewById(R.id.imgPlayerPic);
		imgPlayerPic.setTag(participant.getImageURL());		
		imageLoader.displayImage(participant.getImageURL(), this, imgPlayerPic, playerImageSize);		
		
		TextView tvPlayerName = (TextView) findViewById(R.id.tvPlayerName);
		tvPlayerName.setText(participant.getName());
		
		TextView tvPlayerDetails = (TextView) findViewById(R.id.tvPlayerDetails);
		tvPlayerDetails.setText(participant.getDescription());
		
		LinearLayout pointsTable = (LinearLayout) findViewById(R.id.pointsTable);
		
		// One row per point, in list order; an empty points list leaves the table with no rows.
		for(int i=0;i<participant.getPoints().size();i++){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// This margin is in raw pixels, not dp, so the gap between rows shrinks on denser
			// screens.
			params.bottomMargin = 10;
			LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			// Inflated with no parent, so the row's size comes from the params passed to addView
			// below rather than from its layout root.
			View view = inflater.inflate(R.layout.xathletics_nuo_sportsrosterdetails_row, null);
			TextView tvFieldType = (TextView) view.findViewById(R.id.field_type);
			tvFieldType.setText(participant.getPoints().get(i).getKey());
			TextView tvFieldValue = (TextView) view.findViewById(R.id.field_value);
			tvFieldValue.setText(participant.getPoints().get(i).getValue());
			
			pointsTable.addView(view, params);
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
	 * Renders Roster.Point items as the same key/value rows, reusing convertView and inflating
	 * resourceID only when none is given.
	 */
	private class CustomAdapter extends ArrayAdapter<Roster.Point> {
		private int resourceID;
		public CustomAdapter(Context context, int textViewResourceId,
				List<Roster.Point> objects) {
			super(context, textViewResourceId, objects);
			resourceID = textViewResourceId;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Every row reports disabled, so rows cannot be selected or clicked.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				convertView = inflater.inflate(resourceID, null);
			}
			
			TextView tvFieldType = (TextView) convertView.findViewById(R.id.field_type);
			tvFieldType.setText(getItem(position).getKey());
			
			TextView tvFieldValue = (TextView) convertView.findViewById(R.id.field_value);
			tvFieldValue.setText(getItem(position).getValue());
			
			return convertView;
		}
	}
}
