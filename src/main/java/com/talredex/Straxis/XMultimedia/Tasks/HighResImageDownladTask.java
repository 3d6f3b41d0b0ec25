/*
 * Downloads the high-resolution file of every image in the multimedia feed into a hires folder
 * under the app cache. execute checks a stored flag and returns if it is set. Otherwise it fetches
 * and parses the feed through DownloadOrRetreiveTask with this task's parser, collects HighResURL
 * values from feeds of type Images or Image, and saves each one through retrieveImages. The flag
 * is written only after every file is present.
 */
package com.talredex.Straxis.XMultimedia.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talredex.Straxis.BGService.Tasks.BGServiceTask;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.DownloadTaskItem;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XMultimedia.Model.MultimediaFeed;
import com.talredex.Straxis.XMultimedia.Parser.MultimediaFeedParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;

public class HighResImageDownladTask extends BGServiceTask {
	
	/**
	 * Returned by getID(); the low-resolution task uses 4, and both use priority 2.
	 */
	private static final int ID = 2;
	
	private static final int PRIORITY = 2;
	
	private static final String TAG = "HighResImageDownladTask";
	
	protected String id;
	
	protected File cacheDir;
	
	protected MultimediaFeedParser parser;
	
	public HighResImageDownladTask(String id) {
		super();
		this.id = id;
		parser = new MultimediaFeedParser();
	}

	@Override
	public void execute(Context context) {
		try {
			// The flag lives in the u360prefs file; once it is true, later runs return at once
			// without touching the network.
			SharedPreferences configPrefs = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
			boolean isHighResReady = configPrefs.getBoolean("isHighResReady", false);
			if (isHighResReady) {
				return;
			}
			
			cacheDir = new File(context.getCacheDir() + "/hires");
			cacheDir.mkdir();
			
			String strURL = "";
			if (id != null) {
				// With an id, the feed request gets an id parameter and a download name of
				// "Multimedia_" plus that id; without one, the plain feed URL and the name
				// "Multimedia" are used.
				BasicNameValuePair nameValuePair = new BasicNameValuePair("id", id);
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(nameValuePair);
				strURL = Utils.buildFeedUrl(context, R.string.multimediaFeed, nameValuePairs);
			}
			else {
				strURL = Utils.buildFeedUrl(context, R.string.multimediaFeed);
			}
			
			Log.d(TAG, "URL " + strURL);
			
			ArrayList<DownloadTaskItem> taskItems = new ArrayList<DownloadTaskItem>();
			
			if (id != null) {
				DownloadTaskItem taskItem = new DownloadTaskItem(context, "Multimedia_" + id, null, strURL, parser, false);
				taskItems.add(taskItem);
			}
			else {
				DownloadTaskItem taskItem = new DownloadTaskItem(context, "Multimedia", null, strURL, parser, false);
				taskItems.add(taskItem);
			}
			
			new DownloadOrRetreiveTask(context).runTask(taskItems);
			
			// Read straight after runTask, so this relies on runTask having fed the download
			// through the parser before it returns.
			ArrayList<MultimediaFeed.Feed> feeds = parser.getFeed().getFeeds();
			
			ArrayList<String> highResURLs = new ArrayList<String>();
			
			for (MultimediaFeed.Feed feed : feeds) {
				// This type match is case-sensitive, unlike the parser's iTunesU check.
				if (feed.getType().equals("Images") || feed.getType().equals("Image")) {
					for (MultimediaFeed.Feed.Image image : feed.getImages()) {
						highResURLs.add(image.getHighResURL());
					}
				}
			}
			
			// Any failure on one URL aborts the rest and leaves the flag unset, so the
			// next run retries all.
			for (String url : highResURLs) {
				retrieveImages(url);
			}
			
			SharedPreferences.Editor editor = configPrefs.edit();
			editor.putBoolean("isHighResReady", true);
			editor.commit();
		} 
		catch (Exception e) {
			Log.e(TAG, "Exception at execute", e);
		}
	}	
	
	protected void retrieveImages(String strUrl) throws Exception {
        Log.d(TAG, "Fetching Image:" + strUrl);
		// The file is named after the decimal String.hashCode of the URL, which may be negative;
		// for the string "ab" the hash is 97*31+98 = 3105, giving the file 3105, with no suffix.
		String filename = String.valueOf(strUrl.hashCode());
		File f = new File(cacheDir, filename);

		// An existing file counts as done, so a rerun fetches only the files that are missing.
		if (!f.exists()) {
			URL url = new URL(strUrl);
			try {
				InputSource res = new InputSource(url.openStream());

				InputStream is = res.getByteStream();
				OutputStream os = new FileOutputStream(f);
				int buffer_size = 1024;
				byte[] bytes = new byte[buffer_size];
				for (;;) {
					int count = is.read(bytes, 0, buffer_size);
					if (count == -1)
						break;
					os.write(bytes, 0, count);
				}
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Deleting the partial file stops the exists() check from later taking it for a
				// finished download.
				f.delete();
				throw e;
			}
		}
	}

	@Override
	public int getID() {
		return ID;
	}

	@Override
	public int getPriority() {
		return PRIORITY;
	}
}
