/*
 * Streams a bulletin feed's JSON into a BulletinsData. As a side effect, it stores each item's
 * full description in the local news_item table under its guid, where BulletinsDetails later looks
 * it up. readJsonStream locates the "Items" array and reads each object into a NewsItem with a
 * shortened description, collecting distinct category names along the way. getData returns the
 * model filled by readJsonStream.
 */
package com.talredex.Straxis.Bulletins.Parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.talredex.Straxis.Bulletins.Model.BulletinsData;
import com.talredex.Straxis.Common.Parser.BaseJSONReader;
import com.talredex.Straxis.NewsFeedParser.Model.NewsItem;
import com.talredex.Straxis.Utils.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BulletinFeedParser extends BaseJSONReader<BulletinsData>{

	private static final String TAG = "BulletinFeedParser";
	private BulletinsData data = new BulletinsData();
	/**
	 * A field rather than a local, so categories from every readJsonStream call on one parser
	 * accumulate; the HashSet drops duplicates and does not keep feed order.
	 */
	private Set<String> categories = new HashSet<String>();
	private DatabaseHelper dbHelper;

	public BulletinFeedParser(Context context){
		dbHelper = new DatabaseHelper(context);
	}

	@Override
	public void readJsonStream(InputStream in) throws Exception {
		JsonReader reader = new JsonReader(new InputStreamReader(in));
		reader.setLenient(true);
		// Items are read only when findArray returns true; otherwise the item list stays empty,
		// though categories are still set.
		if (findArray(reader, "Items")) {
			data.getItem().setNewsItems(readNewsItemArray(reader));
		}

		List<String> categoryList = new ArrayList<String>(categories);
		data.getItem().setCategories(categoryList);
		reader.close();
	}

	private List<NewsItem> readNewsItemArray(JsonReader reader) throws IOException {
		List<NewsItem> newsItems = new ArrayList<NewsItem>();

		reader.beginArray();
		JsonToken peek = reader.peek();
		while (peek != JsonToken.END_ARRAY) {
			newsItems.add(readNewsItem(reader));
			peek = reader.peek();
		}

		return newsItems;
	}

	private NewsItem readNewsItem(JsonReader reader) throws IOException {
		NewsItem newsItem = new NewsItem();
		String description = null;
		String guid = null;
		reader.beginObject();
		// One writable database is opened per item and closed once its row is written.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		JsonToken peek = reader.peek();
		while (peek != JsonToken.END_OBJECT) {
			String name = reader.nextName();
			// A JSON null for any field is skipped, leaving that NewsItem property unset.
			if(reader.peek() != JsonToken.NULL){
				if (name.equals("title")) {
					newsItem.setTitle(reader.nextString());
				} else if (name.equals("pubdate")) {
					newsItem.setPubDate(reader.nextString());
				} else if (name.equals("description")) {
					description = reader.nextString();
					try{
						// The NewsItem keeps only the first 200 characters. substring throws for
						// shorter text, and the catch keeps it whole; the full text goes to the
						// database.
						newsItem.setDescription(description.substring(0,200));
					} catch (Exception e) {
						newsItem.setDescription(description);
					}
				} else if (name.equals("category")) {
					String strCategory = reader.nextString();
					categories.add(strCategory);
					newsItem.setCategory(strCategory);
				} else if (name.equals("iservguid")) {
					guid = reader.nextString();
					newsItem.setiservGUID(guid);
				} else if (name.equals("link")) {
					newsItem.setLink(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			else{
				reader.skipValue();
			}
			peek = reader.peek();
		}
		// Runs after the whole object is read, so description and guid may come in any order.
		// Either may still be null and is then stored as null.
		writeToDB(db, description, guid);
		db.close();
		reader.endObject();
		return newsItem;
	}

	private void writeToDB(SQLiteDatabase db,String description, String guid) {
		Log.d("Writing to DB", "Writing");
		try{
			ContentValues values = new ContentValues();
			values.put("description", description);
			values.put("guid", guid);
			// SQLiteDatabase.insert returns -1 instead of throwing on a constraint error, and that
			// result is not checked.
			db.insert("news_item", null, values);
		}
		catch(Exception e){

		}
	}
	
	private void clearDB() {
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("event_category", null, null);
			db.close();
		}
		catch(Exception e){
			Log.e(TAG, "Exception at clearDB");
		}
	}
	
	@Override
	public BulletinsData getData() {
		return this.data;
	}
}
