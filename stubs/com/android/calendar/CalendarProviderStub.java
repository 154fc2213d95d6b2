// Stand-in for the device's calendar provider (authority com.android.calendar), the calendar app's
// CalendarContract provider. Calendars, events and reminders are kept in memory (an in-memory
// SQLite database) for as long as the provider lives; deleting an event deletes its reminders.
// The host registers it: Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar").
package com.android.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class CalendarProviderStub extends ContentProvider {
	public static final String AUTHORITY = "com.android.calendar";
	private static final String[] TABLES = { "Calendars", "Events", "Reminders" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Even codes are a whole table, odd codes one row of it by id.
		MATCHER.addURI(AUTHORITY, "calendars", 0);
		MATCHER.addURI(AUTHORITY, "calendars/#", 1);
		MATCHER.addURI(AUTHORITY, "events", 2);
		MATCHER.addURI(AUTHORITY, "events/#", 3);
		MATCHER.addURI(AUTHORITY, "reminders", 4);
		MATCHER.addURI(AUTHORITY, "reminders/#", 5);
	}
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, calendar_displayName TEXT,"
				+ " account_name TEXT, account_type TEXT, ownerAccount TEXT, calendar_color INTEGER,"
				+ " calendar_access_level INTEGER, calendar_timezone TEXT, visible INTEGER NOT NULL DEFAULT 1,"
				+ " sync_events INTEGER NOT NULL DEFAULT 1)");
		db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, title TEXT,"
				+ " description TEXT, eventLocation TEXT, eventTimezone TEXT, dtstart INTEGER, dtend INTEGER,"
				+ " allDay INTEGER NOT NULL DEFAULT 0, eventStatus INTEGER, hasAlarm INTEGER NOT NULL DEFAULT 0,"
				+ " availability INTEGER NOT NULL DEFAULT 0, accessLevel INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL,"
				+ " minutes INTEGER, method INTEGER NOT NULL DEFAULT 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int m = match(uri);
		return db.query(TABLES[m / 2], projection, where(m, selection), args(uri, m, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int m = match(uri);
		if (m % 2 != 0)
			throw new IllegalArgumentException("Cannot insert into " + uri);
		long id = db.insert(TABLES[m / 2], null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int m = match(uri);
		return db.update(TABLES[m / 2], values, where(m, selection), args(uri, m, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int m = match(uri);
		String where = where(m, selection);
		String[] args = args(uri, m, selectionArgs);
		if (m / 2 == 1) {
			db.delete("Reminders", "event_id IN (SELECT _id FROM Events" + (TextUtils.isEmpty(where) ? "" : " WHERE " + where) + ")", args);
		}
		// Rows are removed at once; in the platform's provider an app's event delete only marks
		// the event deleted until a sync adapter removes it.
		return db.delete(TABLES[m / 2], where, args);
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI; the platform's calendar provider answers MIME types for its tables.
		return null;
	}

	private static int match(Uri uri) {
		int m = MATCHER.match(uri);
		if (m < 0)
			throw new IllegalArgumentException("Unknown URL " + uri);
		return m;
	}

	// A row URI adds "_id=?" to the caller's selection.
	private static String where(int m, String selection) {
		if (m % 2 == 0)
			return selection;
		// A selection is joined to the row id here; the platform's provider allows no selection
		// with an appended id.
		return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static String[] args(Uri uri, int m, String[] selectionArgs) {
		if (m % 2 == 0)
			return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		for (int i = 0; i < n; i++)
			args[i + 1] = selectionArgs[i];
		return args;
	}
}
