/*
 * Shows the details of one building, taken entirely from extras on the launching intent: its name,
 * an icon loaded by URL, up to three address lines and an optional description. The URL, campus id
 * and building id it received are kept in fields between onCreate and the back handlers. Pressing
 * the on-screen back button or the hardware back key puts those same three values into a RESULT_OK
 * result intent aimed at CampusMap and finishes.
 */
package com.talredex.Straxis.XCampusMap.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;

public class CampusMapDetail extends BaseFrameActivity {

	private Parcelable mapFeed;
	/**
	 * Filled in onCreate and later copied unchanged into the result intent; the key "BuidingID"
	 * has to be used exactly as spelled here on both the read and the write side.
	 */
	private String urlMapFeed;
	private String currentCampusId;
	private String currentBuildingId;

	/*
	 * Overrides abstract ImageLoader.ImageConfig to supply parameters to the
	 * ImageLoader.displayImage() function
	 */

	private ImageLoader.ImageConfig buildingSize = new ImageLoader.ImageConfig() {

		// images are not kept at a fixed aspect
		public boolean isFixAspect() {
			return false;
		}

		// define image width
		public int getWidth() {
			// High resolution is checked first, so if both flags are set the width is 90; if
			// neither is set it falls back to 60.
			if (ApplicationController.isHighResolution) {
				return 90;
			} else if (ApplicationController.isLowResolution) {
				return 45;
			}
			return 60;
		}

		// define image height
		public int getHeight() {
			// Uses the same values as getWidth, so the icon box is always square, for example 45
			// by 45 on a low-resolution device.
			if (ApplicationController.isHighResolution) {
				return 90;
			} else if (ApplicationController.isLowResolution) {
				return 45;
			}
			return 60;
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xcampusmap_campusmapdetails_main);
		mapFeed = getIntent().getParcelableExtra("mapFeed");
		urlMapFeed = getIntent().getStringExtra("Url");
		currentCampusId = getIntent().getStringExtra("CampusID");
		currentBuildingId = getIntent().getStringExtra("BuidingID");

		TextView nameofBuilding = (TextView) inflatedView
				.findViewById(R.id.displayname);
		nameofBuilding.setText(getIntent().getStringExtra("name"));

		ImageLoader imageLoader = new ImageLoader(this);

		ImageView buildIcon = (ImageView) inflatedView.findViewById(R.id.image);
		buildIcon.setTag(getIntent().getStringExtra("imgURL"));
		// display the image in ImageView
		imageLoader.displayImage(getIntent().getStringExtra("imgURL"), this,
				buildIcon, buildingSize);

		TextView address1 = (TextView) inflatedView
				.findViewById(R.id.displayaddress);
		TextView address2 = (TextView) inflatedView
				.findViewById(R.id.displayaddress1);
		TextView address3 = (TextView) inflatedView
				.findViewById(R.id.displayaddress2);

		// With an "address1" extra there are up to three lines: the street, an optional second
		// line, then "city state zip" in the third view. Without it, "city state zip" goes into
		// the first view instead and the other two are left alone. A missing city, state or zip
		// shows up as the text "null" in the joined string.
		if (getIntent().hasExtra("address1")) {
			address1.setVisibility(View.VISIBLE);
			address1.setText(getIntent().getStringExtra("address1"));

			if (getIntent().hasExtra("address2")) {
				address2.setVisibility(View.VISIBLE);
				address2.setText(getIntent().getStringExtra("address2"));
			}

			address3.setVisibility(View.VISIBLE);
			address3.setText(getIntent().getStringExtra("city") + " "
					+ getIntent().getStringExtra("state") + " "
					+ getIntent().getStringExtra("zip"));

		} else {
			address1.setText(getIntent().getStringExtra("city") + " "
					+ getIntent().getStringExtra("state") + " "
					+ getIntent().getStringExtra("zip"));
		}

		LinearLayout descriptionLayout = (LinearLayout) inflatedView
				.findViewById(R.id.descriptionlayout);
		// The description block is only made visible and filled when the extra is present;
		// otherwise it keeps the visibility set in the layout.
		if (getIntent().hasExtra("description")) {
			descriptionLayout.setVisibility(View.VISIBLE);
			TextView descriptionText = (TextView) inflatedView
					.findViewById(R.id.displaydescription);
			descriptionText.setText(getIntent().getStringExtra("description"));

		}
		setActivityTitle(R.string.detailsHeading);
	}

	@Override
	protected void onBackButtonPressed(View v) {
		// Builds the same result intent as the back-key path in onKeyDown, so the two exits return
		// identical data.
		Intent i2 = new Intent(CampusMapDetail.this, CampusMap.class);
		i2.putExtra("Url", urlMapFeed);
		i2.putExtra("CampusID", currentCampusId);
		i2.putExtra("BuidingID", currentBuildingId);
		setResult(RESULT_OK, i2);
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
	}

	/**
	 * For the back key this sets the result and finishes, but it still falls through to super, so
	 * the base handling runs for every key, including back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i2 = new Intent(CampusMapDetail.this, CampusMap.class);
			i2.putExtra("Url", urlMapFeed);
			i2.putExtra("CampusID", currentCampusId);
			i2.putExtra("BuidingID", currentBuildingId);
			setResult(RESULT_OK, i2);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}
}
