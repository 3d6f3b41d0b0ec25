/*
 * Lists the games of one sport, identified by the "SportID" extra and titled by the "GameName"
 * extra. Each onResume calls retreiveFeed, which downloads into scheduleParser only while it holds
 * no games and otherwise reuses what is already parsed. Both paths end in onFeedRetrevied: a
 * non-empty schedule fills the list through setList, an empty one shows a toast and resets the
 * saved campus, and any other status shows DIALOG_NO_NET. Each row's date and time text is cut out
 * of the game's event-time string by word position, using getDateString, getTimeString and
 * getAmPmTimeString. Choosing a different top-nav entry opens that screen and finishes this one.
 */
package com.talredex.Straxis.XAthletics.Nuo.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XAthletics.AthleticsTopNavActivitiyPicker;
import com.talredex.Straxis.XAthletics.Model.Game;
import com.talredex.Straxis.XAthletics.Parser.ScheduleParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SportsSchedule extends TopNavStyler {

	private ScheduleParser scheduleParser = new ScheduleParser();
	private String strGameName,strSportID;
	private boolean isAccessibilityEnabled = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The accessibility flag is consulted later by setList and by the row adapter to decide
		// selector and row colours.
		isAccessibilityEnabled = ((ApplicationController)getApplicationContext()).isAccessibilityEnabled();
		super.onCreate(savedInstanceState);		
		this.strGameName = getIntent().getStringExtra("GameName");
		this.strSportID = getIntent().getStringExtra("SportID");
		titleTextView.setText(strGameName);
		this.setTitle(strGameName);
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Runs on every resume, but a download only happens when the parser has no games yet.
		retreiveFeed();
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

	}

	@Override
	protected void onTopNavClicked(View v, SubModuleData.SubModule subModule) {
		Log.d("Test",""+subModule.getSubModuleID());
		// Clicking the entry for this screen is ignored; a null Intent from the picker also leaves
		// the user here.
		if(!subModule.getCodeIdentifier().equals(getCurrentCodeSegmentIdentifier())){
			Intent intent = AthleticsTopNavActivitiyPicker.pickActivity(this, subModule, this.subModuleItems, this.strGameName,this.strSportID);
			if (intent == null) return;
			this.startActivity(intent);
			// Finishing keeps tab switches from stacking screens on the back stack.
			finish();
		}
	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		SharedPreferences myPrefs = getSharedPreferences("u360prefs", MODE_PRIVATE);		
		// "none" means no campus filter; the same value is written back when a filtered schedule
		// comes back empty.
		String selectedCampusID = myPrefs.getString("athleticsCampusID", "none");
		if(scheduleParser==null || scheduleParser.getSchedule().getGameCount()==0){			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// For sport "12" and campus "3" the query carries s=12 and CampusId=3; with no campus
			// only s is sent.
			nvps.add(new BasicNameValuePair("s", strSportID));
			if(!selectedCampusID.equals("none"))
				nvps.add(new BasicNameValuePair("CampusId", selectedCampusID));
			String strFeedURL = Utils.buildFeedUrl(this, R.string.athleticsScheduleFeed, nvps);			
			// The cache key is per sport, and this activity is passed as the callback that
			// receives onFeedRetrevied.
			downloadTask = new DownloadOrRetreiveTask(SportsSchedule.this, "Athletics_Schedule_"+strSportID, null, strFeedURL, scheduleParser, false, SportsSchedule.this);			
			downloadTask.execute();
		}
		else
			onFeedRetrevied(HttpStatus.SC_OK);
	}

	@Override
	protected void setList() {
		//For accessibility support
		if (isAccessibilityEnabled) {
			listView.setFocusable(false);
			listView.setSelector(R.drawable.list_view_normal_selector);
		} else {
			listView.setFocusable(false);
		}
		// The adapter is handed the parser's own game list.
		listView.setAdapter(new CustomAdapter(this, scheduleParser.getSchedule().getGames(),R.layout.xathletics_scheduleevent_row));
		
		listView.requestLayout();
		listView.invalidate();
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		setListPositon();
	}

	@Override
	public void onFeedRetrevied(int statusCode) {		
		
		if(statusCode == HttpStatus.SC_OK){
			// A 200 response with zero games is treated as "no schedule", not as a network
			// failure.
			if(scheduleParser.getSchedule().getGameCount() > 0)
				setList();
			else {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(this, R.string.schedule_none, Toast.LENGTH_LONG).show();
				SharedPreferences prefs = getSharedPreferences("u360prefs", MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();

				// Clearing the campus makes the next retrieval unfiltered.
				edit.putString("athleticsCampusID", "none");
				edit.commit();
			}
		}else{
			progressBar.setVisibility(View.GONE);
			// Any status other than 200 brings up DIALOG_NO_NET.
			showDialog(DIALOG_NO_NET);
		}

	}
	class CustomAdapter extends ArrayAdapter<Game> {
		Activity context;
		int resource;
		ArrayList<Game> games;
		
		CustomAdapter(Activity context, ArrayList<Game> games, int resource) {
			super(context, resource, games);
			this.context = context;
			this.resource = resource;
			this.games = games;
		}
		public View getView(final int position, View convertView, ViewGroup parent){
			View row = convertView;
			if(row == null){
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(resource, null);
			}
			if (!(SportsSchedule.this.isAccessibilityEnabled)) {
				RelativeLayout l1 = (RelativeLayout) row
						.findViewById(R.id.schedulerow);
				// set listview colors
				if (position % 2 != 0) {
					l1.setBackgroundColor(Color.LTGRAY);
				}else {
					l1.setBackgroundColor(Color.WHITE);
				}
			}
			TextView EventTitle = (TextView) row.findViewById(R.id.EventTitle); 				
			EventTitle.setText(games.get(position).getOpponent());
			TextView eventdate = (TextView) row.findViewById(R.id.eventdate);
			String timeevent=games.get(position).getEventTime();
			
			eventdate.setText(getDateString(timeevent));
			
			TextView eventtime = (TextView) row.findViewById(R.id.eventtime);
			// "DontShow" blanks the time, a time word of "00:00:00" shows "TBD", and anything else
			// is converted to AM/PM.
			if(timeevent.equalsIgnoreCase("DontShow"))
			{
				eventtime.setText(" ");
			}
			else if(getTimeString(timeevent).trim().equalsIgnoreCase("00:00:00"))
			{
				eventtime.setText("TBD");

			}else {
				String time=getAmPmTimeString(getTimeString(timeevent).trim());
				eventtime.setText(time);
			}
			TextView EventLocation = (TextView) row.findViewById(R.id.EventLocation); 				
			EventLocation.setText(games.get(position).getLocation());	

			TextView HomeScore = (TextView) row.findViewById(R.id.HomeScore); 				
			HomeScore.setText(games.get(position).getHomeScore());
			TextView OpponentScore = (TextView) row.findViewById(R.id.OpponentScore); 				
			OpponentScore.setText(games.get(position).getOpponentScore());
			TextView EventResult = (TextView) row.findViewById(R.id.EventResult); 	
			String result=games.get(position).getResult();
			EventResult.setText(result);
			
			TextView dash=(TextView) row.findViewById(R.id.dash);
			
			// The dash is shown only when a result text exists.
			if(result.equalsIgnoreCase("")){
				dash.setText(" ");				
			}else
			dash.setText("-");
			
			return row;
		}
	}
	// Strips <...> tags from the given text
	public String getDesString(String str)
	{
		// A closed tag is removed whole, so "x<b>y" gives "xy"; an unclosed '<' drops only that
		// character, so "a<b" gives "ab".
		StringBuffer strin=new StringBuffer();
		StringBuffer strout=new StringBuffer();
		int i,j=0;
		for(i=0;i<str.length();i++){
			char c=str.charAt(i);
			if(c=='<')
			{
				strin.append(c);
				for(j=i+1;j<str.length();j++)
				{
					c=str.charAt(j);
					strin.append(c);
					if(c=='>')
					{
						i=j;
						break;
					}

				}
			}
			else
			{
				strout.append(c);
			}			

		}

		return strout.toString();
	}

	// Returns the word after the fourth space
	public String getTimeString(String str)
	{
		StringBuffer out=new StringBuffer();
		StringBuffer str1=new StringBuffer();
		int i,j=0;
		int count=0;
		// For "A B C D E F" the fourth space is the one after "D", so the result is "E"; fewer
		// than four spaces give an empty string.
		for(i=0;i<str.length();i++){
			char c=str.charAt(i);
			if(c==' ')
			{
				count++;
				if(count==4)
				{
					for(j=i+1;j<str.length();j++)
					{
						c=str.charAt(j);
						if(c==' ' )
						{
							i=j;
							break;
						}
						str1.append(c);
					}
				}
			}
			else{
				out.append(c);
			}

		}

		return str1.toString();
	}
	// Returns the word after the second space followed by the word after the first space
	public String getDateString(String str)
	{
		int i,j=0;
		StringBuffer out=new StringBuffer();
		StringBuffer str1=new StringBuffer();
		int count=0;
		Log.e(getClass().getSimpleName(), " Date in Getview str "+str);

		// For "A B C D E" this first pass collects "C", the word after the second space.
		for(i=0;i<str.length();i++){
			char c=str.charAt(i);
			if(c==' ')
			{
				count++;
				if(count==2)
				{
					for(j=i+1;j<str.length();j++)
					{
						c=str.charAt(j);
						if(c==' ' )
						{
							i=j;
							break;
						}
						str1.append(c);
					}
				}
			}
			else {
				out.append(c);
			}
		}

		str1.append(' ');
		// This second pass appends the word after the first space together with its trailing
		// space, so "A B C D E" gives "C B ".
		for(i=0;i<str.length();i++)
		{
			char c=str.charAt(i);
			if(c==' ')
			{
				for(j=i+1;j<str.length();j++)
				{
					c=str.charAt(j);		
					str1.append(c);
					if(c==' ')
					{
						break;
					}
				}
				break;

			}
			else{
				out.append(c);
			}
		}


		return str1.toString();

	}

	// Converts "HH:mm:ss" to a 12-hour "hh:mm AM/PM" string
	public String getAmPmTimeString(String str)
	{
		StringBuffer Time=new StringBuffer ();
		StringBuffer TimeAmPm=new StringBuffer();
		
		// The literal text "null" or no time at all yields an empty string instead of a parse.
		if(!str.equals("null") && str.length() > 0){

		int i,j=0,IntTime;
		for(i=0;i<str.length();i++)
		{
			char ch = str.charAt(i);
			if(ch==':')
			{
				// Everything before the first colon must parse as an integer, or this throws
				// NumberFormatException.
				IntTime= Integer.parseInt(TimeAmPm.toString());

				// For "14:30:00" the hour 14 becomes 2, the "14" already copied is deleted and
				// replaced by "02", and the minutes "30" follow, giving "02:30 PM". For "09:15:00"
				// the hour is kept, giving "09:15 AM", and "12:00:00" gives "12:00 PM".
				if(IntTime>12){
					IntTime=IntTime%12;

					Time.delete(0, 2);
					if(IntTime>0&&IntTime<10){
						Time.append(0);
					}
					Time.append(IntTime);
					Time.append(':');
				}else {
					Time.append(':');
				}
				for(j=i+1;j<str.length();j++)
				{
					ch = str.charAt(j);
					if(ch==':'){
						break;
					}
					Time.append(ch);
					
			}
				break;
			}
		
			else{
				Time.append(ch);
				TimeAmPm.append(ch);
			}
		}
		// The original hour decides the suffix: below 12 gives AM, and 12 or more gives PM.
		if(Integer.parseInt(TimeAmPm.toString())<12){
			Time.append(' ');
			Time.append('A');
			Time.append('M');
		}else {
			Time.append(' ');
			Time.append('P');
			Time.append('M');
		}
		}
		return Time.toString();
	}

	@Override
	protected String getCurrentCodeSegmentIdentifier() {
		// onTopNavClicked compares a tab's code identifier with this value to ignore clicks on the
		// current screen.
		return "athletics_schedule";
	}
}
