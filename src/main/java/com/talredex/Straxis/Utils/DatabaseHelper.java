/*
 * Creates and upgrades the app's SQLite file with four tables: event and event_category share one
 * column layout, news_item keeps a description per guid, and event_categories maps a categoryId to
 * its name. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version
 * is below DB_VERSION. An upgrade discards every row of event and event_category, while news_item
 * and event_categories keep theirs.
 */
package com.talredex.Straxis.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on devices holding an older file.
	 */
	private static final int DB_VERSION = 14;
	private static final String DATABASE_NAME = "u360mobile.sqlite";
	public static final String TABLE_EVENT = "event";
	public static final String TABLE_NEWSITEM = "news_item";
	public static final String TABLE_EVENT_CATEGORY = "event_category";
	public static final String TABLE_EVENT_CATEGORIES = "event_categories";
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// guid is UNIQUE, so a second row with the same guid fails on a plain insert; title,
		// eventdate, eventtime and mid must be non-null.
		db.execSQL("CREATE TABLE " + TABLE_EVENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "title VARCHAR NOT NULL, link VARCHAR, description VARCHAR, "
				+ "pubdate VARCHAR, eventdate VARCHAR NOT NULL, eventtime VARCHAR NOT NULL, "
				+ "location VARCHAR, eventtimeoverride VARCHAR, "
				+ "categoryId VARCHAR, guid VARCHAR UNIQUE, mid VARCHAR NOT NULL);");
		db.execSQL("CREATE TABLE " + TABLE_EVENT_CATEGORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "title VARCHAR NOT NULL, link VARCHAR, description VARCHAR, "
				+ "pubdate VARCHAR, eventdate VARCHAR NOT NULL, eventtime VARCHAR NOT NULL, "
				+ "location VARCHAR, eventtimeoverride VARCHAR, "
				+ "categoryId VARCHAR, guid VARCHAR UNIQUE, mid VARCHAR NOT NULL);");
		db.execSQL("CREATE TABLE " + TABLE_NEWSITEM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "description VARCHAR, guid VARCHAR UNIQUE"
				+ ");");
		// categoryId is UNIQUE here, giving one name per category.
		db.execSQL("CREATE TABLE " + TABLE_EVENT_CATEGORIES + " (_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,categoryId"
				+ " VARCHAR UNIQUE" + ", categoryName VARCHAR NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Both event tables are dropped and rebuilt whatever oldVersion was, with the same column
	    // layouts onCreate uses, which the two methods must keep matching.
	    db.execSQL("DROP TABLE " + TABLE_EVENT);
        db.execSQL("DROP TABLE " + TABLE_EVENT_CATEGORY);
        db.execSQL("CREATE TABLE " + TABLE_EVENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title VARCHAR NOT NULL, link VARCHAR, description VARCHAR, "
                + "pubdate VARCHAR, eventdate VARCHAR NOT NULL, eventtime VARCHAR NOT NULL, "
                + "location VARCHAR, eventtimeoverride VARCHAR, "
                + "categoryId VARCHAR, guid VARCHAR UNIQUE, mid VARCHAR NOT NULL);");
        db.execSQL("CREATE TABLE " + TABLE_EVENT_CATEGORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title VARCHAR NOT NULL, link VARCHAR, description VARCHAR, "
                + "pubdate VARCHAR, eventdate VARCHAR NOT NULL, eventtime VARCHAR NOT NULL, "
                + "location VARCHAR, eventtimeoverride VARCHAR, "
                + "categoryId VARCHAR, guid VARCHAR UNIQUE, mid VARCHAR NOT NULL);");
        // IF NOT EXISTS keeps existing rows and only adds the table when the old file lacks it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NEWSITEM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "description VARCHAR, guid VARCHAR UNIQUE"
                + ");");
       db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_EVENT_CATEGORIES + " (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,categoryId"
                + " VARCHAR UNIQUE" + ", categoryName VARCHAR NOT NULL);");
	}
}
