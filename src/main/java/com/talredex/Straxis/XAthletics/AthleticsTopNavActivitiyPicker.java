package com.talredex.Straxis.XAthletics;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.XAthletics.Nuo.Activity.SportsImageGrid;
import com.talredex.Straxis.XAthletics.Nuo.Activity.SportsNews;
import com.talredex.Straxis.XAthletics.Nuo.Activity.SportsRoster;
import com.talredex.Straxis.XAthletics.Nuo.Activity.SportsSchedule;

import java.util.ArrayList;

/**
 * Helper class used for determining which activity to start based on
 * which submodule button on the top nav was selected for the athletics module
 */
public class AthleticsTopNavActivitiyPicker {

	public static final String NEWS = "athletics_news";
	public static final String SCHEDULE = "athletics_schedule";
	public static final String ROSTER = "athletics_roster";
	public static final String PHOTOS = "athletics_photos";
	
	/**
	 * @param  activity
	 * @return Intent for starting the corresponding activity from the top nav
	 * */
	public static Intent pickActivity(Activity activity, SubModuleData.SubModule subModule,
			ArrayList<SubModuleData.SubModule> subModuleItems, String strGameName, String strSportID) {
		// Stays null if the code identifier matches none of the four constants.
		Intent intent = null;
		
		// News
		if(subModule.getCodeIdentifier().equals(NEWS)) {
			intent = new Intent(activity, SportsNews.class);	
			
		// Schedule
		} else if(subModule.getCodeIdentifier().equals(SCHEDULE)) {
			intent = new Intent(activity, SportsSchedule.class);	
			
		// Roster
		} else if(subModule.getCodeIdentifier().equals(ROSTER)) {
			intent = new Intent(activity, SportsRoster.class);		
			
		// Photos
		} else if(subModule.getCodeIdentifier().equals(PHOTOS)) {
			intent = new Intent(activity, SportsImageGrid.class);
		}
		// An unknown top-nav code has no screen here: the caller gets null and stays where it is.
		if (intent == null) return null;
		
		Log.d("TAG", "" + subModuleItems.size());
		Log.d("TAG", "" + subModule.getSubModuleID());
		
		// Every target screen gets the full top nav list plus the game name and sport ID so it can
		// build the same top nav.
		intent.putParcelableArrayListExtra("topNavModules", subModuleItems);
		intent.putExtra("GameName", strGameName);
    	intent.putExtra("SportID", strSportID);
		
		return intent;
	}	
}
