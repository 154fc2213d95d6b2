/*
 * Holds the built-in channel set as two arrays read together by index, and writes that set into
 * the database. isDefoultChannels compares the ids in the current user table with the set.
 * Generate inserts the set into channel and user_channel inside one transaction and then resets
 * the SelectedChannel singleton.
 */
package ru.melterix.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * The standard channel set: the ids the channel catalogue holds and their names. Generate lets
 * the app work without a connection.
 */
public class DefoultContent {

	/**
	 * Parallel to defoult_channel_names: index i of each array describes one channel, so both
	 * arrays must keep the same length and order.
	 */
	public static int[] defoult_channel_id = {1, 2, 3, 4, 5, 6, 7, 8};

	private static String[] defoult_channel_names = {"Первый канал", "Россия 1", "НТВ", "Пятый канал",
		"Россия К", "СТС", "ТНТ", "РЕН ТВ"};

	/**
	 * The names for the welcome text, e.g. "Первый канал, Россия 1, ... РЕН ТВ."
	 */
	public static String defoult_channel_name = join(defoult_channel_names) + ".";

	private static String join(String[] names) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			if (i > 0) sb.append(", ");
			sb.append(names[i]);
		}
		return sb.toString();
	}

	/**
	 * True when the current channel list is empty or holds exactly the standard set.
	 */
	public static boolean isDefoultChannels(Context context) {
		SelectedChannelList list = SelectedChannelList.getInstance(context);
		list.getCurrentChannelList();
		SQLiteDatabase db = DataHelper.getInstance(context, null).getDatabase();
		Cursor c = db.rawQuery("SELECT channel_id FROM " + list.getCurrentUserTableName(), null);
		Set<Integer> ids = new HashSet<Integer>();
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		if (ids.isEmpty()) return true;
		// ids is a set, so duplicate rows collapse. A matching size plus every standard id present
		// means exactly the set: ids 1 to 8 give true, while 1 to 7 plus 9 fail at the contains
		// check.
		if (ids.size() != defoult_channel_id.length) return false;
		for (int id : defoult_channel_id) {
			if (!ids.contains(id)) return false;
		}
		return true;
	}

	/**
	 * Writes the standard channels (letter logos, icon type 1, as the catalogue marks them) and
	 * the user list 1 in their order. Rows already there are kept.
	 */
	public void Generate(Context context, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			for (int i = 0; i < defoult_channel_id.length; i++) {
				int id = defoult_channel_id[i];
				String name = defoult_channel_names[i];
				// INSERT ... SELECT ... WHERE NOT EXISTS adds the row only when the id is missing,
				// leaving an existing row's name and icon type as they are. id is bound twice,
				// once for the value and once for the check.
				db.execSQL("INSERT INTO channel (channel_id, name, name_low, icon_type) SELECT ?, ?, ?, 1"
						+ " WHERE NOT EXISTS (SELECT 1 FROM channel WHERE channel_id = ?)",
						new Object[] {id, name, name.toLowerCase(), id});
				// ord is the array index, so the list follows the array order. OR IGNORE skips a
				// row that hits a constraint conflict instead of failing the transaction.
				db.execSQL("INSERT OR IGNORE INTO user_channel (user_ch_id, channel_id, ord) VALUES (?, ?, ?)",
						new Object[] {id, id, i});
			}
			// Without this, endTransaction in finally rolls back every insert, so an exception on
			// any channel leaves none written.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Reached only when the transaction block finished without throwing.
		SelectedChannel.getInstance(context).reset();
	}
}
