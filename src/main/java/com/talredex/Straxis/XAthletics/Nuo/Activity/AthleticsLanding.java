/*
 * Builds the athletics landing screen from SubModuleData by sorting the enabled sub-modules by
 * group into top navigation, social icons and curved-list rows. Each call to setList rebuilds the
 * scroll view by running setupTopNavElements, setupSocialElements and setupListElements in that
 * order. onCreate fills icons, socialIcons and activites, which the builders look up by code
 * identifier. A tap either opens an activity registered in activites, passing the top-nav modules
 * and the title as extras, or starts the intent returned by parseItemClick. topNav is filled only
 * once, while the social icons and list rows are rebuilt on every call.
 */
package com.talredex.Straxis.XAthletics.Nuo.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData.SubModule;
import com.talredex.Straxis.UI.CurvedList.CurvedListAdapter;
import com.talredex.Straxis.UI.CurvedList.CurvedListItem;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XAthletics.Activity.Athletics;
import com.talredex.Straxis.XAthletics.Activity.SportsHeadlines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AthleticsLanding extends AbstractFramedSubModule {
	/**
	 * Compared with SubModule.getGroup() to choose where each enabled module appears.
	 */
	private static final String TOPNAV_GROUP_ID = "topnav";
	private static final String SOCIAL_GROUP_ID = "social";
	private static final String LIST_GROUP_ID = "list";
	private ScrollView scrollView;
	private LinearLayout listLayout;
	private LinearLayout socialLayout;
	/**
	 * Passed to list targets as the "topNavModules" parcelable list extra.
	 */
	private ArrayList<SubModule> topNav = new ArrayList<SubModule>();
	private List<SubModule> socialItems = new ArrayList<SubModule>();
	private ArrayList<CurvedListItem> curvedListItems;
	/**
	 * Lets a row's click handler find the module behind that row's CurvedListItem.
	 */
	private Map<CurvedListItem, SubModule> listMap = new HashMap<CurvedListItem, SubModule>();
	/**
	 * Five ids passed to CurvedListAdapter: the top, middle and bottom row drawables, then two
	 * colours. onCreate replaces all five with the athletics versions.
	 */
	protected int[] resources = { R.drawable.toprow,
			R.drawable.middlerow, R.drawable.bottomrow, R.color.curvedlist_row_title_color, R.color.black};
	protected HashMap<String, Drawable> icons = new HashMap<String, Drawable>();
	protected HashMap<String, Drawable> socialIcons = new HashMap<String, Drawable>();
	/**
	 * Maps a code identifier to the activity class that list taps open directly. Only the two
	 * identifiers set in setActivities are present.
	 */
	private HashMap<String, Class> activites = new HashMap<String, Class>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xathletics_nuo_athleticslanding_main);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Kept hidden until setList has filled it and made it visible.
		scrollView.setVisibility(ScrollView.INVISIBLE);
		socialLayout = (LinearLayout) findViewById(R.id.athleticsSocialLayout);
		resources[0] = R.drawable.athleticstoprow;
		resources[1] = R.drawable.athleticsmiddlerow;
		resources[2] = R.drawable.athleticsbottomrow;
		resources[3] = R.color.athletics_top_color;
		resources[4] = R.color.athletics_text_color;
		setActivityTitle(title);
		setListIcons();
		setSocialIcons();
		// The builders in setList read these three maps by code identifier.
		setActivities();
	}

	protected void setListIcons() {
		icons.put("athletics_headlines",
				Utils.getImage(context, null, R.drawable.news_row_thumb));
		icons.put("athletics_sports", Utils.getImage(context, null, R.drawable.sports));
		icons.put("subfeature_fanzone", Utils.getImage(context, null, R.drawable.fanzone));
		icons.put("subfeature_tickets", Utils.getImage(context, null, R.drawable.tickets));
		icons.put("athletics_default", Utils.getImage(context, null, R.drawable.linksicon));
	}

	protected void setSocialIcons() {
		socialIcons.put("athletics_facebook", Utils.getImage(context, null, R.drawable.facebookicon));
		socialIcons.put("athletics_twitter", Utils.getImage(context, null, R.drawable.twittericon));
		socialIcons.put("athletics_flickr", Utils.getImage(context, null, R.drawable.flickricon));
		socialIcons.put("athletics_youtube", Utils.getImage(context, null, R.drawable.youtubeicon));
	}

	private void setActivities() {
		ApplicationController appController = (ApplicationController) getApplication();
		// Each class comes from getCustomClasses, which is given the built-in activity as its
		// second argument.
		activites.put("athletics_sports", appController.getCustomClasses("athletics_sports", Athletics.class));
		activites.put("athletics_headlines", appController.getCustomClasses("athletics_headlines", SportsHeadlines.class));
	}

	@Override
	protected String getDefaultParam() {
		return "2";

	}

	@Override
	protected String getDefaultTitle() {
		return getString(R.string.athletics);
	}

	@Override
	protected void setList(SubModuleData data) {
		// A ScrollView can host only one direct child, so the previous content is removed before a
		// new background layout is added.
		scrollView.removeAllViews();
		// The int cast truncates; at density 1.5 these values are 15, 30 and 60 px.
		int DIP_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		int DIP_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		int DIP_40 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		// Cleared so that the isEmpty guard in setupSocialElements passes and the social icons are
		// rebuilt on each call.
		socialItems.clear();
		socialLayout.removeAllViews();
		listLayout = new LinearLayout(this);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// An empty 40dp spacer placed under the list inside the scrolled content.
		LinearLayout emptyLayout = new LinearLayout(this);
		emptyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				DIP_40));
		// Top-nav must be set up before any row is tapped, since row taps pass topNav as an extra.
		setupTopNavElements(data);
		setupSocialElements(data);
		setupListElements(data);
		LinearLayout background = new LinearLayout(this);
		background.setOrientation(LinearLayout.VERTICAL);
		background.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		background.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		listLayout.setPadding(DIP_20, DIP_10, DIP_20, 0);
		socialLayout.setVisibility(LinearLayout.VISIBLE);
		background.addView(listLayout);
		background.addView(emptyLayout);
		scrollView.addView(background);
		scrollView.setVisibility(ScrollView.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	private void setupSocialElements(SubModuleData data) {
		if (socialItems.isEmpty()) {
			for (SubModule element : data.getSubModules()) {
				if (element.getGroup().equals(SOCIAL_GROUP_ID)
						&& element.isEnabled()) {
					socialItems.add(element);
				}
			}
			// Each icon gets 10dp of left padding to separate it from its neighbour.
			int UNIT_10 = Utils.dipConverter(context, 10);
			for (int i = 0; i < socialItems.size(); i++) {
				ImageView socialImage = new ImageView(this);
				socialImage.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				socialImage.setPadding(UNIT_10, 0, 0, 0);
				// An identifier missing from socialIcons yields null from the map, so the view
				// gets no drawable.
				socialImage.setImageDrawable(socialIcons.get(socialItems.get(i)
						.getCodeIdentifier()));
				// The module is stored as the tag so that the one shared listener can tell which
				// icon was tapped.
				socialImage.setTag(socialItems.get(i));
				socialImage.setOnClickListener(socialElementClickListener);
				socialLayout.addView(Utils.wordOver(context, socialImage, socialItems.get(i).getTitle()));
			}
		}
	}
	
	private void setupListElements(SubModuleData data){
		curvedListItems = new ArrayList<CurvedListItem>();

		for (SubModule element : data.getSubModules()) {
			if (element.getGroup().equals(LIST_GROUP_ID)
					&& element.isEnabled()) {
				CurvedListItem cItem = new CurvedListItem();
				
				cItem.setIcon(getResources().getDrawable(getDefaultIcon(element.getCodeSegmentID())));
				cItem.setTitle(element.getTitle());
				// Identifiers without their own entry fall back to the icon stored under
				// "athletics_default".
				if (icons.containsKey(element.getCodeIdentifier()))
				{
					cItem.setIcon(icons.get(element.getCodeIdentifier()));
				}
				else{
					cItem.setIcon(icons.get("athletics_default"));
				}
				curvedListItems.add(cItem);
				listMap.put(cItem, element);
			}
		}
		CurvedListAdapter adapter = new CurvedListAdapter(
				this, curvedListItems,
				resources);
		// Row views are built once through the adapter, each with null convertView and parent, and
		// added directly to listLayout instead of going into a ListView.
		for (int i = 0; i < adapter.getCount(); i++) {
			View cView = adapter.getView(i, null, null);
			// The tag holds the row index, which leads to curvedListItems, then to listMap and
			// finally to the module. Both the rows and curvedListItems are rebuilt together on
			// each call, so the indexes stay aligned.
			cView.setTag(i);
			cView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SubModule sModule = listMap.get(curvedListItems
							.get((Integer) v.getTag()));
							Intent i = null;
					// For a registered identifier the title is trimmed and sent as "GameName",
					// which SportsHeadlines uses as its screen title.
					if (activites.containsKey(sModule.getCodeIdentifier())) {
						i = new Intent(AthleticsLanding.this, activites.get(sModule.getCodeIdentifier()));
						i.putParcelableArrayListExtra("topNavModules", topNav);
						i.putExtra("athleticslanding", true);
						i.putExtra("GameName",sModule.getTitle().toString().trim());
						
					} else {
						// Unregistered modules get their intent from parseItemClick.
						i = parseItemClick(sModule);
					}

					startActivityForResult(i, 0);
				}
			});
			listLayout.addView(cView);
		}
	}

	private void setupTopNavElements(SubModuleData data) {
		// Filled only on the first call, so later data does not change the top-nav modules.
		if (topNav.isEmpty()) {
			for (SubModule element : data.getSubModules()) {
				if (element.getGroup().equals(TOPNAV_GROUP_ID)
						&& element.isEnabled()) {
					topNav.add(element);
				}
			}
		}
	}

	private View.OnClickListener socialElementClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag was set to the module in setupSocialElements.
			SubModule subModule = (SubModule) v.getTag();
			Intent i = parseItemClick(subModule);
			startActivityForResult(i, 0);

		}
	};
	
	@Override
	protected void onBackButtonPressed(View view) {
		this.finish();
	}
	
	@Override
	protected void onForwardButtonPressed(View view) {
	}
}
