package com.talredex.Straxis.Admissions.Counselor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talredex.Straxis.Admissions.Counselor.Model.Counselor;
import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;

import java.util.ArrayList;

/**
 * Controller business logic for the counselor list item fields.
 * Controls data visible on the item view
 * 
 *
 */
public class CounselorListAdapter extends BaseAdapter {

	private ArrayList<Counselor> list = new ArrayList<Counselor>();
	private Activity context;
	private ImageLoader imageLoader;
	private ImageLoader.ImageConfig counselorSize =  new ImageLoader.ImageConfig() {

		@Override
		public boolean isFixAspect() {
			return false;
		}
		
		@Override
		public int getWidth() {
			// Thumbnail width in pixels by resolution class: 98 high, 49 low, 65 otherwise; about
			// a 1.3 width to height ratio, matching the heights below.
			return ApplicationController.isHighResolution ? 98 : ApplicationController.isLowResolution ? 49 : 65;
		}
		
		@Override
		public int getHeight() {
			// Thumbnail height in pixels by resolution class: 75 high, 38 low, 50 otherwise.
			return ApplicationController.isHighResolution ? 75 : ApplicationController.isLowResolution ? 38 : 50;
		}
	}; 

	/**
	 * Initializes reference to list array and its context.
	 * @param context Calling class reference.
	 * @param counselors List of counselors to populate the list with.
	 * @param imageLoader the image downloader object
	 */
	public CounselorListAdapter(Activity context, ArrayList<Counselor> counselors, ImageLoader imageLoader) {
		super();
		this.context = context;
		// The caller's list is kept by reference, not copied, so changes to it show up after
		// notifyDataSetChanged.
		this.list = counselors;
		this.imageLoader = imageLoader;
	}

	/**
	 * @return size of the list.
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * @param position List item index based on which the data will be fetched.
	 * 
	 * @return Object with the particular specified position.
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 
	 * @param position List item index.
	 * @return always 0.
	 */
	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart; use getItemGuid for identity.
		return 0;
	}
	
	/**
	 * 
	 * @param position List item index based on which the data will be fetched.
	 * 
	 * @return GUID of the selected item.
	 */
	public String getItemGuid(int position){
		return list.get(position).getIServGUID();
	}
	
	/**
	 * Repurposing the same list layout for every item. 
	 * Prepare the row layout, then fill the text fields.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its layout; only the name and thumbnail are reset below.
		View rowView = convertView;
		// reuse views
	    if (rowView == null) {
	    	rowView = new LinearLayout(context);
	    	// These params are lost, because the inflate on the next line replaces rowView.
	    	AbsListView.LayoutParams lp = new AbsListView.LayoutParams(100, 100);
	        rowView.setLayoutParams(lp);
	    	
	    	LayoutInflater inflater = context.getLayoutInflater();
	    	rowView = inflater.inflate(R.layout.admissions_counselor_counselorlistadapter_row, null);
	    } 
	    
	    final TextView textView = (TextView) rowView.findViewById(R.id.counselorname);
	    textView.setText(list.get(position).getFullName());
	    
	    final ImageView imageView = (ImageView) rowView.findViewById(R.id.thumbnail);
	    String url = list.get(position).getImgThumbnail();
	    // The URL is stored as the tag so the loader can match the image to the row; this matters
	    // when recycled rows get an earlier request delivered late.
	    imageView.setTag(url);
	    imageLoader.displayImage(url, context, imageView, counselorSize);
	    
	    return rowView;
	}

}
