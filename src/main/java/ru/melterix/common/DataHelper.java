/*
 * Holds one shared `DataHelper` and one writable `SQLiteDatabase` opened through `DjazSQL`, both
 * kept in static or instance fields for the whole process. `getInstance` creates these on first
 * use and refreshes the context on every call. It also reopens the database when it has been
 * closed. `close` drops the database, helper and instance together, so the next `getInstance`
 * rebuilds everything. The query methods read `instance.db`, so they need a prior `getInstance`
 * call. They build SQL by concatenating values into the `programme`, `channel` and `user_channel`
 * tables.
 */
package ru.melterix.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import java.util.ConcurrentModificationException;

public class DataHelper {

	private static DataHelper instance;
	private static DjazSQL helper;
	private Context context;
	private SQLiteDatabase db;

	public static final String TITLE = "title";
	public static final String ANONS = "desc";
	public static final String CATEGORY = "category_id";
	public static final String FAVORITE = "fav";

	public static DataHelper getInstance(Context context, Handler err_handler) {
		if (instance == null) instance = new DataHelper(context);
		instance.context = context;
		if (helper == null) {
			helper = new DjazSQL(instance.context);
			// The error handler is attached only when the helper is first created; handlers passed
			// on later calls are used only by the null-database check below.
			if (err_handler != null) helper.setErrHandler(err_handler);
		}
		if (instance.db == null) instance.db = helper.getWritableDatabase();
		try{
			// A null database here raises NullPointerException, which is reported to the caller's
			// handler as message 0 instead of being thrown.
			if (!instance.db.isOpen()) instance.db = helper.getWritableDatabase();
		}catch (NullPointerException e){
			if (err_handler != null) err_handler.sendEmptyMessage(0);
		}
		return instance;
	}

	private DataHelper(Context context) {
		this.context = context;
	}

	public synchronized void close() {
		if (instance != null) {
			try {
				// Clears every static reference after closing, so a later `getInstance` opens a
				// fresh helper and database.
				db.close();
				db = null;
				helper = null;
				instance.context = null;
				instance = null;
			} catch (SQLiteException | NullPointerException | ConcurrentModificationException | IllegalStateException ignore) { }
		}
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	public String getSQLversion() {
		String SQL_VERSION = "SELECT sqlite_version() AS sqlite_version";
		Cursor c = instance.db.rawQuery(SQL_VERSION, null);
		String ret = "";
		// Concatenates the first column of every row; the query yields one row, and the result is
		// "" if none come back.
		while (c.moveToNext()) {
			ret += c.getString(0);
		}
		return ret;
	}

	public void createNewUserTable(String tible_num) {
		helper.execTible4(instance.db, tible_num);
	}

	public void deleteUserTable(String tible_num) {
		helper.delete(instance.db, tible_num);
	}

	public boolean is_user_channel_exists(String tible_num) {
		return helper.is_user_channel_exists(instance.db, tible_num);
	}


	public int getAllChannelsCount() {
		Cursor c = instance.db.rawQuery("SELECT channel_id FROM channel", null);
		// Counts rows by fetching every `channel_id`.
		int ret = c.getCount();
		c.close();
		return ret;
	}

	public void setDefoultChannels() {
		for (int i = 0; i < DefoultContent.defoult_channel_id.length; i++) {
			final int id = DefoultContent.defoult_channel_id[i];
			// The loop index becomes `ord`, so default channels keep their array order. INSERT OR
			// IGNORE skips rows that clash with an existing unique key, so repeating the call adds
			// no duplicates.
			instance.db.execSQL("INSERT OR IGNORE INTO user_channel (user_ch_id, channel_id, ord) "
					+ "VALUES ('" + id + "', '" + id + "', '" + i + "')");
		}
	}

	/**
	 * `value` is a column name of `programme`; `rez` is written into that column for the row whose
	 * `id` matches.
	 */
	public void set(String value, int id, long rez) {
		final ContentValues values = new ContentValues();
		values.put(value, rez);
		instance.db.update("programme", values,
				"id=" + id, null);
	}

	public String getString(String value, int id) {
		Cursor c = instance.db.rawQuery("SELECT " + value + " FROM programme "
				+ "WHERE id == " + id + " LIMIT 1", null);
		c.moveToFirst();
		String ret;
		// Returns null when no `programme` row has this id.
		if (c.getCount() > 0) {
			ret = c.getString(c.getColumnIndex(value));
		} else {
			ret = null;
		}
		c.close();
		return ret;
	}

	public byte[] getByteArray(int id) {
		byte[] ret = null;
		Cursor c = instance.db.rawQuery("SELECT icon FROM channel "
				+ "WHERE channel_id = " + String.valueOf(id) + " LIMIT 1", null);
		// Returns null when the channel has no row.
		if (c.getCount() >= 1) {
			c.moveToFirst();
			ret = c.getBlob(c.getColumnIndex("icon"));
			c.close();
		}
		return ret;
	}

}
