/*
 * Shows the game schedule for one sport, or a single entry when opened with a guid, as the
 * schedule tab paired with AthleticsNews. onCreate reads the sport, title and guid from the
 * extras, which decide whether the entry feed or the sport schedule feed is used. onResume either
 * reuses games already held by the ScheduleParser or starts a DownloadOrRetreiveTask that fills it
 * and calls onFeedRetrevied, which fills the list through CustomAdapter. The adapter turns each
 * game's event time string into date and time text with the string helpers in this class.
 */
package com.talredex.Straxis.XAthletics.Activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.Common.Listeners.BackButtonListener;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XAthletics.Model.Game;
import com.talredex.Straxis.XAthletics.Parser.ScheduleParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ScheduleEvent extends BaseFrameActivity implements OnFeedRetreivedListener{

/** Cancel Notification ID. */
private static final int C2DM_ID = 9999;
	/** Log TAG. */
	public static final String TAG = "AthleticsSchedule";
	RelativeLayout newsLayout = null;
	RelativeLayout scheduleLayout = null;
	LinearLayout fullLayout = null;
	RelativeLayout progress_layout = null;
	/**
	 * Set to this activity in onCreate; setList and the adapter use it to inflate rows.
	 */
	Activity context;
	private ListView listview;
	/**
	 * The intent extras, passed unchanged to AthleticsNews by the news tab listener.
	 */
	private Bundle extra;
	
	static boolean finish_flag = false;
	
	String GameName=null;
	String SportId=null;
	int gamepostion =0;
	/**
	 * The guid from the extras; only a value longer than three characters counts as set.
	 */
	private String strGUID;
	
	/** The schedule parser. */
	private ScheduleParser scheduleParser = new ScheduleParser();
	
	private boolean isAccessibilityEnabled = false;
	
	/**
	 * True when strGUID is set. It selects the entry feed, turns off cache mode for the download
	 * and titles the screen from "TitleBarName".
	 */
	private boolean isGUIDSet;
	
	/**
	 * A missing extra reads as false and hides the tab strip.
	 */
	private boolean isAthleticsNewsEnabled=true;

	/** The download task. */
	private DownloadOrRetreiveTask downloadTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xathletics_scheduleevent_main);
		context=this;
		isAccessibilityEnabled = ((ApplicationController) getApplicationContext()).isAccessibilityEnabled();
		extra=getIntent().getExtras();
		
		isAthleticsNewsEnabled=extra.getBoolean("AthleticsNewsEnabled");
		GameName =extra.getString("GameName");
		SportId = extra.getString("SportId");
		
		// Accepts the sport ID under "SportId" and falls back to "SportID", the key AthleticsNews
		// reads, so extras passed from that screen still work.
		if (SportId == null)
			SportId = extra.getString("SportID");
		
		strGUID = extra.getString("guid");
		// Verifying if the Activity was called with a GUID
		if (strGUID != null && strGUID.length() > 3) {
			// For example "abcd" switches to entry mode, while "abc" or a null guid does not.
			isGUIDSet = true;
			GameName = extra.getString("TitleBarName");
			scheduleParser = new ScheduleParser();
		} else {
			isGUIDSet = false;
		}
		
		Utils.setTopBarStyle(ScheduleEvent.this, R.id.topHalftone, R.id.topShine);
		Utils.setTopBarStyle(ScheduleEvent.this, R.id.leftHalftone, R.id.leftShine);
		Utils.setTopBarStyle(ScheduleEvent.this, R.id.rightHalftone, R.id.rightShine);
		
		setActivityTitle(GameName);
		
		fullLayout=(LinearLayout)findViewById(R.id.full_layout);
		fullLayout.setBackgroundColor(Color.BLACK);
		if (!isAthleticsNewsEnabled) {
			fullLayout.setVisibility(View.GONE);
		} else {
			fullLayout.setVisibility(View.VISIBLE);
		}
		newsLayout = (RelativeLayout) findViewById(R.id.left_layout);
		newsLayout.setOnClickListener(NewsLayoutListener);
		findViewById(R.id.leftShine).setOnClickListener(NewsLayoutListener);
		scheduleLayout = (RelativeLayout) findViewById(R.id.right_layout);
		listview = (ListView) findViewById(android.R.id.list);
		
		// The right (schedule) tab gets straxis_blue to mark it as current and the left tab gets
		// hilite_blue, the reverse of AthleticsNews. With accessibility on, the backgrounds stay
		// and the list gets 2 px black dividers instead.
		if (!isAccessibilityEnabled) {
			newsLayout.setBackgroundResource(R.color.hilite_blue);
			scheduleLayout.setBackgroundResource(R.color.straxis_blue);
		}
		
		if (isAccessibilityEnabled){
			listview.setDivider(getResources().getDrawable(R.color.black));
			listview.setDividerHeight(2);
		}
		// Opening this screen removes the notification posted under C2DM_ID.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(C2DM_ID);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (downloadTask != null)
			downloadTask.cancel(true);
		
		// The parser is nulled after the download is cancelled; onResume checks for null before
		// reusing it.
		scheduleParser = null;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		progressBar.setVisibility(View.VISIBLE);
		
		SharedPreferences prefs = getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		String selectedCampusID = prefs.getString("athleticsCampusID", "none");
		
		// Games already parsed, e.g. on returning to this screen, are shown again through the
		// success callback with no new request.
		if (scheduleParser != null && scheduleParser.getSchedule().getGameCount() != 0){
			
			onFeedRetrevied(HttpStatus.SC_OK);
			
		}else {
			
			String strFeedURL;
			
			// Sport mode sends "s" plus an optional CampusId to the schedule feed; guid mode sends
			// "guid" plus an optional CampusId to the entry feed.
			if(!isGUIDSet){
				
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("s", SportId));
				
				if (!selectedCampusID.equals("none")) {
					
					nvps.add(new BasicNameValuePair("CampusId", selectedCampusID));
				}
				
				strFeedURL = Utils.buildFeedUrl(this, R.string.athleticsScheduleFeed, nvps);
			}else{
				
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			    nvps.add(new BasicNameValuePair("guid", strGUID));
			    
			    if (!selectedCampusID.equals("none")) {
			    	
			    	nvps.add(new BasicNameValuePair("CampusId", selectedCampusID));
				}
			    
			    strFeedURL = Utils.buildFeedUrl(this, R.string.athleticsEntryFeed, nvps);
			}
			
			// Get the feed in it tries to retrieve them from the local cache.
			downloadTask = new DownloadOrRetreiveTask(this,
					"Athletics_Schedule_" + selectedCampusID + "_" + SportId, null,
					strFeedURL, scheduleParser, false, this);
			
			// The cache key uses SportId even in guid mode, e.g. "Athletics_Schedule_none_12". In
			// guid mode the task's cache mode is also turned off before execute.
			if (isGUIDSet)
				downloadTask.setCacheMode(false);
			
			downloadTask.execute();
		}

	}
	/**
	 * Builds a new adapter over the parser's current game list each time.
	 */
	private void setList() {
		listview.setAdapter(new CustomAdapter(context, scheduleParser.getSchedule().getGames(),
				R.layout.xathletics_scheduleevent_row));
	}

	
	 /** Strips everything between '<' and '>' from the given text. */
	 public String getDesString(String str) {
	  StringBuffer unwanted = new StringBuffer();
	  StringBuffer wanted = new StringBuffer();
	  
	  // Each '<' starts a skip up to and including the next '>', so "a<b>c" gives "ac". If no '>'
	  // follows, i is not moved, so only the '<' itself is dropped: "x<y" gives "xy".
	  for (int i = 0; i < str.length(); i++) {
	   char ch = str.charAt(i);
	   if (ch == '<') {
	    unwanted.append(ch);
	    for (int j = i + 1; j < str.length(); j++) {
	     ch = str.charAt(j);
	     unwanted.append(ch);
	     if (ch == '>') {
	      i = j;
	      break;
	     }
	    }

	   } else {
	    wanted.append(ch);
	   }
	  }

	  return wanted.toString();

	 }
	
	/** Returns the space-separated token that follows the fourth space. */
	public String getTimeString(String str) {
		int counter=0;
		StringBuffer st = new StringBuffer();
		StringBuffer st2 = new StringBuffer();
		char ch;
		int i,j;
		// Each space raises counter. On the fourth, the characters after it up to the next space
		// or the end become the result, e.g. "a b c d 19:30:00 e" gives "19:30:00"; fewer than
		// four spaces give "".
		for (i = 0; i < str.length(); i++) {
			ch = str.charAt(i);
			if(ch==' ')
				counter++;
			else{
				st.append(ch);
				continue;
			}
			if(counter==4){
				for (j = i+1; j < str.length(); j++) {
					ch = str.charAt(j);
					if(ch==' ')
						break;
					else
						st2.append(ch);
				}
				i=j;
				break;
			}
			
			 
		}
		return st2.toString();
	}
	
	/** Joins the token after the second space with the token after the first space. */
	public String getDateString(String str){
		int counter=0;
		StringBuffer st = new StringBuffer();
		StringBuffer st2 = new StringBuffer();
		int i,j;
		Log.e(getClass().getSimpleName(),  " Date in Getview str "+str);
		// The first pass takes the token after the second space and a space is appended. The
		// second pass appends everything after the first space up to and including the next space,
		// so "a b c d" gives "c" + " " + "b " = "c b ".
		for (i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			
			if(ch==' ')
				counter++;
			else{
				st.append(ch);
				continue;
			}
			if(counter==2){
				for (j = i+1; j < str.length(); j++) {
					ch = str.charAt(j);
					if(ch==' ')
						break;
					else
						st2.append(ch);
				}
				i=j;
				break;
			}
		}
		st2.append(' ');
		for (i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if(ch==' '){
				for (j = i+1; j < str.length(); j++) {
					ch = str.charAt(j);
					st2.append(ch);
					if(ch==' ')
						break;
					
				}
				break;
			}else
				st.append(ch);
		}
		
		
		return st2.toString();
	}

	/** Converts a 24-hour "HH:mm:ss" time to "hh:mm AM/PM". */
	public String getAmPmTimeString(String str) {
		
		StringBuffer Time = new StringBuffer();
		StringBuffer TimeAmPm = new StringBuffer();
		int IntTime;
		
		// The literal text "null" and the empty string both give "".
		if(!str.equals("null") && str.length() > 0){
			
	    // Characters up to the first ':' form the hour. At that ':', an hour above 12 is reduced
	    // mod 12 and rewritten with a leading zero below 10, then the minutes up to the next ':'
	    // are appended and the seconds are dropped. For "19:30:00", 19 % 12 = 7 and "19" becomes
	    // "07:", plus "30", giving "07:30".
	    for (int i = 0; i < str.length(); i++) {
	    	
	    	char ch = str.charAt(i);
	    	if(ch!=':'){
	    		Time.append(ch);
	    		TimeAmPm.append(ch);
	    	}else{
	    		
	    		IntTime=Integer.parseInt(TimeAmPm.toString());
	    		
	    		if(IntTime>12){
	    			IntTime=IntTime%12;
	    			Time.delete(0, 2);
	    			if(IntTime>0 && IntTime<10)
	    				Time.append(0);
	    			Time.append(IntTime);
	    			Time.append(':');
	    		}else
	    			Time.append(':');
	    		
	    		for (int j = i+1; j < str.length(); j++) {
	  	    	ch = str.charAt(j);
	  	    	
	  	    	if(ch!=':'){
	  	    		Time.append(ch);
	  	    	}else{
	  	    		break;
	  	    	}

	  	    }
	    		break;
	    	}
	    }
	    // AM or PM is chosen from the original hour, where below 12 means AM. So "09:15:00" gives
	    // "09:15 AM", and "12:00:00", which is not reduced, gives "12:00 PM".
	    if(Integer.parseInt(TimeAmPm.toString())<12){
	    	Time.append(' ');
	    	Time.append('A');
	    	Time.append('M');
	    }	else{
	    	Time.append(' ');
	    	Time.append('P');
	    	Time.append('M');
	    }
			
		}
	  return Time.toString();
	 
	 }
	
	 /**
	  * Renders one schedule row per game, reusing recycled row views.
	  */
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
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {

		        View row = convertView;
		        if (row == null) {
		            LayoutInflater inflater = context.getLayoutInflater();
		            row = inflater.inflate(resource, null);
		        }
		        
		        // The last row gets 60 dp of bottom padding. Other rows are reset to 0 because
		        // recycled views can arrive at any position.
		        if (position ==(getCount() -1)) {
		            int bottomPadding = (int) (60* ApplicationController.density);
		            row.setPadding(0, 0, 0, bottomPadding);
		            
		        }else{
		            row.setPadding(0, 0, 0, 0);
		        }

		        // Without accessibility, odd positions get a light grey background and even
		        // positions white.
		        if(!isAccessibilityEnabled){
			    	  RelativeLayout ll = (RelativeLayout)row.findViewById(R.id.schedulerow);
				      if (position % 2 != 0) {
				       ll.setBackgroundColor(Color.LTGRAY);
				      } else {
				       ll.setBackgroundColor(Color.WHITE);
				      }
			     } 
		     
		        TextView EventTitle = (TextView) row.findViewById(R.id.EventTitle);
		        TextView eventdate = (TextView) row.findViewById(R.id.eventdate);
		        TextView eventtime = (TextView) row.findViewById(R.id.eventtime);
		        TextView EventLocation = (TextView) row.findViewById(R.id.EventLocation);
		        TextView HomeScore = (TextView) row.findViewById(R.id.HomeScore);
		        TextView OpponentScore = (TextView) row.findViewById(R.id.OpponentScore);
		        TextView EventResult = (TextView) row.findViewById(R.id.EventResult);
		        TextView dash = (TextView) row.findViewById(R.id.dash);
		        Game game=games.get(position);
		        if(game!=null) {
					String timeevent = game.getEventTime();
					// Time text is decided in order: the converted time from the fourth-space
					// token, then " " when the raw string is "DontShow", then "TBD" when the token
					// is "00:00:00". A non-empty override is checked last, so it wins over all of
					// these.
					String time = getAmPmTimeString(getTimeString(timeevent).trim());

					if (timeevent.equalsIgnoreCase("DontShow"))
						time = " ";
					if (getTimeString(timeevent).trim().equalsIgnoreCase("00:00:00"))
						time = "TBD";

					String timeoverride = game.getTimeOverride();
					if (timeoverride != null && !timeoverride.equalsIgnoreCase(""))
						time = timeoverride;

					String result = game.getResult();

					EventTitle.setText(game.getOpponent());
					eventdate.setText(getDateString(timeevent));
					eventtime.setText(time);
					EventLocation.setText(game.getLocation());
					HomeScore.setText(game.getHomeScore());
					OpponentScore.setText(game.getOpponentScore());
					EventResult.setText(result);

					// The dash between the scores shows only when a result is present.
					if (result.equalsIgnoreCase(""))
						dash.setText(" ");
					else
						dash.setText("-");
				}else{
					// A null game blanks the row's text fields so a recycled row shows no earlier
					// game.
					EventTitle.setText("");
					eventdate.setText("");
					eventtime.setText("");
					EventLocation.setText("");
					HomeScore.setText("");
					OpponentScore.setText("");
					EventResult.setText("");
				}

	        return row;
		    }
		}
	 
	 
	 /** The onclick listener for News layout. */
		private View.OnClickListener NewsLayoutListener = new View.OnClickListener(){
			// Starts AthleticsNews with the same extras and finishes this screen, so the tabs
			// replace each other.
			public void onClick(View v) {
				
				Intent intent=new Intent(ScheduleEvent.this,AthleticsNews.class);
				intent.putExtras(extra);
				startActivityForResult(intent, 0);
				finish();
			}
		};

	/**
	 * A 200 status with games fills the list. A 200 with none shows the schedule_none toast and,
	 * unlike AthleticsNews, keeps the saved campus. Any other status shows DIALOG_NO_NET.
	 */
	@Override
	public void onFeedRetrevied(int statusCode) {
		if (statusCode == HttpStatus.SC_OK) {
			if (scheduleParser.getSchedule().getGameCount() > 0) {
				
				setList();
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(this, R.string.schedule_none,
						Toast.LENGTH_LONG).show();
			}
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_NET);
		}
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		
		progressBar.setVisibility(View.VISIBLE);
		// The retry requests the same feed as onResume: the entry feed when the screen was opened
		// with a guid, otherwise the sport schedule feed, with the selected CampusId.
		SharedPreferences prefs = getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		String selectedCampusID = prefs.getString("athleticsCampusID", "none");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (isGUIDSet)
			nvps.add(new BasicNameValuePair("guid", strGUID));
		else
			nvps.add(new BasicNameValuePair("s", SportId));
		if (!selectedCampusID.equals("none"))
			nvps.add(new BasicNameValuePair("CampusId", selectedCampusID));

		String strFeedURL = Utils.buildFeedUrl(this,
				isGUIDSet ? R.string.athleticsEntryFeed : R.string.athleticsScheduleFeed, nvps);

		// Uses the same cache key and guid cache-mode rule as onResume.
		downloadTask = new DownloadOrRetreiveTask(this, "Athletics_Schedule_" + selectedCampusID + "_" + SportId,
				null, strFeedURL, scheduleParser, false, this);
		if (isGUIDSet)
			downloadTask.setCacheMode(false);
		downloadTask.execute();
	}

	/**
	 * Back is handed to BackButtonListener together with strGUID, which is null when the screen
	 * was opened without a guid.
	 */
	@Override
	protected void onBackButtonPressed(View v) {
		new BackButtonListener().finish((ApplicationController) getApplication(), ScheduleEvent.this, strGUID);
	}

	@Override
	protected void onForwardButtonPressed(View v) {
		
	}
}
