/*
 * Shows a list of videos parsed from an Atom media feed, with thumbnail, title, star rating, view
 * count and duration in each row, and opens DetailVideo for a tapped row. On each resume,
 * retreiveFeed either parses a URL passed in the intent directly or first gets the multimedia feed
 * through DownloadOrRetreiveTask, after which onFeedRetrevied and setList pick one video feed URL
 * from its entries. DownloadFilesTask parses that URL on a background thread with SAX listeners
 * that fill one map per entry, and onPostExecute swaps the finished list into arrayList, which
 * CustomAdapter reads for its rows. The listeners share the fields hashMap, temparrayList and
 * ratingCheck, so the result depends on the order of elements within each entry.
 */
package com.talredex.Straxis.XMultimedia.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XMultimedia.Model.MultimediaFeed;
import com.talredex.Straxis.XMultimedia.Model.ViewHolder;
import com.talredex.Straxis.XMultimedia.Parser.MultimediaFeedParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class VideoList extends BaseRetrieveListActivity {

	public final static String TAG = "VideoList";
	private String urlToParse;

	private Element entry;
	private Element mediaGroup;
	private Element gd;
	/**
	 * Map for the entry being parsed; the id listener replaces it, the other listeners add keys to
	 * it, and the statistics listener appends it to the parsed list.
	 */
	private HashMap<String, Object> hashMap;
	static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
	private static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";
	private static final String DURATION_NAMESPACE = "http://gdata.youtube.com/schemas/2007";
	private static final String GDATA_NAMESPACE = "http://schemas.google.com/g/2005";

	/**
	 * Rows shown by CustomAdapter and read by onListItemClick; replaced as a whole when a parse
	 * finishes.
	 */
	private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	private ImageLoader imageLoader;

	private ArrayList<MultimediaFeed.Feed> multimediadata;
	/**
	 * Set to 1 by the rating listener and reset to 0 by the statistics listener, so it tells
	 * whether the current entry had a rating before its statistics element.
	 */
	private int ratingCheck = 0;

	private DownloadFilesTask downloadFilesTask;

	/**
	 * Index of the multimedia feed entry chosen in setList.
	 */
	private int pos = 0;
	private String defaultvalue;
	Bundle bundle;
	private String thumb_url;
	/**
	 * Thumbnail URLs collected for the current entry until the duration element stores them in the
	 * entry map.
	 */
	private ArrayList<String> temparrayList = new ArrayList<String>();
	private int moduleID;
	private String title;
	private String param;
	/**
	 * URL passed in the "Url" extra; when long enough, it is parsed directly and the multimedia
	 * feed is skipped.
	 */
	private String strURL = null;
	/**
	 * Kept for the life of the activity, so feed entries fetched once are reused on later resumes.
	 */
	private MultimediaFeedParser parser = new MultimediaFeedParser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 9999 is used when the intent has no "ModuleID" extra.
		moduleID = getIntent().getIntExtra("ModuleID", 9999);
		title = getIntent().getStringExtra("Title");
		param = getIntent().getStringExtra("Param");
		
		if (title != null)
			setText(title);
		else
			setText(getString(R.string.videolist));

		strURL = getIntent().getStringExtra("Url");

		// Disables this screen's own entry in the bar of buttons.
		bb.findViewById(R.id.videos).setEnabled(false);

	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
		// Do nothing
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new loader is made on every resume because onPause clears the cache of the previous
		// one.
		imageLoader = new ImageLoader(this);
		// Runs on every resume, so returning to this screen parses the video feed again.
		retreiveFeed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hidden until the next parse finishes; onPostExecute makes the list visible again.
		listView.setVisibility(View.INVISIBLE);
		imageLoader.clearCacheWithRecycle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.clearCacheWithRecycle();
		multimediadata = null;
		// Stops a parse still running so it does not touch the views after the activity is gone.
		if (downloadFilesTask != null)
			downloadFilesTask.cancel(true);

	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		// An extra of ten characters or fewer, or none at all, falls through to the multimedia
		// feed path.
		if (strURL != null && strURL.length() > 10) {
			urlToParse = strURL;
			progressBar.setVisibility(View.VISIBLE);
			downloadFilesTask = new DownloadFilesTask();
			downloadFilesTask.execute();

		} else {
			// The feed is downloaded only while the parser is still empty; otherwise the stored
			// entries are handed on as a successful result.
			if (parser.getFeed().getFeeds().isEmpty()) {
				if (param != null) {
					BasicNameValuePair pair = new BasicNameValuePair("id", param);
					ArrayList<NameValuePair> urlparams = new ArrayList<NameValuePair>();
					urlparams.add(pair);
					// With a Param extra, the request carries it as the "id" query value and uses
					// a cache key built from it.
					downloadTask = new DownloadOrRetreiveTask(this,
							"Multimedia_" + param, null,
							Utils.buildFeedUrl(getApplicationContext(), R.string.multimediaFeed, urlparams),
							parser, false, this);
					downloadTask.execute();
				} else {
					downloadTask = new DownloadOrRetreiveTask(this, "Multimedia",
							getString(R.string.multimediaFeed), Utils.buildFeedUrl(getApplicationContext(),
									R.string.multimediaFeed), parser, false, this);
					downloadTask.execute();
				}
			} else {
				onFeedRetrevied(HttpURLConnection.HTTP_OK);
			}
		}
	}

	@Override
	public void onFeedRetrevied(int status) {
		// Any status other than HTTP_OK hides the progress bar and shows the no-data dialog.
		if (status == HttpURLConnection.HTTP_OK) {
			multimediadata = parser.getFeed().getFeeds();
			setList();
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(DIALOG_NO_DATA);
		}
	}

	@Override
	protected void setList() {
		// An "url" extra, if present, takes precedence over the feed. Otherwise the last entry
		// whose default id is "1" and whose type matches the utube string wins, since later
		// matches overwrite earlier ones; with no default one, the first utube entry.
		urlToParse = getIntent().getStringExtra("url");
		if (urlToParse == null) {
			for (int i = 0; i < multimediadata.size(); i++) {
				defaultvalue = multimediadata.get(i).getDefaultID();
				if ((defaultvalue.equalsIgnoreCase("1") || urlToParse == null)
						&& multimediadata.get(i).getType().equalsIgnoreCase(getResources().getString(R.string.utube))) {
					pos = i;
					urlToParse = multimediadata.get(pos).getURL();
					Log.e("bundle else case::: urlToParse data in videoList", "*****" + urlToParse);
				}
			}
		}
		progressBar.setVisibility(View.VISIBLE);
		downloadFilesTask = new DownloadFilesTask();
		downloadFilesTask.execute();
	}

	/**
	 * The adapter's own item storage is never filled; getCount and getView read the activity's
	 * arrayList instead.
	 */
	class CustomAdapter extends ArrayAdapter {

		Activity context;

		CustomAdapter(Activity context) {
			super(context, R.layout.xmultimedia_videolist_row);
			this.context = context;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row already carries its ViewHolder in its tag, so views are looked up
			// only when a row is first inflated.
			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.xmultimedia_videolist_row, null);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.name = (TextView) row.findViewById(R.id.name);
				viewHolder.time = (TextView) row.findViewById(R.id.time);
				viewHolder.views = (TextView) row.findViewById(R.id.views);
				viewHolder.icon = (ImageView) row.findViewById(R.id.icon);
				viewHolder.star1 = (ImageView) row.findViewById(R.id.star1);
				row.setTag(viewHolder);
			}

			// Only the last row gets extra bottom space, for example 80 pixels at a density of
			// 2.0, and other rows are reset to zero because recycled views keep their old padding.
			if (position == (getCount() - 1)) {
				int bottomPadding = (int) (40.0F * ApplicationController.density);
				row.setPadding(0, 0, 0, bottomPadding);
			} else {
				row.setPadding(0, 0, 0, 0);
			}

			HashMap<String, Object> hm = arrayList.get(position);
			if (hm != null) {
				ViewHolder viewHolder = (ViewHolder) row.getTag();
				double rating = 0;
				viewHolder.name.setText(arrayList.get(position).get("title").toString().trim());
				String averageRating = arrayList.get(position).get("average").toString().trim();
				if (averageRating.equalsIgnoreCase("NotThere")) {
					rating = 0;
				} else {
					rating = Double.parseDouble(averageRating);
				}
				// The average is truncated, so "3.7" shows three stars; a missing rating shows
				// none, and values above five also fall to stars_0.
				int favCount = (int) rating;
				switch (favCount) {
				case 0:
					viewHolder.star1.setBackgroundResource(R.drawable.stars_0);
					break;
				case 1:
					viewHolder.star1.setBackgroundResource(R.drawable.stars_1);
					break;
				case 2:
					viewHolder.star1.setBackgroundResource(R.drawable.stars_2);
					break;
				case 3:
					viewHolder.star1.setBackgroundResource(R.drawable.stars_3);
					break;
				case 4:
					viewHolder.star1.setBackgroundResource(R.drawable.stars_4);
					break;
				case 5:
					viewHolder.star1.setBackgroundResource(R.drawable.stars_5);
					break;
				default:
					viewHolder.star1.setBackgroundResource(R.drawable.stars_0);
				}

				viewHolder.views.setText(arrayList.get(position).get("viewCount").toString() + " views");
				// The thumbnail value is the list's text form, for example "[a, b]" or "[a]". Splitting
				// on commas gives "[a", and dropping the brackets leaves "a", the first URL.
				String thumb = arrayList.get(position).get("thumbnail").toString().trim();
				String[] split_thumb = thumb.split(",");
				for (int i = 0; i < split_thumb.length; i++) {
					thumb_url = split_thumb[0].replace("[", "").replace("]", "").trim();
				}
				// The icon is tagged with the URL it is meant to show before the loader is asked
				// to load it.
				viewHolder.icon.setTag(thumb_url);
				imageLoader.displayImage(thumb_url, VideoList.this, viewHolder.icon, mediumSize);
				double minTemp;
				int minutes;
				int sec;
				String time = arrayList.get(position).get("duration").toString().trim();
				// The duration is a count of seconds, for example 125 gives 2 minutes and 5
				// seconds, shown as "2:05" because seconds under ten get a leading zero.
				minTemp = Double.parseDouble(time);
				minutes = (int) Math.floor((minTemp / 60));
				sec = (int) (minTemp % 60);
				if (sec <= 9) {
					viewHolder.time.setText(minutes + ":" + "0" + sec);
				} else {
					viewHolder.time.setText(minutes + ":" + sec);
				}
			}
			return row;
		}

	}

	/**
	 * Parses urlToParse on a background thread and returns HTTP_OK, or 502 when the connection
	 * check fails, which onPostExecute turns into the list or the no-data dialog.
	 */
	public class DownloadFilesTask extends AsyncTask<Void, Void, Integer> {

		private ArrayList<HashMap<String, Object>> parsedList = new ArrayList<HashMap<String, Object>>();

		@Override
		protected Integer doInBackground(Void... urls) {
			try {
				// Each run builds a new row list that replaces the adapter's list once parsing is
				// done, so rows from an earlier parse are dropped rather than appended to.
				parsedList = new ArrayList<HashMap<String, Object>>();
				RootElement root = new RootElement(ATOM_NAMESPACE, "feed");
				entry = root.getChild(ATOM_NAMESPACE, "entry");
				mediaGroup = entry.getChild(MEDIA_NAMESPACE, "group");
				gd = entry.getChild(GDATA_NAMESPACE, "rating");
				
				// Stores the thumbnails collected so far as the entry's list, then starts a new
				// list so later entries do not add to this one.
				mediaGroup.getChild(DURATION_NAMESPACE, "duration").setStartElementListener(new StartElementListener() {
					public void start(Attributes attributes) {

						String time = attributes.getValue("", "seconds");
						hashMap.put("thumbnail", temparrayList);
						temparrayList = (ArrayList<String>) hashMap.get("thumbnail");
						temparrayList = new ArrayList<String>();
						hashMap.put("duration", time);
					}
				});

				// An entry is appended only here, so entries without a statistics element never
				// reach the list; "NotThere" is stored when no rating came first.
				entry.getChild(DURATION_NAMESPACE, "statistics").setStartElementListener(new StartElementListener() {

					public void start(Attributes attributes) {

						if (ratingCheck == 0) {
							hashMap.put("average", "NotThere");
						}
						String viewCount = attributes.getValue("", "viewCount");
						hashMap.put("viewCount", viewCount);
						if (hashMap != null)
							parsedList.add(hashMap);
						ratingCheck = 0;
					}
				});
				
				gd.setStartElementListener(new StartElementListener() {

					public void start(Attributes attributes) {
						String rating = attributes.getValue("", "average");
						ratingCheck = 1;
						hashMap.put("average", rating);

					}
				});
				
				mediaGroup.getChild(MEDIA_NAMESPACE, "thumbnail").setStartElementListener(
						new StartElementListener() {

							@Override
							public void start(Attributes attributes) {
								String url = attributes.getValue("", "url");
								temparrayList.add(url);
							}
						});
				
				mediaGroup.getChild(MEDIA_NAMESPACE, "player").setStartElementListener(new StartElementListener() {

					public void start(Attributes attributes) {

						String url = attributes.getValue("", "url");
						// Any thumbnail URLs collected before the player element are dropped.
						temparrayList = new ArrayList<String>();
						hashMap.put("player", url);
					}
				});

				mediaGroup.getChild(MEDIA_NAMESPACE, "content").setStartElementListener(new StartElementListener() {

					public void start(Attributes attributes) {

						String url = attributes.getValue("", "url");
						String format = attributes.getValue(DURATION_NAMESPACE, "format");
						// Only content whose format attribute in the duration namespace is "5"
						// sets the URL; otherwise it stays the empty string set when the id was
						// read.
						if ("5".equalsIgnoreCase(format))
							hashMap.put("contenturl", url);
					}
				});
				
				mediaGroup.getChild(MEDIA_NAMESPACE, "content").setEndElementListener(new EndElementListener() {

					public void end() {
					}
				});
				
				// The id element starts a new map, so it has to come before the other elements of
				// its entry.
				entry.getChild(ATOM_NAMESPACE, "id").setEndTextElementListener(new EndTextElementListener() {
					public void end(String id) {
						hashMap = new HashMap<String, Object>();
						hashMap.put("id", id);
						hashMap.put("contenturl", "");
					}
				});
				
				entry.getChild(ATOM_NAMESPACE, "title").setEndTextElementListener(new EndTextElementListener() {
					public void end(String title) {
						hashMap.put("title", title);

					}
				});
				
				mediaGroup.getChild(MEDIA_NAMESPACE, "description").setEndTextElementListener(
						new EndTextElementListener() {
							public void end(String description) {
								hashMap.put("content", description);

							}
						});

				SAXParserFactory spf = SAXParserFactory.newInstance();
				// Namespace awareness is needed because every listener is registered by namespace
				// and local name.
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Do not resolve external entities from the remote feed; ignore readers that lack these features
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					e.printStackTrace();
				}
				xr.setContentHandler(root.getContentHandler());
				try {
					// When the connection status helper returns 3, nothing is parsed and 502 is
					// returned.
					if (Utils.getConnectionStatus(VideoList.this) == 3)
						return 502;

					xr.parse(urlToParse);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			return HttpURLConnection.HTTP_OK;
		}

		@Override
		protected void onPostExecute(Integer status) {
			if (status == HttpURLConnection.HTTP_OK) {
				progressBar.setVisibility(View.GONE);
				// The list is replaced only here on the main thread, after the background parse
				// has finished.
				arrayList = parsedList;
				listView.setAdapter(new CustomAdapter(VideoList.this));
				listView.setVisibility(View.VISIBLE);
				listView.setFocusable(true);
				listView.requestFocus();
				setListPositon();
			} else {
				showDialog(DIALOG_NO_DATA);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.e("", "**********List click**********" + position);
		// Each value is passed as the map's text form, so the thumbnail extra holds the list form
		// such as "[a, b]" and viewCount is sent under the key "viewcount".
		Intent intent = new Intent(this, DetailVideo.class);
		intent.putExtra("content", arrayList.get(position).get("content").toString());
		intent.putExtra("title", arrayList.get(position).get("title").toString());
		intent.putExtra("thumbnail", arrayList.get(position).get("thumbnail").toString());
		intent.putExtra("contenturl", arrayList.get(position).get("contenturl").toString());
		intent.putExtra("average", arrayList.get(position).get("average").toString());
		intent.putExtra("viewcount", arrayList.get(position).get("viewCount").toString());
		startActivityForResult(intent, 0);
	}

	/**
	 * Size used for row thumbnails: 120 by 80 with no fixed aspect ratio.
	 */
	private ImageLoader.ImageConfig mediumSize = new ImageLoader.ImageConfig() {

		@Override
		public boolean isFixAspect() {
			return false;
		}

		@Override
		public int getWidth() {
			return 120; // width
		}

		@Override
		public int getHeight() {
			return 80; // height
		}

	};
}
