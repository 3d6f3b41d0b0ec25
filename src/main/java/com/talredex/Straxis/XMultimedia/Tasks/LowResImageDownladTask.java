/*
 * Downloads the low-resolution file of every image in the multimedia feed straight into the app
 * cache directory. It follows the same steps as the high-resolution task but keeps its own ready
 * flag and its own file naming. The feed is fetched and parsed through DownloadOrRetreiveTask with
 * this task's parser. Then the LowResURL values of feeds typed Images or Image are saved one by
 * one, and the flag is set only once all of them succeed.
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

public class LowResImageDownladTask extends BGServiceTask {
	
	/**
	 * Returned by getID(); the high-resolution task uses 2, and both use priority 2.
	 */
	private static final int ID = 4;
	
	private static final int PRIORITY = 2;

	private static final String TAG = "LowResImageDownladTask";
	
	protected String id;
	
	protected File cacheDir;
	
	protected MultimediaFeedParser parser;
	
	public LowResImageDownladTask(String id) {
		super();
		this.id = id;
		parser = new MultimediaFeedParser();
	}

	@Override
	public void execute(Context context) {
		try {
			SharedPreferences configPrefs = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
			// This flag is separate from isHighResReady, so each kind of image is fetched and
			// marked done on its own.
			boolean isLowResReady = configPrefs.getBoolean("isLowResReady", false);
			if (isLowResReady) {
				return;
			}
			
			// Files go straight into the cache root, not into a subfolder as the high-resolution
			// ones do.
			cacheDir = context.getCacheDir();

			String strURL = "";
			if (id != null) {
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
			
			// Read straight after runTask, so this relies on the parse having finished by the time
			// runTask returns.
			ArrayList<MultimediaFeed.Feed> feeds = parser.getFeed().getFeeds();
			
			ArrayList<String> lowResURL = new ArrayList<String>();
			
			for (MultimediaFeed.Feed feed : feeds) {
				if (feed.getType().equals("Images") || feed.getType().equals("Image")) {
					for (MultimediaFeed.Feed.Image image : feed.getImages()) {
						lowResURL.add(image.getLowResURL());
					}
				}
			}
			
			// retrieveImages rethrows on failure, so the first failed URL ends this loop and the
			// flag write below is skipped.
			for (String url : lowResURL) {
				retrieveImages(url);
			}
			
			SharedPreferences.Editor editor = configPrefs.edit();
			editor.putBoolean("isLowResReady", true);
			editor.commit();
		} 
		catch (Exception e) {
			Log.e(TAG, "Exception at execute", e);			
		}
	}
	
	protected void retrieveImages(String strUrl) throws Exception {
        Log.d(TAG, "Fetching Image:" + strUrl);
		// The hash becomes text before the suffix, e.g. a hash of 12345 gives "12345_img"; the
		// URL's hash, as ImageLoader names the files it reads.
		String filename = String.valueOf(new URL(strUrl).hashCode()+"_img");		
		// Unlike the high-resolution task, the hash here is taken from the URL object rather than
		// from the string.
		File f = new File(cacheDir, filename);

		// Files already saved are skipped on a rerun; a failed download is deleted before the
		// rethrow, so it is not mistaken for a saved one.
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
