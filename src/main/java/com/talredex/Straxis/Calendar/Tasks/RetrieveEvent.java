/*
 * Loads calendar events for one module, serving pages from a local SQLite cache when rows are
 * present and otherwise requesting the calendar feed from the server. The asynchronous paths start
 * a DownloadOrRetreiveTask with this object as its callback; onFeedRetrevied then caches the
 * parsed events, categories and metadata and hands them to the listener saved by the latest
 * request. A synchronous path downloads and parses on the calling thread and fills the caller's
 * list directly. A non-null category id switches event reads and writes from the "event" table to
 * "event_category", while feed metadata is kept in shared preferences under keys prefixed with
 * "event_" plus the module id.
 */
package com.talredex.Straxis.Calendar.Tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Calendar.CalendarFeedRetreivedListener;
import com.talredex.Straxis.Calendar.Model.Category;
import com.talredex.Straxis.Calendar.Model.Event;
import com.talredex.Straxis.Calendar.Model.EventMetadata;
import com.talredex.Straxis.Calendar.Parser.CalendarFeedParser;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DatabaseHelper;
import com.talredex.Straxis.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RetrieveEvent implements OnFeedRetreivedListener {

	private Context context;

	private DownloadOrRetreiveTask downloadTask;
	private CalendarFeedParser parser;
	private CalendarFeedRetreivedListener listener;
	private String moduleID;
	private int mode;
	/**
	 * Rows per page, used both as the server's pageSize parameter and for local cursor paging,
	 * where page n starts at row (n - 1) * 25, so page 3 starts at row 50.
	 */
	public static int PAGE_SIZE = 25;

	public static int INITIAL_FETCH = 1;
	public static int PROGRESSIVE_FETCH = 2;
	public static int MONTH_FETCH = 3;
	public static int HARD_REQUEST = 4;

	/**
	 * Prefix for every preference key of this module, so module "12" stores its record count under
	 * "event_12_RECORDCOUNT".
	 */
	private String dbTablePrefsID;

	private static final String TAG = "RetrieveEvent";
	/**
	 * Day-only pattern used for query parameters and for the stored eventdate text; yyyy-MM-dd
	 * strings sort in date order, which is what lets the SQL "eventdate >= ?" comparisons work on
	 * text.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	private EventMetadata metadata;
	private DatabaseHelper dbHelper;

	/**
	 * Set by searchEvents so the next feed callback delivers results without caching them; cleared
	 * once data has been delivered.
	 */
	private boolean isQueryMode = false;
	private ArrayList<Category> categories = new ArrayList<Category>();
	private boolean isCategoryMode = false;
	private String categoryId;
	/**
	 * Last page read from the cache in category mode; a repeated request for the same page skips
	 * the cache read, leaves the count at 0 and so goes to the server. Starting at -1 means the
	 * first read always happens.
	 */
	private int lastRetreivedPageCount = -1;
	
	/**
	 * Sum of rows read from the cache across calls; rows that arrive from the server are not added
	 * here.
	 */
	private int totalEventsFetchedSoFar;
	private int currentPageCount;

	/**
	 * A non-null categoryId turns on category mode and at once copies that category's rows from
	 * "event" into "event_category", so construction does database work on the calling thread.
	 */
	public RetrieveEvent(Context context, String mid, String categoryId) {
		this.context = context;
		this.moduleID = mid;
		dbTablePrefsID = "event_" + moduleID;
		dbHelper = new DatabaseHelper(context);
		totalEventsFetchedSoFar = 0;
		currentPageCount = 1;
		this.categoryId = categoryId;
		if (this.categoryId != null) {
			isCategoryMode = true;
			adjustCategoryTable();
		}
	}

	/**
	 * Paged load that answers from the cache when it can and otherwise from the server. Page 1
	 * first deletes this module's cached rows, so the cache read that follows finds nothing and a
	 * first-page request always goes to the server; later pages are read from the rows that fetch
	 * stored.
	 */
	public void retreiveEventsAsync(Date startDate, int mPageCount, CalendarFeedRetreivedListener listener) {

		int count = 0;
		ArrayList<Event> events = new ArrayList<Event>();
		if (mPageCount == 1)
			clearDB();
		if (isCategoryMode) {
			if (lastRetreivedPageCount != mPageCount) {
				count = retreiveEventsFromDB(startDate, mPageCount, events);
				lastRetreivedPageCount = mPageCount;
			}
		} else
			count = retreiveEventsFromDB(startDate, mPageCount, events);
		totalEventsFetchedSoFar += count;

		this.listener = listener;

		// Reloaded so the stored feed metadata is current before the staleness check and before it
		// is handed to the listener.
		metadata = parseMetaDataFromPreferences();
		if (metadata != null && isUpdateRequired(metadata.getLastInternalUpdatedTime()) && mPageCount == 1) {
			clearDB();
			count = 0;
		}

		// With no cached rows a fresh parser is created; onFeedRetrevied reads the parser field,
		// so it sees the one from the latest request.
		if (count == 0 ) {
			parser = new CalendarFeedParser();
			fetchFromServer(startDate, mPageCount);
		} else {
			metadata = parseMetaDataFromPreferences();
			categories = new ArrayList<Category>();
			retreiveCategoriesFromDB(categories);
			// A short page in category mode lowers the recorded page number. Trace: page 2 returns
			// 10 rows, currentPageCount becomes 1; a later request for page 2 matches
			// lastRetreivedPageCount, skips the cache and asks the server for page 2.
			if(count < PAGE_SIZE && isCategoryMode)
				mPageCount--;
			setData(count, events, categories, listener);
		}
		currentPageCount = mPageCount;
	}

	/**
	 * Single-day load where mode is a minimum row count: with mode 5 and 3 cached rows for that
	 * day the server is asked. The parameter hides the field of the same name.
	 */
	public void retreiveEventsAsync(Date selectedDate, CalendarFeedRetreivedListener listener, int mode) {

		ArrayList<Event> events = new ArrayList<Event>();
		int count = retreiveEventsFromDB(selectedDate, selectedDate, events);
		this.listener = listener;
		Log.d(TAG, "Requesting date " + selectedDate + " " + count);
		if (count == 0 || count < mode) {
			parser = new CalendarFeedParser();
			fetchFromServer(selectedDate);
		} else {
			metadata = parseMetaDataFromPreferences();
			categories = new ArrayList<Category>();
			retreiveCategoriesFromDB(categories);
			setData(count, events, categories, listener);
		}
	}

	/**
	 * Searches always go to the server; the query-mode flag keeps the results out of the cache.
	 */
	public void searchEvents(String query, CalendarFeedRetreivedListener listener) {
		this.listener = listener;
		parser = new CalendarFeedParser();
		isQueryMode = true;
		fetchFromServer("search", query);
	}

	/**
	 * Blocking variant that fills the caller's list and returns whether it holds any rows
	 * afterwards. When the cache has nothing, the server rows are appended and count becomes the
	 * list's whole size, including any entries the caller put there beforehand.
	 */
	public boolean retreiveEvents(Date startDate, int mPageCount, List<Event> eventList) {

		int count = 0;
		if (isCategoryMode) {
			if (lastRetreivedPageCount != mPageCount) {
				count = retreiveEventsFromDB(startDate, mPageCount, eventList);
				lastRetreivedPageCount = mPageCount;
			}
		} else
			count = retreiveEventsFromDB(startDate, mPageCount, eventList);
		totalEventsFetchedSoFar += count;
		currentPageCount = mPageCount;

		if (count == 0) {
			// A parser of its own: this runs off the main thread, and the field belongs to the
			// async fetches (a search may be waiting on it).
			CalendarFeedParser parser = new CalendarFeedParser();
			// The fetch catches its own exceptions, so a failed download is not rethrown here and
			// the result depends only on what the parser collected.
			fetchFromServerSync(startDate, mPageCount, parser);
			for (Event event : parser.getData())
				eventList.add(event);
			metadata = parser.getMetaData();
			count = eventList.size();
		}

		if (count > 0)
			return true;
		else
			return false;
	}

	@SuppressWarnings("deprecation")
	private void fetchFromServer(Date startDate, int mPageCount) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mid", "" + moduleID));
		nvps.add(new BasicNameValuePair("dateStart", "" + sdf.format(startDate)));
		nvps.add(new BasicNameValuePair("pageNumber", "" + mPageCount));
		nvps.add(new BasicNameValuePair("pageSize", "" + PAGE_SIZE));

		if (categoryId != null)
			nvps.add(new BasicNameValuePair("categoryId", "" + categoryId));

		downloadTask = new DownloadOrRetreiveTask(context, "EVENTS", null, Utils.buildFeedUrl(context, R.string.calendarFeed, nvps), parser, true, this);
		downloadTask.setCacheMode(false);
		downloadTask.execute();
	}

	@SuppressWarnings("deprecation")
	private void fetchFromServer(String queryType, String query) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mid", "" + moduleID));
		nvps.add(new BasicNameValuePair(queryType, "" + query));

		if (categoryId != null)
			nvps.add(new BasicNameValuePair("categoryId", "" + categoryId));

		downloadTask = new DownloadOrRetreiveTask(context, "EVENTS", null, Utils.buildFeedUrl(context, R.string.calendarFeed, nvps), parser, true, this);
		downloadTask.setCacheMode(false);
		downloadTask.execute();
	}

	@SuppressWarnings("deprecation")
	private void fetchFromServer(Date selectedDate) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mid", "" + moduleID));
		nvps.add(new BasicNameValuePair("dateStart", "" + sdf.format(selectedDate)));
		nvps.add(new BasicNameValuePair("dateEnd", "" + sdf.format(selectedDate)));

		if (categoryId != null)
			nvps.add(new BasicNameValuePair("categoryId", "" + categoryId));

		downloadTask = new DownloadOrRetreiveTask(context, "EVENTS", null, Utils.buildFeedUrl(context, R.string.calendarFeed, nvps), parser, true, this);
		downloadTask.setCacheMode(false);
		downloadTask.execute();
	}

	@SuppressWarnings("deprecation")
	private void fetchFromServerSync(Date startDate, int mPageCount, CalendarFeedParser parser) {

		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("mid", "" + moduleID));
			nvps.add(new BasicNameValuePair("dateStart", "" + sdf.format(startDate)));
			nvps.add(new BasicNameValuePair("pageNumber", "" + mPageCount));
			nvps.add(new BasicNameValuePair("pageSize", "" + PAGE_SIZE));

			if (categoryId != null)
				nvps.add(new BasicNameValuePair("categoryId", "" + categoryId));

			HttpClient httpclient = new DefaultHttpClient();
			String url = Utils.buildFeedUrl(context, R.string.calendarFeed, nvps);
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);
			Log.d(TAG, "EVENTS PARSING FIRED" + url);
			InputStream is = response.getEntity().getContent();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			xr.setContentHandler(parser);

			byte buffer[] = new byte[512];
			int bytes_read = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// read returns -1 at end of stream, which ends the loop.
			while ((bytes_read = is.read(buffer)) > 0)
				bos.write(buffer, 0, bytes_read);

			xr.parse(new InputSource(new ByteArrayInputStream(bos.toByteArray())));
			Log.d(TAG, "EVENTS PARSING COMPLETE");
			// Outside category mode the categories go to a cache file here, whereas the
			// asynchronous path writes them to the event_categories table.
			if (categoryId == null) {
				Utils.writeToCache(ApplicationController.cacheDir, parser.getCategories(), "event_categories");
				metadata = parser.getMetaData();
				writeMetaDataToPreferences(parser.getMetaData());
			}
			writeEventsToDB(parser.getData());

		} catch (Exception e) {

			// Failures are only logged, so the caller sees just an empty or partial parser result.
			e.printStackTrace();
		}
	}

	/**
	 * Appends every row of event_categories, with no module filter, to the given list and returns
	 * the row count, or 0 if anything throws.
	 */
	public int retreiveCategoriesFromDB(List<Category> categories) {

		int count = 0;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = dbHelper.getWritableDatabase();
			String[] columns = { "_id", "categoryId", "categoryName" };
			Cursor cursor = sqLiteDatabase.query("event_categories", columns, null, null, null, null, null);
			count = cursor.getCount();
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				while (cursor.isAfterLast() == false) {
					Category category = new Category();
					category.setName(cursor.getString(cursor.getColumnIndex("categoryName")));
					category.setId(cursor.getString(cursor.getColumnIndex("categoryId")));
					categories.add(category);
					cursor.moveToNext();
				}
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			count = 0;
			if (sqLiteDatabase != null)
				sqLiteDatabase.close();
		}
		return count;

	}

	/**
	 * Both bounds are inclusive because whole-day strings are compared. On any exception it
	 * returns 0, though rows added before the failure stay in the list.
	 */
	public int retreiveEventsFromDB(Date startDate, Date endDate, List<Event> eventList) {

		int count = 0;
		try {

			SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

			String[] columns = { "_id", "title", "link", "description", "pubdate", "eventdate", "eventtime", "location", "eventtimeoverride", "categoryId", "guid", "mid" };
			Cursor cursor = null;
			if (categoryId == null) {
				String[] selectionArgs = { sdf.format(startDate), sdf.format(endDate), moduleID };
				cursor = sqLiteDatabase.query("event", columns, "eventdate >= ? AND eventdate <= ? AND mid = ? ", selectionArgs, null, null, "eventdate");
			} else {
				String[] selectionArgs = { sdf.format(startDate), sdf.format(endDate), moduleID, categoryId };
				cursor = sqLiteDatabase.query("event_category", columns, "eventdate >= ? AND eventdate <= ? AND mid = ? AND categoryId = ?", selectionArgs, null, null, "eventdate");
			}

			count = cursor.getCount();
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				while (cursor.isAfterLast() == false) {

					Event event = new Event();
					event.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					event.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					event.setDate(sdf.parse(cursor.getString(cursor.getColumnIndex("eventdate"))));
					event.setEventTime(cursor.getString(cursor.getColumnIndex("eventtime")));
					event.setUrl(cursor.getString(cursor.getColumnIndex("link")));
					event.setLocation(cursor.getString(cursor.getColumnIndex("location")));
					event.setEventTimeOverride(cursor.getString(cursor.getColumnIndex("eventtimeoverride")));
					event.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
					eventList.add(event);
					cursor.moveToNext();
				}
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			count = 0;
		}
		return count;
	}

	/**
	 * Skips (mPageCount - 1) * PAGE_SIZE rows and reads up to PAGE_SIZE more; page 2 starts at
	 * position 25. A start past the last row leaves the cursor after the end, nothing is read and
	 * 0 is returned, which sends callers to the server.
	 */
	public int retreiveEventsFromDB(Date startDate, int mPageCount, List<Event> eventList) {

		int count = 0;

		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		String[] columns = { "_id", "title", "link", "description", "pubdate", "eventdate", "eventtime", "location", "eventtimeoverride", "categoryId", "guid", "mid" };
		Cursor cursor = null;
		if (categoryId == null) {
			String[] selectionArgs = { sdf.format(startDate), moduleID };
			cursor = sqLiteDatabase.query("event", columns, "eventdate >= ? AND mid = ?", selectionArgs, null, null, "eventdate");
		} else {
			String[] selectionArgs = { sdf.format(startDate), moduleID, categoryId };
			cursor = sqLiteDatabase.query("event_category", columns, "eventdate >= ? AND mid = ? AND categoryId = ?", selectionArgs, null, null, "eventdate");
		}
		cursor.moveToPosition((mPageCount - 1) * PAGE_SIZE);
		if (cursor.getCount() != 0) {
			while (cursor.isAfterLast() == false) {
				try {
					
					Event event = new Event();
					event.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					event.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					event.setDate(sdf.parse(cursor.getString(cursor.getColumnIndex("eventdate"))));
					event.setEventTime(cursor.getString(cursor.getColumnIndex("eventtime")));
					event.setUrl(cursor.getString(cursor.getColumnIndex("link")));
					event.setLocation(cursor.getString(cursor.getColumnIndex("location")));
					event.setEventTimeOverride(cursor.getString(cursor.getColumnIndex("eventtimeoverride")));
					event.setCategoryId(cursor.getString(cursor.getColumnIndex("categoryId")));
					event.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
					eventList.add(event);
					count++;
					// Breaking before moveToNext stops at exactly PAGE_SIZE rows.
					if (count == PAGE_SIZE)
						break;
					cursor.moveToNext();
					
				} catch (Exception e) {
					Log.e(TAG, "Read From DB", e);
					break;
				}
			}
		}
		cursor.close();
		sqLiteDatabase.close();
		Log.d(TAG, "Read DB Completed" + mPageCount + " " + count);
		return count;
	}

	/**
	 * Copies this module's rows for the category from "event" into "event_category" through
	 * writeEventsToDB, which in category mode inserts into the category table. pubdate is read
	 * here because writeEventsToDB formats it.
	 */
	private void adjustCategoryTable() {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		String[] columns = { "_id", "title", "link", "description", "pubdate", "eventdate", "eventtime", "location", "eventtimeoverride", "categoryId", "guid", "mid" };
		ArrayList<Event> eventList = new ArrayList<Event>();
		int count = 0;
		String[] selectionArgs = { moduleID, categoryId };
		Cursor cursor = sqLiteDatabase.query("event", columns, "mid = ? AND categoryId = ?", selectionArgs, null, null, "eventdate");
		cursor.moveToFirst();
		if (cursor.getCount() != 0) {
			while (cursor.isAfterLast() == false) {
				try {
					Event event = new Event();
					event.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					event.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					event.setDate(sdf.parse(cursor.getString(cursor.getColumnIndex("eventdate"))));
					event.setPubDate(sdf.parse(cursor.getString(cursor.getColumnIndex("pubdate"))));
					event.setEventTime(cursor.getString(cursor.getColumnIndex("eventtime")));
					event.setUrl(cursor.getString(cursor.getColumnIndex("link")));
					event.setLocation(cursor.getString(cursor.getColumnIndex("location")));
					event.setEventTimeOverride(cursor.getString(cursor.getColumnIndex("eventtimeoverride")));
					event.setCategoryId(cursor.getString(cursor.getColumnIndex("categoryId")));
					event.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
					eventList.add(event);
					count++;
					cursor.moveToNext();
				} catch (Exception e) {
					Log.e(TAG, "Read From DB", e);
					break;
				}
			}
		}
		cursor.close();
		sqLiteDatabase.close();
		Log.d(TAG, "Category Table Readjusted" + eventList.size());
		if (!eventList.isEmpty())
			writeEventsToDB(eventList);
	}

	/**
	 * Deletes only this module's event rows in both tables; categories and preference values are
	 * left as they are.
	 */
	private void clearDB() {
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
			sqLiteDatabase.delete("event", "mid = ?", new String[] { moduleID });
			sqLiteDatabase.delete("event_category", "mid = ?", new String[] { moduleID });
			sqLiteDatabase.close();
		} catch (Exception e) {
			Log.e(TAG, "Exception at clearDB");
		}

	}

	@Override
	public void onFeedRetrevied(int responseCode) {
		if (responseCode == HttpStatus.SC_OK) {
			if (parser.getData().size() > 0) {
				if (!isQueryMode) {
					metadata = parser.getMetaData();
					if (!isCategoryMode) {
						writeCategoriesToDB(parser.getCategories());
						writeMetaDataToPreferences(parser.getMetaData());
					}
					writeEventsToDB(parser.getData());
				}
				setData(mode, parser.getData(), parser.getCategories(), listener);
				isQueryMode = false;
			} else {
				listener.onFeedEmpty();
			}
		} else
			listener.onError("No Internet");
	}

	private void writeCategoriesToDB(List<Category> categories) {
		Log.d("Writing Categories to DB", "Writing" + categories.size());
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

		for (Category category : categories) {
			ContentValues values = new ContentValues();
			values.put("categoryId", category.getId());
			values.put("categoryName", category.getName());
			sqLiteDatabase.insert("event_categories", null, values);
		}
		sqLiteDatabase.close();

	}

	/**
	 * The target table follows the category-mode flag. Both dates are formatted, so each event
	 * needs a non-null date and publication date; each row is inserted on its own.
	 */
	private void writeEventsToDB(List<Event> eventList) {
		Log.d("Writing to DB", "Writing" + eventList.size());
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

		for (Event event : eventList) {
			ContentValues values = new ContentValues();
			values.put("title", event.getTitle());
			values.put("description", event.getDescription());
			values.put("link", event.getUrl());
			values.put("eventdate", sdf.format(event.getDate()));
			values.put("eventtime", event.getEventTime());
			values.put("location", event.getLocation());
			values.put("pubdate", sdf.format(event.getPubDate()));
			values.put("eventtimeoverride", event.getEventTimeOverride());
			values.put("categoryId", event.getCategoryId());
			values.put("guid", event.getGuid());
			values.put("mid", "" + moduleID);
			if (!isCategoryMode)
				sqLiteDatabase.insert("event", null, values);
			else
				sqLiteDatabase.insert("event_category", null, values);
		}
		sqLiteDatabase.close();

	}

	/**
	 * The listener receives the current metadata field, so callers refresh it before calling.
	 */
	private void setData(int mode, List<Event> events, ArrayList<Category> categories, CalendarFeedRetreivedListener listener) {
		listener.onDataRetreived(metadata, events, categories);
	}

	public EventMetadata getEventMetadata() {
		return metadata;
	}

	public int getTotalEventsFetched() {
		return totalEventsFetchedSoFar;
	}

	public int getCurrentPageCount() {
		return currentPageCount;
	}

	/**
	 * Returns true only when the stored range begins strictly before dates[0] and ends strictly
	 * after dates[1]; results receives those two flags in that order. A missing key leaves "none",
	 * which fails to parse and throws ParseException.
	 */
	protected boolean isPreferencesContainEvents(final ArrayList<Date> dates, ArrayList<Date> inStoreDates, ArrayList<Boolean> results) throws ParseException {
		boolean isMinus = false, isPlus = false;
		SharedPreferences prefs = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		String startDate = prefs.getString(dbTablePrefsID + "_StartDate", "none");
		String endDate = prefs.getString(dbTablePrefsID + "_EndDate", "none");
		Log.e(TAG, "StartDate " + startDate + " " + dates.get(0));
		Log.e(TAG, "endDate " + endDate + " " + dates.get(1));
		if (inStoreDates != null) {
			inStoreDates.add(sdf.parse(startDate));
			inStoreDates.add(sdf.parse(endDate));
		}

		if (inStoreDates.get(0).before(dates.get(0)))
			isMinus = true;
		if (inStoreDates.get(1).after(dates.get(1)))
			isPlus = true;

		if (results != null) {
			results.add(isMinus);
			results.add(isPlus);
		}
		return isMinus && isPlus;
	}

	/**
	 * Builds metadata from this module's preference keys and returns null if either stored date
	 * fails to parse.
	 */
	private EventMetadata parseMetaDataFromPreferences() {
		SharedPreferences prefs = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		EventMetadata metadata = new EventMetadata();
		metadata.setRecordCount(prefs.getInt(dbTablePrefsID + "_RECORDCOUNT", -1));
		metadata.setShowTime(prefs.getBoolean(dbTablePrefsID + "_SHOWTIME", false));
		metadata.setLastInternalUpdatedTime(prefs.getLong(dbTablePrefsID + "_LASTUPDATEDTIME", 0));
		try {
			metadata.setMaxDate(sdf.parse(prefs.getString(dbTablePrefsID + "_MAXDATE", "0000-00-00")));
			metadata.setMinDate(sdf.parse(prefs.getString(dbTablePrefsID + "_MINDATE", "0000-00-00")));
		} catch (ParseException e) {
			metadata = null;
		}
		return metadata;
	}

	/**
	 * The saved update time is the device clock at write time, not a feed value; isUpdateRequired
	 * compares against it later.
	 */
	private void writeMetaDataToPreferences(EventMetadata metaData) {

		SharedPreferences prefs = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(dbTablePrefsID + "_RECORDCOUNT", metaData.getRecordCount());
		edit.putBoolean(dbTablePrefsID + "_SHOWTIME", metaData.isShowTime());
		edit.putLong(dbTablePrefsID + "_LASTUPDATEDTIME", System.currentTimeMillis());
		edit.putString(dbTablePrefsID + "_MAXDATE", metaData.getMaxDate() == null ? null : sdf.format(metaData.getMaxDate()));
		edit.putString(dbTablePrefsID + "_MINDATE", metaData.getMinDate() == null ? null : sdf.format(metaData.getMinDate()));
		edit.commit();

	}

	/**
	 * Status 1 allows 10 minutes (600,000 ms) and status 2 allows 2 hours (7,200,000 ms) before a
	 * refresh; status 3 or any other value never refreshes. A stored time ahead of the clock by
	 * more than the limit also forces a refresh. Trace: status 1, last update 11 minutes ago,
	 * 660,000 > 600,000, so true; a stored 0 is always stale.
	 */
	private boolean isUpdateRequired(long lastUpdatedTime) {
		boolean isToUpdate = false;
		long currentTime = System.currentTimeMillis();
		switch (Utils.getConnectionStatus(context)) {
		case 1:
			if (currentTime - lastUpdatedTime > (10 * 60 * 1000)) {
				isToUpdate = true;
			} else if (lastUpdatedTime - currentTime > (10 * 60 * 1000)) {
				isToUpdate = true;
				Log.d(TAG, "Erroneous System Clock, Force update");
			}
			break;
		case 2:
			if (currentTime - lastUpdatedTime > (2 * 60 * 60 * 1000)) {
				isToUpdate = true;
			} else if (lastUpdatedTime - currentTime > (2 * 60 * 60 * 1000)) {
				isToUpdate = true;
				Log.d(TAG, "Erroneous System Clock, Force update");
			}
			break;
		case 3:
			isToUpdate = false;
			break;
		}
		return isToUpdate;
	}
}
