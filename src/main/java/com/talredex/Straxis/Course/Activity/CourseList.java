/*
 * Shows one folder of courses as a list: its courses first, then its subfolders. On every resume,
 * retreiveFeed either downloads and parses the course feed, when no folder was handed in, or
 * reuses the folder already held. The download reports back through onFeedRetrevied, which takes
 * the parsed folder from the shared CourseHandler and calls setList to attach a CustomAdapter.
 * Each row carries a HashMap tag set by the adapter, and onListItemClick reads it to act. A course
 * opens a details screen, a PDF download, a media viewer or a web view, depending on its type. A
 * subfolder opens a new instance of the same activity class.
 */
package com.talredex.Straxis.Course.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.Course.Model.Course;
import com.talredex.Straxis.Course.Model.Folder;
import com.talredex.Straxis.Course.Parser.CourseHandler;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CourseList extends BaseRetrieveListActivity {
	
	private static final String TAG = "CourseList";
	/**
	 * Stays null until a folder arrives either as an intent extra or from the parser. Once it is
	 * set, later resumes skip the download.
	 */
	private Folder folder = null;
	/**
	 * Id sent as the "iservguid" feed parameter when this screen was opened for a partial
	 * subfolder.
	 */
	private String iservguid = null;
	
	private Activity context; 
	public BottomBar bb;
	protected int moduleID;

	protected String title;
	protected String param;
	protected String strURL = null;
	protected String header = null;
	protected int feedResource = 0;
	protected int headerResource = 0;
	/**
	 * One parser per activity; onFeedRetrevied reads its folder after the download task finishes.
	 */
	private CourseHandler parser = new CourseHandler() ;
	static ProgressDialog progressDialog_info;
	protected Class<?> detailsActivityClass;

	
	
	/**
	 * Subclasses can replace the feed, header and details class fields here to reuse the same list
	 * logic.
	 */
	public CourseList(){
		super();
		this.feedResource = R.string.coursesFeed;
		this.headerResource = R.string.course;
		this.detailsActivityClass = CourseDetails.class;
		
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		context = this;
		// When the intent has no "ModuleID" extra, the module id defaults to 11.
		moduleID = this.getIntent().getIntExtra("ModuleID", 11);
		title = getIntent().getStringExtra("Title");
		param =	getIntent().getStringExtra("Param");
		
        if(title == null)
        	header = getString(headerResource);
        else
        	header = title;
        
        // check if a GUID or a folder was passed into the View
        
        try {
        	// getExtras() returns null when the intent has no extras, so containsKey throws and
        	// the catch below handles the no-bundle case.
        	Bundle extra = getIntent().getExtras();
        	if(extra.containsKey("iservguid")) {
        		iservguid = extra.getString("iservguid");
        		Log.d(TAG,"Found GUID");
        	}
        	if(extra.containsKey("folder")) {
        		folder = extra.getParcelable("folder");
        		Log.d(TAG,"Found Folder");
        	}
        } catch (NullPointerException e) {
        	Log.d(TAG,"No bundle found");
        }

        titleTextView.setText(header);
        this.setTitle(header);
        titleTextView.setContentDescription(header);

	}
	
	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}
	
	@Override
	protected void onForwardButtonPressed(View v) {
	}
	
	@Override
	protected void onResume() { 
		super.onResume();
		// The feed is refreshed on every resume, but after the first successful download the
		// folder is set, so returning from a child screen only rebuilds the list.
		retreiveFeed();
	}
	
	@Override
    protected void retreiveFeed() { 		 
		progressBar.setVisibility(View.VISIBLE);
		
		if(folder == null) { // download feed
			
			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
			// The module id is sent as text; for example, module 11 becomes mid=11.
			data.add(new BasicNameValuePair("mid", ""+moduleID));
			if(iservguid != null)
				data.add(new BasicNameValuePair("iservguid", iservguid.trim()));
			strURL = Utils.buildFeedUrl(this, feedResource, data);
			
			// The task key joins the header resource id and module id, so each module gets its own
			// key.
			downloadTask = new DownloadOrRetreiveTask(this, headerResource+"_"+moduleID, null,strURL, parser, true, this);
			downloadTask.execute();
		}
		else
			setList();
		
	}

	@Override
	protected void setList() {
		// A new adapter is built from the current folder each time, so folder must be non-null
		// here.
		listView.setAdapter(new CustomAdapter(context, folder, R.layout.course_courselist_referencesrow));
		listView.setVisibility(View.VISIBLE);  
		listView.requestFocus();
		progressBar.setVisibility(View.INVISIBLE);  
		setListPositon(); 
	}

	@Override
    public void onFeedRetrevied(int mStatus) {
		
    	// A 200 status with no parsed folder shows DIALOG_NO_DATA; any other status shows DIALOG_NO_NET.
    	if(mStatus == HttpStatus.SC_OK) {
    		// A 200 response can still yield no folder, which is shown as "no data" and not as a
    		// network error.
    		if(parser.getFolder() == null){
    			progressBar.setVisibility(View.INVISIBLE);
    			showDialog(DIALOG_NO_DATA);
    		}
    		else {
    			folder = parser.getFolder();
    			setList();
	    	}
    	}
    	else {
    		progressBar.setVisibility(View.INVISIBLE);
    		showDialog(DIALOG_NO_NET);
    	}
	}

	
	@Override 
    protected void onListItemClick(ListView l, View v, int position, long id) { 

		// Every row gets a map tag from CustomAdapter.getView, so the cast holds for rows that
		// adapter builds.
		HashMap<String,Object> map = (HashMap<String,Object>)v.getTag();
		
		// Course item was selected
		if( map.containsKey("course") ) {
			
			Course course = (Course) map.get("course");
			Log.d(TAG,"Selected Course " + course.getName());
			String url = null;
			
			// Link takes precedence over attachment, matching Course.getType; for TYPE_ITEM the
			// url stays null.
			if(course.getType() == Course.TYPE_LINK)
				url = course.getLink();
			else if(course.getType() == Course.TYPE_PDF)
				url = course.getAttachment();
			String extension = Utils.getFileExtension(url);
			
			// ITEM 
			if( course.getType() == Course.TYPE_ITEM ) {
				Intent intent = new Intent(this, detailsActivityClass);
				intent.putExtra("course", course);
				startActivityForResult(intent, 0);
			}

			// PDF  
			else if (course.getType() == Course.TYPE_PDF) {
				Utils.downloadPdf(context, url);
			}

			// URL 
			else if (course.getType() == Course.TYPE_LINK) {

				// TYPE: URL -> PDF
				if (Utils.isUrlPdf(url,true))
					Utils.downloadPdf(context, url);

				// Type: MP4, MP3, M4A
				else if(extension.equalsIgnoreCase("mp4") ||
						extension.equalsIgnoreCase("mp3") ||
						extension.equalsIgnoreCase("m4a")){
					Intent newintent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(newintent);

				}
				// Type: Link
				else { 
					Intent intent = new Intent(this, URLWebView.class);
					intent.putExtra("Link", url);
					intent.putExtra("Callingfrom","CourseList");
					intent.putExtra("Title", "Details");
					startActivityForResult(intent, 0);
				}
			}
		}
		// Subfolder was selected
		else if( map.containsKey("folder") ) {

			Folder subfolder = (Folder) map.get("folder");
			Log.d(TAG,"Selected Folder " + subfolder.getName());
			// This local variable shadows the field of the same name; it holds the subfolder's id.
			String iservguid = subfolder.getId();
			// getClass() makes a subclass open another instance of itself, not a plain CourseList.
			Intent intent = new Intent(this, getClass());
			// The child fetches a partial folder with this module's id.
			intent.putExtra("ModuleID", moduleID);
			
			// If the current folder came from a partial feed, its subfolders may lack content, so
			// the child gets only the id and downloads it. Otherwise the complete subfolder is
			// parcelled across and the child skips the download.
			if(folder.isPartial()) { // don't send a full folder
				intent.putExtra("iservguid", iservguid);
				Log.d(TAG,"Partial folder");
			}  
			else // Send the folder because we already have it!
			{ 
				intent.putExtra("folder", subfolder);
				Log.d(TAG,"Full folder");
			}
				
			startActivityForResult(intent, 0);
		}
	} 
	
	/**
	 * Maps list positions onto two ranges: positions 0 to courseCount-1 are courses, and the
	 * positions after that are subfolders. For example, with 3 courses and 2 subfolders there are
	 * 5 rows, and position 3 is subfolder 0.
	 */
	class CustomAdapter extends BaseAdapter {

		int resource;
		Activity context;
		Folder folder;
		int courseCount = 0;
		int subfolderCount = 0;
		
		CustomAdapter(Activity context, Folder folder, int resource) { 
			this.context = context;
			this.folder = folder;
			this.resource = resource;
			// The counts are captured once; the adapter does not see later changes to the folder.
			courseCount = folder.getCourseCount();
			subfolderCount = folder.getSubfolderCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			View row = convertView;
			if (row == null) { 
				LayoutInflater inflater = context.getLayoutInflater(); 
				row = inflater.inflate(resource, null);
			} 
		
			// The last row gets bottom padding of 40 dp in pixels; at density 2.0 that is 80 px.
			// Other rows are reset to zero because recycled views may still carry that padding.
			if (position == this.getCount()-1) {
				int padding= (int) (40*ApplicationController.density);
				row.setPadding(0,0,0,padding);
			}
			else
				row.setPadding(0, 0, 0, 0);
			

			// Row content is filled only for the course reference layout; any other resource
			// returns the inflated row unchanged.
			if (resource == R.layout.course_courselist_referencesrow) {
				TextView label = (TextView) row.findViewById(R.id.label);
				
				String ListItem;
				HashMap<String,Object> map = new HashMap<String,Object>();
				
				if(position < courseCount) { // NORMAL COURSES			
					Course course =  folder.getCourses().get(position);	
					ListItem = course.getName();
					map.put("course",course);
				}
				else  if(position < courseCount + subfolderCount) { // SUBFOLDERS
					int subfolderPos = position - courseCount;
					Folder subfolder = folder.getSubfolders().get(subfolderPos);
					ListItem = subfolder.getName();
					map.put("folder",subfolder);
				}
				else {
					// A position beyond both ranges gets a blank label and no arrow, and its tag
					// holds neither "course" nor "folder", so a click on it does nothing.
					ListItem = "DontShow";
					map.put("DontShow","");
				}

				// onListItemClick reads this tag to find the course or subfolder behind the row.
				row.setTag(map);

				
				if(ListItem.equalsIgnoreCase("DontShow"))
					label.setText(" ");
				else
					label.setText(ListItem);

				ImageView arrow = (ImageView) row.findViewById(R.id.arrow);

				if(ListItem.equalsIgnoreCase("DontShow"))
					arrow.setVisibility(View.GONE);
				else
					arrow.setVisibility(View.VISIBLE);
			}
			return row;
		}

		@Override
		public int getCount() {
			return courseCount + subfolderCount; 
		}

		@Override
		public Object getItem(int position) {
			Object o;

			// Uses the same position split as getView, so item and row agree.
			if(position < courseCount) { // NORMAL COURSES			
				o =  folder.getCourses().get(position);	
			}
			else if (position < courseCount + subfolderCount) { // SUBFOLDERS
				int subfolderPos = position - courseCount;
				o = folder.getSubfolders().get(subfolderPos);
			}
			else {
				o = new String("");
			}
			
			return o;
		}

		@Override
		public long getItemId(int position) { 
			// Rows have no stable ids; the position itself is used.
			return position;
		}

	}  

}
