package com.talredex.Straxis.FaithService.Activity;

import android.os.Bundle;
import android.view.View;

import com.talredex.Straxis.Common.Activity.BaseTabActivity;
import com.talredex.Straxis.FaithService.View.DailyPodcastsTab;
import com.talredex.Straxis.FaithService.View.DailyReadingsTab;
import com.talredex.Straxis.R;

/**
 * DailyReadings activity will display all the Bible readings and associated podcasts.
 **/
public class DailyReadings extends BaseTabActivity {

	/** Used for tab for readings. **/
	private DailyReadingsTab readingsView;

	/** Used for tab for associated podcasts. **/
	private DailyPodcastsTab podcastsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readingsView = new DailyReadingsTab(this);
		podcastsView = new DailyPodcastsTab(this);

		// The readings tab is added first and selected; the podcasts tab is added without being
		// selected.
		addTabToLayout(getString(R.string.readings), readingsView, 0, true);
		addTabToLayout(getString(R.string.podcasts), podcastsView, -1, false);
		setTitleText(getString(R.string.dailyreadings_heading));

		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
