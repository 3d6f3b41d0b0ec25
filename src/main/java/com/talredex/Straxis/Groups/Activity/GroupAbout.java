/*
 * Shows the About tab of a group's profile. It reads the username, password and Group from the
 * launching Intent, then draws the group's image, name and description, and sets up the reply
 * button and the three-tab bar. The tab screens pass these same three extras to each other, so the
 * next tab receives the same login and group. Drawing happens in onResume, after onCreate has
 * stored the extras.
 */
package com.talredex.Straxis.Groups.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.Groups.Model.Group;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;

public class GroupAbout extends BaseFrameActivity {

	/**
	 * Taken from the launching Intent and passed on unchanged to every screen this one starts.
	 */
	private String username;
	private String password;
	private Group group;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentPane(R.layout.groups_groupabout_main);
		this.setActivityTitle(R.string.GroupProfile);

		// The header's expand button works as the reply action and opens GroupReply with the same
		// three extras; this class does not handle the result, but returning resumes this screen
		// and onResume redraws it.
		ImageButton replyButton = (ImageButton) findViewById(R.id.expandButton);
		replyButton.setVisibility(View.VISIBLE);
		replyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupAbout.this, GroupReply.class);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				intent.putExtra("group", group);
				startActivityForResult(intent, 0);
			}
		});
		// The right tab gets the darker straxis_blue to mark About as the current tab, while the
		// other two get hilite_blue.
		findViewById(R.id.left_layout).setBackgroundResource(
				R.color.hilite_blue);
		findViewById(R.id.middle_layout).setBackgroundResource(
				R.color.hilite_blue);
		findViewById(R.id.right_layout).setBackgroundResource(
				R.color.straxis_blue);
		findViewById(R.id.left_layout).setOnClickListener(leftTabClicked);
		findViewById(R.id.middle_layout).setOnClickListener(middleTabClicked);
		findViewById(R.id.right_layout).setOnClickListener(rightTabClicked);
		// The listeners read these fields when clicked, not when attached, so filling them after
		// the listeners are set still passes on the right values.
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		group = (Group) getIntent().getParcelableExtra("group");
		imageLoader = new ImageLoader(this);

	}

	/**
	 * Each tab listener starts the sibling screen and finishes this one, so switching tabs
	 * replaces the screen instead of stacking another copy behind it.
	 */
	private View.OnClickListener leftTabClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GroupAbout.this, GroupDiscussions.class);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			intent.putExtra("group", group);
			GroupAbout.this.startActivity(intent);
			GroupAbout.this.finish();
		}
	};

	private View.OnClickListener middleTabClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GroupAbout.this, GroupMember.class);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			intent.putExtra("group", group);
			GroupAbout.this.startActivity(intent);
			GroupAbout.this.finish();
		}
	};

	// Already on the about tab, nothing to do
	private View.OnClickListener rightTabClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * setData runs on every resume, so the profile is redrawn after returning from GroupReply.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setData();
	}

	private void setData() {
		ImageView imgGroup = (ImageView) findViewById(R.id.imgGroup);
		// The tag stores the URL being loaded into this view.
		imgGroup.setTag(group.getUrlToImage());
		imageLoader.displayImage(group.getUrlToImage(), this, imgGroup,
				new ImageLoader.ImageConfig() {

					@Override
					public int getWidth() {
						// Asks for a 93dp square; applyDimension converts dp to pixels and the
						// cast truncates, e.g. 93dp at density 1.5 is 139.5, which becomes 139.
						return (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 93, getResources()
										.getDisplayMetrics());
					}

					@Override
					public int getHeight() {
						return (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 93, getResources()
										.getDisplayMetrics());
					}

					@Override
					public boolean isFixAspect() {
						return false;
					}
				});
		imgGroup.setVisibility(View.VISIBLE);
		TextView tvGroupName = (TextView) findViewById(R.id.tvGroupName);
		tvGroupName.setText(group.getName());
		TextView tvGroupDes = (TextView) findViewById(R.id.tvGroupDes);
		// With a null description the text view keeps whatever text it already had, such as the
		// layout's default.
		if (group.getDescription() != null)
			tvGroupDes.setText(group.getDescription());
	}

	/**
	 * Back closes this tab without opening another.
	 */
	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {

	}
}
