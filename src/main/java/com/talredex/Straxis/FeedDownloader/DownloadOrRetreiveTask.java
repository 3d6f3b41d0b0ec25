/*
 * Fetches each feed in a list on one background thread and decides per item whether to use a
 * cached copy or download again. The decision uses the connection status, a stored last-update
 * time and force flags. Downloaded XML is saved to the app cache directory and passed to the
 * item's SAX handler. GSON and JSON_READER modes fetch over HTTP and map the body into
 * modelObject. In parcelable mode the parsed model goes to a second cache file, which later runs
 * read back instead of the network. execute starts the work, and unless cancelled one result code
 * returns through a Handler to onPostExecute and the listeners.
 */
package com.talredex.Straxis.FeedDownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.talredex.Straxis.Common.Parser.BaseJSONReader;
import com.talredex.Straxis.Common.Parser.BaseParser;
import com.talredex.Straxis.Utils.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DownloadOrRetreiveTask {
	private static final String TAG = "DownloadOrRetreiveTask";
	/**
	 * Suffix added to the module name to form the preferences key that holds the last successful
	 * fetch time in milliseconds; 0 means a refresh is due.
	 */
	private static final String TIME_STAMP = "_lastUpdatedTime";
	/**
	 * Each item gets this many failing passes through the retry loop before runTask moves on to
	 * the next item.
	 */
	private static final int DEFAULT_MAX_RETRIES = 2;
	private ExecutorService executorService;
	public enum FeedType {
		XML,GSON,JSON_READER
	};
	
	private OnFeedRetreivedListener listener;
	/**
	 * Recomputed for each item at the top of runTask; true means cached data must not be used for
	 * that item.
	 */
	private boolean isToUpdate = false;
	/**
	 * Attempts used on the current item; each item in the list starts again from 0.
	 */
	private int counter = 0;
	private int maxRetries = DEFAULT_MAX_RETRIES;

	/**
	 * When false, parseXml deletes the downloaded XML after a successful parse.
	 */
	private boolean isToBeCached = true;
	/**
	 * Shared by every item and pass, so when the run ends it holds the last value set, and that
	 * alone picks 502 or HTTP_OK.
	 */
	private boolean isNetworkDown;
	
	private File cacheDir;
	private SharedPreferences prefs;
	
	/**
	 * Processed in order; execute takes the cache directory and preferences from the first item's
	 * Context.
	 */
	List<DownloadTaskItem> tasks = new ArrayList<DownloadTaskItem>();

	private boolean isStreamGzipped = false;
	/**
	 * True means the parsed model is also kept in its own cache file; the parser, GSON and
	 * JSON_READER constructors set it.
	 */
	private boolean isParcelable = false;
		
	private String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
	private String endLine = "\r\n";
	private FeedType feedType = FeedType.XML;
	/**
	 * Cache file name for the model in GSON and JSON_READER modes.
	 */
	private String modelCacheName = "";
	private Class<?> modelClass;
	/**
	 * Holds the fetched or cached model; written on the worker thread and handed to gsonListener
	 * in onPostExecute.
	 */
	private Object  modelObject;
	private BaseJSONReader reader;
	private OnGsonRetreivedListener gsonListener;
	
	/**
	 * Created in execute, so handleMessage runs on the thread that called execute; that thread
	 * needs a Looper.
	 */
	private Handler postToUIThread;
	
	/**
	 * Sets only the cache directory and preferences and adds no task; execute loads both again
	 * from the first task.
	 */
	public DownloadOrRetreiveTask(Context context){ 
		// Gzip mode is turned off on GINGERBREAD and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			if (isStreamGzipped){
				isStreamGzipped = false;
			}
		}
		cacheDir = context.getCacheDir();
		prefs = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
	}
	
	/**
	 * The parser must extend BaseParser, because runTask casts it in parcelable mode to get the
	 * cache file name.
	 */
	public DownloadOrRetreiveTask(Context context, String moduleName, String fileName, String strFeedURL, BaseParser parser, boolean isForceUpdate, OnFeedRetreivedListener listener){
		DownloadTaskItem item = new DownloadTaskItem(context, moduleName, fileName, strFeedURL, parser, isForceUpdate);
		this.listener = listener;
		isParcelable = true;
		feedType = FeedType.XML;
		tasks.add(item);
	}
	
	/**
	 * The item has no SAX handler; the reader parses the response, and its getData result becomes
	 * modelObject, which is cached under cName.
	 */
	public DownloadOrRetreiveTask(Context context, String moduleName, String fileName, String cName,String strFeedURL, Object modelObject, Class<?> modelClass,BaseJSONReader<?> reader, boolean isForceUpdate, OnGsonRetreivedListener listener){
		DownloadTaskItem item = new DownloadTaskItem(context, moduleName, fileName, strFeedURL, (DefaultHandler) null, isForceUpdate);
		this.modelCacheName = cName;
		this.modelClass = modelClass;
		this.modelObject = modelObject;
		this.reader = reader;
		this.gsonListener = listener;
		this.listener = null;
		feedType = FeedType.JSON_READER;
		isParcelable = true;
		tasks.add(item);
	}
	
	public DownloadOrRetreiveTask(Context context, String moduleName, String fileName, String cName,String strFeedURL, Object modelObject, Class<?> modelClass, boolean isForceUpdate, OnGsonRetreivedListener listener){
		DownloadTaskItem item = new DownloadTaskItem(context, moduleName, fileName, strFeedURL, (DefaultHandler) null, isForceUpdate);
		this.modelCacheName = cName;
		this.modelClass = modelClass;
		this.modelObject = modelObject;
		this.gsonListener = listener;
		this.listener = null;
		feedType = FeedType.GSON;
		isParcelable = true;
		tasks.add(item);
	}

	/**
	 * Sends nameValuePairs with httpMethod; isParcelable stays false, so no model cache file is
	 * used.
	 */
	public DownloadOrRetreiveTask(Context context, String moduleName, String fileName, String strFeedURL, ArrayList<NameValuePair> nameValuePairs, String httpMethod, DefaultHandler parser, boolean isForceUpdate, OnFeedRetreivedListener listener){
		DownloadTaskItem item = new DownloadTaskItem(context, moduleName, fileName, strFeedURL, parser, isForceUpdate,nameValuePairs,httpMethod);
		this.listener = listener;
		feedType = FeedType.XML;
		tasks.add(item);
	}

	public DownloadOrRetreiveTask(Context context, String moduleName, String fileName, String strFeedURL, DefaultHandler parser, boolean isForceUpdate, OnFeedRetreivedListener listener){

		DownloadTaskItem item = new DownloadTaskItem(context, moduleName, fileName, strFeedURL, parser, isForceUpdate);
		this.listener = listener;
		isParcelable = false;
		feedType = FeedType.XML;
		tasks.add(item);
	}

	/**
	 * feedType and isParcelable keep their defaults, XML and false; an empty list is rejected
	 * because execute reads item 0.
	 */
	public DownloadOrRetreiveTask(List<DownloadTaskItem> tasks, OnFeedRetreivedListener listener){		
		this.tasks = tasks;
		this.listener = listener;
		if (tasks.isEmpty()){
			throw new ArrayIndexOutOfBoundsException("Tasks can't be empty");
		}
	}
	
	public void setMaxRetries(int value){
		maxRetries = value;
	}
	public void setGzipMode(boolean value) {
		isStreamGzipped = value;
	}
	public void setCacheMode(boolean value){
		isToBeCached = value;
	}
	
	/**
	 * Must run before cancel, which uses the executor created here.
	 */
	public void execute(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			if (isStreamGzipped){
				isStreamGzipped = false;
			}
		}
		postToUIThread = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				onPostExecute(msg.what);
			}
		};
		cacheDir = tasks.get(0).getContext().getCacheDir();
		prefs = tasks.get(0).getContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		executorService = Executors.newSingleThreadExecutor();
		executorService.execute(downloadTask);
	}
	/**
	 * true interrupts the running task through shutdownNow; with either call, run finds the
	 * executor shut down and posts no result.
	 */
	public void cancel(boolean forceCancel){
		if (forceCancel)
			executorService.shutdownNow();
		else
			executorService.shutdown();
	}
	/**
	 * Runs every item, then posts one message whose what value reaches onPostExecute as the
	 * result.
	 */
	Runnable downloadTask = new Runnable() {
		
		@Override
		public void run() {
			runTask(tasks);
			if (!executorService.isShutdown()){
				if (isNetworkDown){
					postToUIThread.sendEmptyMessage(502);
				}
				else {
					postToUIThread.sendEmptyMessage(HttpURLConnection.HTTP_OK);
				}
			}
		}
	};
	/**
	 * For each item, sets isToUpdate from the freshness window and force flag, then loops until a
	 * pass succeeds or maxRetries passes fail.
	 */
	public void runTask(List<DownloadTaskItem> tasks) {
		URL url;
		for (DownloadTaskItem item: tasks){
			// This is 0 when an item was never fetched or its last fetch failed, which makes any
			// window count as elapsed: now minus 0 exceeds 600000.
			long lastUpdatedTime = prefs.getLong(item.getModuleName() + TIME_STAMP, 0);
			Long currentTime = System.currentTimeMillis();
			isToUpdate = false;
			counter = 0;
			Log.d(TAG, "Fetching " + item.getModuleName() + " " + item.getStrFeedURL());
			switch (Utils.getConnectionStatus(item.getContext())){
				case 1:
					// refresh after 10 minutes
					if (currentTime  - lastUpdatedTime > 600000L){
						isToUpdate = true;
					}
					else if (lastUpdatedTime - currentTime > 600000L){
						isToUpdate = true;
						Log.d(TAG, "Erroneous System Clock, Force update");
					}
					break;
				case 2:
					// refresh after 2 hours
					if (currentTime  - lastUpdatedTime > 7200000L){
						isToUpdate = true;
					}
					else if (lastUpdatedTime - currentTime > 7200000L){
						isToUpdate = true;
						Log.d(TAG, "Erroneous System Clock, Force update");
					}
					break;
				// Status 3 clears the item's force flag, so the check below cannot set isToUpdate.
				case 3:
					// never update, not even when forced
					isToUpdate = false;
					item.setForceUpdate(false);
					break;
			}
			
			if (item.isForceUpdate()){
				isToUpdate = true;
			}
			
			// Every successful path breaks out, so counter grows only on failing passes.
			while (counter < maxRetries){
				try {
					url = new URL(item.getStrFeedURL());
					// Uses the feed name if given, otherwise a name derived from the URL.
					String strFileName = ""+getFileNameFromUrl(item.getStrFeedURL(), item.getFeedName());

					File xmlfile = new File(cacheDir, strFileName);
					File cachefile = null;
					String cacheName = "";
					
					if (isParcelable){			
						if (item.getParser() != null){
							BaseParser bp = (BaseParser) item.getParser();
							cacheName = bp.getCacheFileName();
						}
						else {
							cacheName = modelCacheName;
						}
						cachefile = new File(cacheDir, cacheName);
						// A missing model cache forces a fetch even inside the freshness window.
						if (!cachefile.exists()){
							isToUpdate = true;
						}
					}
					// cachefile is set whenever isParcelable is true, so a fresh cache is read
					// here with no network request.
					if (isParcelable && cachefile.exists()){
						if (!isToUpdate){
							readParcelableFeed(feedType, item, cachefile);
							break;
						} 
						else {
							// A stale model cache is deleted before fetching.
							cachefile.delete();
							cachefile = new File(cacheDir, cacheName);
						}
					}
						if (feedType == FeedType.GSON){
							if (retreiveJSon(url, item, modelClass)){
								// modelObject must implement Parcelable; otherwise the cast
								// throws, and the catch below counts the pass as failed.
								writeJsonToCache((Parcelable) modelObject,cacheDir.getAbsolutePath(),modelCacheName);
								isNetworkDown = false;
								break;
							}
							else 
								isNetworkDown = true;
						}
						else if (feedType == FeedType.JSON_READER){
							if (retreiveJSONReader(url, item, reader)){
								writeJsonToCache((Parcelable) modelObject,cacheDir.getAbsolutePath(),modelCacheName);
								isNetworkDown = false;
								break;
							}
							else 
								isNetworkDown = true;
						}
						else if (feedType == FeedType.XML){

						// Deleting makes the exists check below download again; with no update
						// due, an existing file is parsed from disk without a request.
						if (isToUpdate){
							xmlfile.delete();
							xmlfile = new File(cacheDir, strFileName);
						}

						if (!xmlfile.exists()){
							// retrieveXml returns true when the download failed.
							isNetworkDown = retrieveXml(url, xmlfile, item);
						}

						// A missing file also has length 0, so a failed download is treated as a
						// failed pass.
						if (xmlfile.length() == 0){
							isNetworkDown = true;
						}
						else {
							boolean isParsed = parseXml(xmlfile, item);
							if (isParcelable && isParsed){
								BaseParser bp = (BaseParser) item.getParser();
								// Once the model is written, the raw XML is deleted, so the next
								// run reads the model cache instead.
								if (bp.isToCache()){
									writeModelToCache(bp);
									xmlfile.delete();
								}
							}
							break;
						}
					}	
					// A failed pass uses one retry and starts the next one here.
					if (isNetworkDown){
						counter++;
						continue;
					}

					if (isToUpdate || !isToBeCached){
						xmlfile.delete();
						xmlfile = new File(cacheDir, strFileName);
					}

					if (!xmlfile.exists()){
						isNetworkDown = retrieveXml(url, xmlfile, item);
					}

					if (xmlfile.length() == 0){
						isNetworkDown = true;
					}
					else {
						boolean isParsed = parseXml(xmlfile, item);
						if (isParcelable && isParsed){
							BaseParser bp = (BaseParser) item.getParser();
							if (bp.isToCache()){
								writeModelToCache(bp);
								xmlfile.delete();
							}
						}
						break;
					}
				}

				catch (Exception ex){
					Log.e(TAG, "OnDoInBack DownloadTask", ex);
					isNetworkDown = true;
				}

				if (isNetworkDown)
					counter++;
			}
		}
	}
	private void writeJsonToCache(Parcelable pc, String absPath, String cacheName) {
		Utils.writeToCache(absPath, pc, cacheName);
	}
	/**
	 * JSON modes reload modelObject; XML mode loads the parser's model, and on failure deletes the
	 * cache file so the next run fetches.
	 */
	private void readParcelableFeed(FeedType ft, DownloadTaskItem item, File cachefile) {
		if (ft == FeedType.GSON || ft == FeedType.JSON_READER){
			readJsonParcelable();
		} 
		else if (ft == FeedType.XML){
			BaseParser bp = (BaseParser) item.getParser();
			try {
				loadModelFromCache(bp, item);
			} catch (Exception e){
				cachefile.delete();
				File xmlfile = new File(cacheDir, bp.getCacheFileName());
			}
		}
	}
	private void writeModelToCache(BaseParser bp) {
		if (bp.getParcelType() == BaseParser.ParcelType.TYPE_PARCELABLE){
			Utils.writeToCache(cacheDir.getAbsolutePath(), bp.getModelData(), bp.getCacheFileName());
		}
		else if (bp.getParcelType() == BaseParser.ParcelType.TYPE_PARCELABLE_LIST){
			Utils.writeToCache(cacheDir.getAbsolutePath(), bp.getModelList(), bp.getCacheFileName());		
		}
	}

	/**
	 * TYPE_PARCELABLE replaces the parser's model data; the list type fills the existing list in
	 * place through the creator, and only when that list is not null.
	 */
	private void loadModelFromCache(BaseParser bp,
			DownloadTaskItem item) {
		if (bp.getParcelType () == BaseParser.ParcelType.TYPE_PARCELABLE){
			bp.setModelData(Utils.readFromCache(cacheDir.getAbsolutePath(), bp.getCacheFileName(), item.getParser().getClass()));
		}
		else if (bp.getModelList() != null)
			if (bp.getParcelType() == BaseParser.ParcelType.TYPE_PARCELABLE_LIST){
				Utils.readFromCache(cacheDir.getAbsolutePath(), bp.getCacheFileName(), bp.getModelList(), bp.getModelCreator());
			}
	}
	
	/**
	 * Returns true on failure; stores the fetch time on success and 0 on failure so the next
	 * runTask sees an update as due.
	 */
	private boolean retrieveXml(URL url, File xmlfile, DownloadTaskItem item){
		int c;
		InputStream is = null;
		URL url1;
		try{
			HttpURLConnection conn;
			// For GET, the query pairs are appended to a copy of the stored URL, so a retry sends
			// them once too.
			if (item.getHttpMethod().equals("GET")){
				// For GET, the pairs are appended to a new URL; the url argument is used only for
				// other methods.
				url1 = new URL(Utils.buildFeedUrl(item.getStrFeedURL(), item.getNameValuePairs()));
				conn =  (HttpURLConnection) url1.openConnection();
			}
			else {
				Log.d(TAG, "On Post " + Utils.encodePostBody(item.getNameValuePairs()).getBytes("UTF-8"));

				conn =  (HttpURLConnection) url.openConnection();


			}
			conn.setRequestMethod(item.getHttpMethod());
			if (!item.getHttpMethod().equals("GET")){
				// The form-encoded body is written after connect, and the stream is closed before
				// the response is read.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setDoOutput(true);
				conn.setDoInput(true);

				conn.connect();
				
				BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());

				os.write(Utils.encodePostBody(item.getNameValuePairs()).getBytes("UTF-8"));
				os.flush();
				os.close();
			}
			else {
				conn.connect();
			}			
			// The response is copied to the cache file in 1 KB chunks.
			FileOutputStream fos = new FileOutputStream(xmlfile);
			is = conn.getInputStream();
			byte[] buffer = new byte[1024];
			while ((c = is.read(buffer)) != -1) {			
			   fos.write(buffer, 0, c);
			}
			fos.close();
			is.close();
		    SharedPreferences prefs = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		    SharedPreferences.Editor edit = prefs.edit();
		    edit.putLong(item.getModuleName() + TIME_STAMP, System.currentTimeMillis());
			edit.commit();
		} 
		catch (Exception ex){
		    SharedPreferences prefs = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		    SharedPreferences.Editor edit = prefs.edit();
		    edit.putLong(item.getModuleName() + TIME_STAMP, 0);
			edit.commit();
			return true;
		}
		return false;
	}
	
	/**
	 * Sends the same request as retrieveXml but returns the response stream, which the caller must
	 * close; errors surface as IOException.
	 */
	private InputStream doHttpConnection(DownloadTaskItem item, URL url)
			throws IOException {
		HttpURLConnection conn;
		if (item.getHttpMethod().equals("GET")){
			url = new URL(Utils.buildFeedUrl(item.getStrFeedURL(), item.getNameValuePairs()));
			conn =  (HttpURLConnection) url.openConnection();

		}
		else {
			Log.d(TAG, "On Post " + Utils.encodePostBody(item.getNameValuePairs()).getBytes("UTF-8"));

			conn =  (HttpURLConnection) url.openConnection();

		}
		conn.setRequestMethod(item.getHttpMethod());
		if (!item.getHttpMethod().equals("GET")){
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.connect();
			
			BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
			os.write(Utils.encodePostBody(item.getNameValuePairs()).getBytes("UTF-8"));
			os.flush();
			os.close();
		}
		else {
			conn.connect();
		}	
		return conn.getInputStream();
	}

	/**
	 * Returns parseJson's result, which is true when the body was mapped; an IOException from the
	 * connection gives false.
	 */
	private boolean retreiveJSon(URL url, DownloadTaskItem item, Class<?> modelClass) {
		boolean isError = false;
		try {
			isError = parseJson(doHttpConnection(item, url), item,modelClass);
		} catch (IOException e){
			isError = false;
		}
		return isError;
	}

	/**
	 * The reader consumes the whole stream; modelObject is then replaced by the reader's data, and
	 * the timestamp is set or reset as in retrieveXml.
	 */
	private boolean retreiveJSONReader(URL url, DownloadTaskItem item,
			BaseJSONReader<?> reader) {
		boolean isFetched = false;
		try {
			InputStream is = doHttpConnection(item, url);
			reader.readJsonStream(is);
			is.close();
			modelObject = reader.getData();
			isFetched = true;
		    SharedPreferences prefs = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		    SharedPreferences.Editor edit = prefs.edit();
		    edit.putLong(item.getModuleName() + TIME_STAMP, System.currentTimeMillis());
			edit.commit();
		} catch (Exception e){
			Log.e(TAG, e.toString());
			isFetched = false;
		    SharedPreferences prefs = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		    SharedPreferences.Editor edit = prefs.edit();
		    edit.putLong(item.getModuleName() + TIME_STAMP, 0);
			edit.commit();
		}
		
		return isFetched;
	}
	
	private void readJsonParcelable() {
		modelObject = Utils.readFromCache(cacheDir.getAbsolutePath(), modelCacheName, modelClass);
	}
	
	/**
	 * The body is buffered fully, decoded with the platform default charset by toString, and
	 * mapped by Gson into a new modelClass instance.
	 */
	private boolean parseJson(InputStream is, DownloadTaskItem item, Class<?> modelClass) {
		int bytes_read;
		boolean isFetched = true;
		try {
			byte[] buffer = new byte[512];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((bytes_read = is.read(buffer)) > 0){
			    bos.write(buffer,0,bytes_read);
			}
			is.close();			
			Gson gson = new Gson();
			modelObject = gson.fromJson(bos.toString(), modelClass);
		    SharedPreferences prefs = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		    SharedPreferences.Editor edit = prefs.edit();
		    edit.putLong(item.getModuleName() + TIME_STAMP, System.currentTimeMillis());
			edit.commit();
		} catch(Exception e) {
			SharedPreferences prefs = item.getContext().getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		    SharedPreferences.Editor edit = prefs.edit();
		    edit.putLong(item.getModuleName() + TIME_STAMP, 0);
			edit.commit();
			isFetched = false;
		}
		return isFetched;
	}

	/**
	 * The file is read fully into memory before parsing, so gzip mode can wrap the bytes. A parse
	 * failure deletes the file so it is downloaded again, returns false so that no model is cached
	 * from it, and isNetworkDown keeps its earlier value.
	 */
	private boolean parseXml(File xmlfile, DownloadTaskItem item){
		InputStream is;
		try {
			is = new FileInputStream(xmlfile);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();   
	        // don't resolve external entities, where the reader supports it
	        try {
	        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (SAXException ignored) {
	        }
	        xr.setContentHandler(item.getParser());
			byte[] buffer = new byte[512];
			int bytes_read;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((bytes_read = is.read(buffer)) > 0){
			    bos.write(buffer,0,bytes_read);
			}
			// Gzip mode can only be on below GINGERBREAD, because execute clears the flag on newer
			// systems.
			if (isStreamGzipped) {					
				xr.parse(new InputSource(new GZIPInputStream(new ByteArrayInputStream(bos.toByteArray()))));			
			}
			else {					
				Log.d(TAG, "Size of Stream:" + bos.size());							    
				xr.parse(new InputSource(new ByteArrayInputStream(bos.toByteArray())));							    
			}
			is.close();
			bos.close();
			Log.d(TAG, "Fetching Success " + item.getModuleName() + " " + item.getStrFeedURL());
			// A successful parse clears any failure left by an earlier pass or item.
			isNetworkDown = false;
			
			if (!isToBeCached){
				xmlfile.delete();
			}
			return true;
		} catch (Exception e) {
			Log.d(TAG, "Exception at Parse XML" + e);
			xmlfile.delete();
			return false;
		}
	}
	public String getFileNameFromUrl(String feedUrl, String fileName){
		
		if (fileName == null)
			return (feedUrl.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+") + ".xml");
		return (fileName + ".xml");
	}
	
	/**
	 * Runs on the Handler's thread; either listener may be null, and modelObject is null if
	 * nothing was fetched or read.
	 */
	protected void onPostExecute(Integer result) {
		if (listener != null)
			listener.onFeedRetrevied(result);
		if (gsonListener != null){
			gsonListener.onGsonReceived(modelObject, result);
		}
	}

}
