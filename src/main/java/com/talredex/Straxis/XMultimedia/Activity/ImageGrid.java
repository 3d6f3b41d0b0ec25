package com.talredex.Straxis.XMultimedia.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XMultimedia.Model.MultimediaFeed;
import com.talredex.Straxis.XMultimedia.Parser.MultimediaFeedParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The Class ImageGrid.
 */
public class ImageGrid extends BaseFrameActivity implements
		OnFeedRetreivedListener {

	/** The Constant TAG. */
	protected static final String TAG = "ImageGrid";

	/**
	 * Message and dialog IDs. DIALOG_NO_DATA is handled separately by the base activity's no-data
	 * dialog.
	 */
	private static final int SET_LIST = 0;
	private static final int CHECK_IMAGE_READY = 1;
	private static final int DIALOG_LOADING_MESSAGE = 2;
	
	/**
	 * Sentinel meaning "no item chosen yet". It is shared by pos, firstImages and firstFlickr, so
	 * a real index of -1 can never be confused with it.
	 */
	private static final int USE_DEFAULT_PICS = -1;

	/** The bundle. */
	private Bundle bundle;

	/** The multimediadata. */
	private ArrayList<MultimediaFeed.Feed> multimediadata;

	/** The download task. */
	private DownloadOrRetreiveTask downloadTask;

	/** The parser. */
	private MultimediaFeedParser parser;

	/** The high res url. */
	private ArrayList<String> highResURL = new ArrayList<String>();

	/** The grid view. */
	private GridView gridView;

	/** The pos. */
	private int pos = USE_DEFAULT_PICS;
	
	private int moduleID;
	private String param;
	private String title;
	private int firstImages = USE_DEFAULT_PICS;
	private int firstFlickr = USE_DEFAULT_PICS;
	private String fetchFrom = null;

	private int height;

	/** The image loader. */
	private ImageLoader imageLoader;
	
	/**
	 * Tile settings for non-flickr items: 100x130 with the aspect ratio not kept.
	 */
	private ImageLoader.ImageConfig normalSize = new ImageLoader.ImageConfig() {
		
		@Override
		public boolean isFixAspect() {			
			return false;
		}
		
		@Override
		public int getWidth() {			
			return 100;
		}
		
		@Override
		public int getHeight() {		
			return 130;
		}
	};
	
	/**
	 * Tile settings for flickr items: 100x100 with the aspect ratio kept.
	 */
	private ImageLoader.ImageConfig flickr = new ImageLoader.ImageConfig() {
		
		@Override
		public boolean isFixAspect() {			
			return true;
		}
		
		@Override
		public int getWidth() {			
			return 100;
		}
		
		@Override
		public int getHeight() {			
			return 100;
		}
	};

	/** The dialog. */
	public ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xmultimedia_imagegrid_main);
		Display display = getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		gridView = (GridView) findViewById(R.id.gridview);

		bundle = getIntent().getExtras();
		if (bundle != null)
			if (bundle.containsKey("pos"))
				pos = bundle.getInt("pos");
		// 9999 stands for "no module ID sent". It keeps "mid" out of the request and out of the
		// cache key.
		moduleID = getIntent().getIntExtra("ModuleID",9999);
		title = getIntent().getStringExtra("Title");
		param = getIntent().getStringExtra("Param");
		
		if (title!=null)
			setActivityTitle(title);
		else
			setActivityTitle(R.string.images);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The parser and image loader are rebuilt on every resume, because onPause clears and
		// recycles the loader's cache.
		parser = new MultimediaFeedParser();
		imageLoader = new ImageLoader(this);
		gridView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		String additional_modifier = "Multimedia";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String feedUrl;

		if (param!=null) {
			BasicNameValuePair nameValuePair = new BasicNameValuePair("id", param);
			nameValuePairs.add(nameValuePair);
			// The cache key grows with each parameter sent. For example, param "12" with module 5
			// gives "Multimedia_12_5", so different feeds are stored apart.
			additional_modifier+="_"+param;	// Differentiate the param-based feed from other feeds
		} 
		
		if (moduleID!=9999) {
			BasicNameValuePair nameValuePair = new BasicNameValuePair("mid", ""+moduleID);
			nameValuePairs.add(nameValuePair);
			additional_modifier+="_"+moduleID;	// Only if a module id was sent
		}
		
		// Query parameters are only added to the feed URL when at least one of id or mid was
		// given.
		if (!nameValuePairs.isEmpty())
			feedUrl = Utils.buildFeedUrl(getApplicationContext(), R.string.multimediaFeed, nameValuePairs);
		else 
			feedUrl = Utils.buildFeedUrl(getApplicationContext(), R.string.multimediaFeed);
		
		
		downloadTask = new DownloadOrRetreiveTask(this, additional_modifier, null, feedUrl,
				parser, false, this);
		downloadTask.execute();

	}

	@Override
	protected void onPause() {
		super.onPause();
		gridView.setVisibility(View.INVISIBLE);
		imageLoader.clearCacheWithRecycle();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadTask != null)
			downloadTask.cancel(true);
		imageLoader.clearCacheWithRecycle();
	}

	/**
	 * Sets the list view.
	 */
	private void setListView() {
		int width;
		// The column width depends on screen height: up to 427 gives 80, up to 480 gives 90, and
		// anything taller gives 130.
		if(height<=427)  {
			width = 80;
		}else if(height<=480){
			width = 90;
		}else if (height <= 800) {
			width = 130;
		} else {
			width = 130;
		}
		gridView.setColumnWidth(width);
		progressBar.setVisibility(View.GONE);
		gridView.setAdapter(new ImageAdapter(this));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				Intent imageintent = new Intent(ImageGrid.this,
						((ApplicationController) getApplication())
								.getCustomClasses("slide", Slide.class)); // custom
																			// class
				imageintent.putExtra("position", position);
				// The whole list of high-resolution URLs is passed on, and position chooses the
				// starting image.
				imageintent.putExtra("url", highResURL);
				imageintent.putExtra("pos",pos);
				imageintent.putExtra("Title",title);
				if (fetchFrom!=null)
					imageintent.putExtra("fetchFrom",fetchFrom);

				startActivityForResult(imageintent, 0);
			}
		});
		gridView.setVisibility(View.VISIBLE);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener#onFeedRetrevied
	 * (int)
	 */
	@Override
	public void onFeedRetrevied(int statusCode) {

		if (statusCode == HttpURLConnection.HTTP_OK) {
			// The item to show is chosen in this order. First comes an item whose ID matches
			// param. Next comes an Images item flagged default "1", then a flickr item flagged
			// default "1". After that comes the first Images item, then the first flickr item. If
			// none of these exists, the activity closes.
			multimediadata = parser.getFeed().getFeeds();

			if (multimediadata.size() == 0) {
				progressBar.setVisibility(View.GONE);
				showDialog(DIALOG_NO_DATA);
			} else {
				
				//If we don't know which picture to use, try to use one of the Images items
				//If no Images item, use a flickr one if there is one
				String imageType = getResources().getString(R.string.imagetype);
				String flickrType = getResources().getString(R.string.flickrtype);

				// Finds the position for the multimedia request when the ID is passed in
				if (param!=null) {
					// An ID match overrides any pos taken from the intent extras.
					for (int i=0; i<multimediadata.size(); i++) {
						String tempId = multimediadata.get(i).getID();
						if (tempId.equalsIgnoreCase(param)) { // ids are compared as strings
							pos = i;
							break;
						}
					}
				}
				
				//Only run this if the ID is still unknown
				if (pos == USE_DEFAULT_PICS) {
					for (int i=0; i<multimediadata.size(); i++) {
						String checkdefault = multimediadata.get(i).getDefaultID();
						String checktype = multimediadata.get(i).getType();
						if (checktype.equalsIgnoreCase(imageType)) {	// Stores first one it hits, but only searches for default Image items
							if (firstImages==USE_DEFAULT_PICS)
								firstImages = i;
							if (checkdefault.equalsIgnoreCase("1")) {
								pos = i;
								break;
							}
						}
					}
						
					// If we have nothing still, go for flickr items if present 
					if (pos == USE_DEFAULT_PICS) {
						for (int i=0; i<multimediadata.size(); i++) {
							String checkdefault = multimediadata.get(i).getDefaultID();
							String checktype = multimediadata.get(i).getType();
							if (checktype.equalsIgnoreCase(flickrType)) {	// Stores first one it hits, but only searches for default FlickrType
								if (firstFlickr==USE_DEFAULT_PICS)
									firstFlickr = i;
								if (checkdefault.equalsIgnoreCase("1")) {
									pos = i;
									break;
								}
							}
						}
					} 
					
					// Since we still don't have a default image, see if we found the first imagesType
					if (pos == USE_DEFAULT_PICS)
						pos = firstImages;
					
					// Now see if we found the first flickrType
					if (pos == USE_DEFAULT_PICS)
						pos = firstFlickr;
					
					//Clearly there isn't an Images or flickr item, MUST return!
					if (pos == USE_DEFAULT_PICS) {
						Toast.makeText(this,"No Images to display",Toast.LENGTH_LONG).show();
						finish();
						return;
					}
				} 	//End search for default / first
				
				//Since pos has a valid value, check if this is type flickr
				fetchFrom = multimediadata.get(pos).getType();
					
				// Fills highResURL in the same order as the adapter positions, so a grid position
				// maps straight to its high-resolution URL; emptied first, as each resume parses again.
				highResURL.clear();
				for (int i = 0; i < multimediadata.get(pos).getImages()
						.size(); i++) {
					highResURL.add(multimediadata.get(pos).getImages().get(i)
							.getHighResURL());
				}
				setListView();
			}

		} else {
			// feed retrieval failed
			progressBar.setVisibility(View.GONE);
			// A failed download shows the same no-data dialog as an empty feed.
			showDialog(DIALOG_NO_DATA);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case DIALOG_NO_DATA:
			// DIALOG_NO_DATA is the base activity's no-data dialog, whose OK button triggers
			// onNoDataDialogOKClicked.
			dialog = super.onCreateDialog(DIALOG_NO_DATA);
			break;
		case DIALOG_LOADING_MESSAGE:
			this.dialog = new ProgressDialog(this);
			this.dialog.setMessage("Loading please wait...");
			this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.dialog.setCancelable(true);
			this.dialog.setCanceledOnTouchOutside(false);
			dialog = this.dialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.talredex.Straxis.Common.Activity.BaseFrameActivity#onNoDataDialogOKClicked
	 * ()
	 */
	@Override
	protected void onNoDataDialogOKClicked() {
		// The retry builds the same request and cache key as onResume.
		if (param!=null || moduleID!=9999) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String additional_modifier = "Multimedia";
			if (param!=null) {
				BasicNameValuePair nameValuePair = new BasicNameValuePair("id", param);
				nameValuePairs.add(nameValuePair);
				additional_modifier+="_"+param;
			}
			if (moduleID!=9999) {
				nameValuePairs.add(new BasicNameValuePair("mid", ""+moduleID));
				additional_modifier+="_"+moduleID;
			}
			downloadTask = new DownloadOrRetreiveTask(this, additional_modifier, null, Utils.buildFeedUrl(
					getApplicationContext(), R.string.multimediaFeed, nameValuePairs),
					parser = new MultimediaFeedParser(), false, this);
		} else {
			downloadTask = new DownloadOrRetreiveTask(this, "Multimedia",
				getString(R.string.multimediaFeed), Utils.buildFeedUrl(
					getApplicationContext(), R.string.multimediaFeed),
					parser = new MultimediaFeedParser(), false, this);
		}
		downloadTask.execute();

	}

	/**
	 * The Class ImageAdapter.
	 */
	public class ImageAdapter extends BaseAdapter {

		/** The context. */
		private Context context;

		/**
		 * Instantiates a new image adapter.
		 * 
		 * @param c
		 *            the context
		 */
		public ImageAdapter(Context c) {
			context = c;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// The grid shows the images of the selected item only. pos must already be a valid
			// index when the adapter is set.
			return multimediadata.get(pos).getImages().size();
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				
				// Create a new image view
				imageView = new ImageView(context);
				
				int tempW, tempH;	//Attempt to make life easier where the size of images may differ
				// Flickr tiles are always 100x100. Other tiles are 100x130 up to a height of 480
				// and 160x200 above that.
				if (fetchFrom!=null && fetchFrom.equalsIgnoreCase(getString(R.string.flickrtype))) {
					tempW = 100;
					tempH = 100;
				} else if(height<=427)  {
					tempW = 100;
					tempH = 130;
				}else if(height<=480){
					tempW = 100;
					tempH = 130;
				}else if (height <= 800) {
					tempW = 160;
					tempH = 200;
				} else {
					tempW = 160;
					tempH = 200;
				}
				
				imageView.setLayoutParams(new AbsListView.LayoutParams(tempW,tempH));

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(4, 2, 4, 4);

				String currCacheURL = multimediadata.get(pos).getImages()
						.get(position).getLowResURL();
				// The tag records which URL this view is showing, so a recycled view can tell
				// whether it needs reloading.
				imageView.setTag(currCacheURL);
				
					if (!fetchFrom.equalsIgnoreCase(getString(R.string.flickrtype)))
						imageLoader.displayImage(currCacheURL, ImageGrid.this,
								imageView,normalSize);
		
					else 
						imageLoader.displayImage(currCacheURL, ImageGrid.this,
								imageView,flickr);
				
			} else {
				imageView = (ImageView) convertView;
				String currCacheURL = multimediadata.get(pos).getImages()
						.get(position).getLowResURL();
				// A recycled view only starts a new load when its position maps to a different
				// URL. This avoids reloading the image already in place.
				if (!((String) imageView.getTag()).equals(currCacheURL)) {
					imageView.setTag(currCacheURL);
					if (!fetchFrom.equalsIgnoreCase(getString(R.string.flickrtype)))
						imageLoader.displayImage(currCacheURL, ImageGrid.this,
								imageView,normalSize);		
				
					else 
						imageLoader.displayImage(currCacheURL, ImageGrid.this,
								imageView,flickr);
				
				}
			}

			return imageView;
		}

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.talredex.Straxis.Common.Activity.BaseFrameActivity#onBackButtonPressed
	 * (android.view.View)
	 */
	@Override
	protected void onBackButtonPressed(View v) {
		finish();

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.talredex.Straxis.Common.Activity.BaseFrameActivity#onForwardButtonPressed
	 * (android.view.View)
	 */
	@Override
	protected void onForwardButtonPressed(View v) {

	}
}
