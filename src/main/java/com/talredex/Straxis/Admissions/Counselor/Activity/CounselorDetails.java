/*
 * Shows one counselor's profile, chosen by matching the intent's "counselorGuid" extra against the
 * holder's full list and then its search results, and lets the user flip between the two pages of
 * a ViewFlipper. onCreate fills the name, title, contact and bio views, hides each optional field
 * that is empty, and loads the images; if nothing matches, it shows a toast and finishes. The grid
 * button depends on the "fromGrid" extra and on which page is showing: flipView updates its icon
 * and visibility after every flip, and gridListener either flips away from the bio page or closes
 * the activity.
 */
package com.talredex.Straxis.Admissions.Counselor.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talredex.Straxis.Admissions.Counselor.CounselorListHolder;
import com.talredex.Straxis.Admissions.Counselor.Model.Counselor;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

/**
 * Counselor details activity shows details for a counselor (Name, Bio, etc), and rotates between a bio text
 * view and a bio picture view.
 * The counselor to show is chosen based on counselor guid in the intent.
 * If there is no such counselor in the list, the activity finishes.
 *
 */
public class CounselorDetails extends BaseFrameActivity {
	
	private ImageLoader imageLoader;
	private ImageView grid;
	private ViewFlipper flipper;
	private ArrayList<Counselor> counselors = null;
	private Counselor counselor = null;
	private String guid;
	/**
	 * Stays false when the extra is absent; it decides whether the grid button shows on the photo
	 * page and whether tapping it there finishes the activity.
	 */
	private boolean fromGrid = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.admissions_counselor_counselordetails_main);
		grid = (ImageView) this.findViewById(R.id.gridButton);
		grid.setVisibility(View.VISIBLE);
        grid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	bb.refreshView();
                }
                
            }
        });
		setActivityTitle(R.string.counselorheading);
		
		Bundle bundle = getIntent().getExtras();
		guid = bundle.getString("counselorGuid");
		if(bundle.containsKey("fromGrid"))
			fromGrid = bundle.getBoolean("fromGrid");
		
		// The button starts hidden here when not opened from the grid; flipView later shows or
		// hides it again after each flip.
		if(!fromGrid)
		    grid.setVisibility(View.GONE);
		
		imageLoader = new ImageLoader(this);
		
		// The match is case-insensitive, and the first match wins if two counselors share a GUID.
		// A search may find counselors the full list lacks, so its results are looked in too.
		counselors = new ArrayList<Counselor>(CounselorListHolder.getInstance().getCounselors());
		counselors.addAll(CounselorListHolder.getInstance().getSearchResults());
		for(int i=0;i<counselors.size();i++) {
			Counselor testCounselor = counselors.get(i);
			if(testCounselor.getIServGUID().equalsIgnoreCase(guid)) {
				counselor = testCounselor;
				break;
			}
		}
		if(counselor!=null) {
			// Prefixes a non-empty phone with the label and a space, e.g. "123" becomes
			// "<counselorphone> 123", since the second insert goes in front of the first; an empty
			// phone stays empty and its row is hidden below.
			StringBuilder phoneDisplay = new StringBuilder(counselor.getPhone());
			if (phoneDisplay.length()>0) {
				phoneDisplay.insert(0, " ").insert(0, getString(R.string.counselorphone));
			}
			String title = counselor.getTitle();
			String email = counselor.getEmail();
			String link = counselor.getLink();
			String fullBio = counselor.getDetails();
			
			//Setup view flipper
			flipper = (ViewFlipper) findViewById(R.id.flipper);
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.grow_fade_in_center));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.shrink_fade_out_center));
			
			// Tapping either flipper page advances to the next one.
			findViewById(R.id.bio).setOnClickListener(flipListener);
			findViewById(R.id.photo).setOnClickListener(flipListener);
			grid.setOnClickListener(gridListener);
			
			//Map all controls
			TextView counselorName = (TextView)findViewById(R.id.counselorName); 
			TextView jobTitle = (TextView)findViewById(R.id.counselorTitle);
			TextView bioName = (TextView)findViewById(R.id.bioName);
			TextView bioTitle = (TextView)findViewById(R.id.bioTitle);
			TextView bioEmail = (TextView)findViewById(R.id.bioEmail);
			TextView bioPhone = (TextView)findViewById(R.id.bioPhone);
			TextView bioWeb = (TextView)findViewById(R.id.bioWeb);
			ImageView photoBig = (ImageView)findViewById(R.id.photoBig);
			ImageView bioPhoto = (ImageView)findViewById(R.id.bioPhoto);
			WebView wv = (WebView)findViewById(R.id.counselorBio);
            wv.getSettings().setDefaultTextEncodingName("utf-8");
			
			//Set controls
			counselorName.setText(counselor.getFullName());
			bioName.setText(counselor.getFullName());
			// An empty title hides both the header title and the bio title, so no blank rows are
			// left.
			if (title.length()>0) {
				jobTitle.setText(title);
				bioTitle.setText(title);
			} else {
				jobTitle.setVisibility(View.GONE);
				bioTitle.setVisibility(View.GONE);
			}
			if (email.length()>0) {
				bioEmail.setText(email);
			} else {
				bioEmail.setVisibility(View.GONE);
			}
			if(phoneDisplay.length()>0) {
				bioPhone.setText(phoneDisplay);
			} else {
				bioPhone.setVisibility(View.GONE);
			}
			if (link.length()>0) {
				bioWeb.setText(link);
			} else {
				bioWeb.setVisibility(View.GONE);
			}
			// The bio is passed through Utils.getWebString and loaded as HTML, with UTF-8 given
			// both here and as the WebView's default encoding.
			wv.loadData(Utils.getWebString(fullBio) , "text/html", "utf-8");
			
			//Counselor images
			imageLoader = new ImageLoader(this); 

			// Each image view is tagged with the same URL it is then given to display, the same
			// pairing the search list uses for its row photos.
			photoBig.setTag(counselor.getImgLarge());
			bioPhoto.setTag(counselor.getImgProfile());

			imageLoader.displayImage(counselor.getImgLarge(), this,photoBig,null);
			imageLoader.displayImage(counselor.getImgProfile(), this,bioPhoto,null);
		}
		else
		{
			// Nothing is filled in or wired up on this path, so none of the listeners can fire
			// before finish takes effect.
			Toast.makeText(this, "Counselor not found", Toast.LENGTH_LONG).show();
			finish();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	protected void onForwardButtonPressed(View v)
	{
		
	}
	
	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}
	
	private View.OnClickListener gridListener = new View.OnClickListener() {
		public void onClick(View v) {
			// On the bio page a grid tap flips to the other page; on any other page it closes the
			// activity only when it was opened from the grid.
			if (flipper.getCurrentView().getId() == R.id.bio) {
				flipView();
			} else {
				if(fromGrid) {
				   finish();
				}
			}
		}
	};

	private View.OnClickListener flipListener = new View.OnClickListener() {
		public void onClick(View v) {
			flipView();
		}
	};

	/**
	 * Advances the flipper, then sets the grid button for the new page: on the bio page it shows
	 * the big-photo icon; elsewhere it shows the group icon if opened from the grid, and hides the
	 * button otherwise.
	 */
	private void flipView() {
		flipper.showNext();
		
		//Display grid button on Bitmap view only if fromGrid is true
		if(flipper.getCurrentView().getId() == R.id.bio) {
			grid.setImageDrawable(getResources().getDrawable(R.drawable.bigphotoicon));
			grid.setVisibility(View.VISIBLE);
		} else {
			if(fromGrid){
				grid.setImageDrawable(getResources().getDrawable(R.drawable.groupphotoicon));
				grid.setVisibility(View.VISIBLE);
			} else
			    grid.setVisibility(View.GONE);
		}
	}
	
}
