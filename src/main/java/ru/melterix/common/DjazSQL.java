package ru.melterix.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

/**
 * Keeps the Context only for saving channel logos in upgrade_db_v9_to_v10; creating the schema
 * does not use it.
 */
public class DjazSQL extends SQLiteOpenHelper{
	
	private Context context;
	/**
	 * Null until setErrHandler is called; getDatabase checks for null before sending it a message.
	 */
	private Handler errHandler;

	/**
	 * Set by onUpgrade before any step runs, so a single step such as upgrade_db_v10_to_v11 can
	 * see the whole span of the upgrade, not just its own step.
	 */
	private int newVersion, oldVersion;
	
	
	public DjazSQL(Context context) {
		// The version 15 passed here is compared with the stored version to pick onCreate or
		// onUpgrade. getDB_Path has to be static because it runs inside the super call, before
		// this object exists.
		super(context, getDB_Path(), null, 15);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {		
		// One transaction, so a failure in any table step commits none of the schema and the next
		// open runs onCreate again.
		db.beginTransaction();
		try {
			execTible1(db);
			execTible2(db);
			execTible3(db);
			execTible4(db);
			execTible5(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Below API 10 the bare file name goes to the framework's default databases folder. When the
	 * app_data_path setting is 0, an absolute internal path is used. Otherwise the file goes to
	 * external storage; with a storage root of /sdcard the result is
	 * /sdcard/Android/data/ru.melterix.tv/databases/tv_control_db.
	 */
	private static String getDB_Path(){
		final String DB_NAME = "tv_control_db";
		String str = "/Android/data/ru.melterix.tv/databases/";
		
		// SDK_INT is the running device's API level.
		if (Build.VERSION.SDK_INT < 10) {
			str = DB_NAME;
		} else if (TvConfig.getInt("159:app_data_path:Integer:0").intValue() == 0) {
			str = "/data/data/ru.melterix.tv/databases/" + DB_NAME;
		} else {
			str = Environment.getExternalStorageDirectory().getAbsolutePath() + str + DB_NAME;
		}
		
		return str;
	}
	
	/**
	 * No primary key or unique constraint, so the schema itself does not stop two rows from
	 * sharing a channel_id. upgrade_db_v2_to_v3 also uses this method to rebuild the table.
	 */
	private void execTible1(SQLiteDatabase db){
		db.execSQL("CREATE TABLE channel ("
				+ "channel_id INTEGER,"
				+ "name TEXT,"
				+ "name_low TEXT,"
				+ "loaded INTEGER,"
				+ "channel_gr INTEGER DEFAULT '0',"
				+ "icon_type INTEGER DEFAULT '0' "
				+ ");");
		db.execSQL("CREATE INDEX c_channel_id_idx on channel (channel_id);");		
		db.execSQL("CREATE INDEX c_channel_gr_idx on channel (channel_gr);");
		db.execSQL("CREATE INDEX c_name_idx on channel (name);");
		db.execSQL("CREATE INDEX c_name_low_idx on channel (name_low);");
		db.execSQL("CREATE INDEX c_icon_type_idx on channel (icon_type);");
	}	
	private void execTible2(SQLiteDatabase db){
		// UNIQUE (start, channel_id) rejects a second row for the same channel with the same
		// start. upgrade_db_v3_to_v4 and upgrade_db_v11_to_v12 rebuild the table through this
		// method, so a change here also changes those upgrades.
		db.execSQL("CREATE TABLE programme ("
				+ "id INTEGER PRIMARY KEY autoincrement,"
				+ "start INTEGER,"
				+ "stop INTEGER,"
				+ "channel_id INTEGER,"
				+ "title TEXT,"
				+ "desc TEXT,"
				+ "category_id INTEGER,"
				+ "fav INTEGER,"
				+ "rem INTEGER,"
				+ "date TEXT,"
				+ "content_rating INTEGER,"
				+ "second_title TEXT,"
				+ "UNIQUE (start, channel_id) "
				+ ");");
		
		db.execSQL("CREATE INDEX p_title_idx on programme (title);");
		db.execSQL("CREATE INDEX p_desc_idx on programme (desc);");
		db.execSQL("CREATE INDEX p_fav_idx on programme (fav);");
		db.execSQL("CREATE INDEX p_start_idx on programme (start);");
		db.execSQL("CREATE INDEX p_stop_idx on programme (stop);");
		db.execSQL("CREATE INDEX p_channel_id_idx on programme (channel_id);");
		db.execSQL("CREATE INDEX p_category_id_idx on programme (category_id);");
		db.execSQL("CREATE INDEX p_rem_idx on programme (rem);");
		db.execSQL("CREATE INDEX p_content_rating_idx on programme (content_rating);");
		db.execSQL("CREATE INDEX p_second_title_idx on programme (second_title);");
	}
	private void execTible3(SQLiteDatabase db){
		// Plain CREATE TABLE throws if ch_group already exists; upgrade_db_v7_to_v8 catches that.
		db.execSQL("CREATE TABLE ch_group ("
				+ "category_id INTEGER DEFAULT '-1',"
				+ "group_id INTEGER DEFAULT '-1',"
				+ "name TEXT "
				+ ");");
	}	
	private void execTible4(SQLiteDatabase db){
		// An empty suffix creates the unsuffixed user_channel table used for list 1.
		execTible4(db, "");
	}
	private void execTible5(SQLiteDatabase db){
		// Creating ch_list also inserts its default row through comon_db_v13_to_v14.
		// upgrade_db_v13_to_v14 calls this method as well, so new and upgraded databases both
		// start with that row.
		db.execSQL("CREATE TABLE ch_list ("
				+ "id INTEGER DEFAULT '-1',"
				+ "icon INTEGER DEFAULT '-1',"
				+ "color INTEGER DEFAULT '-1',"
				+ "ord INTEGER DEFAULT '0',"
				+ "name TEXT "
				+ ");");
		comon_db_v13_to_v14(db);
	}
	
	private void upgrade_db_v1_to_v2(SQLiteDatabase db){
		db.execSQL("ALTER TABLE channel ADD COLUMN timeshift INTEGER DEFAULT '0';");
	}
	private void upgrade_db_v2_to_v3(SQLiteDatabase db){
		// The old table is renamed, not dropped, so its rows survive while execTible1 creates the
		// new layout under the original name.
		db.execSQL("ALTER TABLE channel RENAME TO tmp_channel;");
		execTible1(db);
		// SELECT * copies by position, so tmp_channel must have exactly eight columns, in the
		// order listed here.
		db.execSQL("INSERT INTO channel(ord, channel_id, name, newname, icon, selected, loaded, timeshift) SELECT * FROM tmp_channel;");
		db.execSQL("DROP TABLE tmp_channel;");
	}
	private void upgrade_db_v3_to_v4(SQLiteDatabase db){
		db.execSQL("ALTER TABLE programme RENAME TO tmp_programme;");
		execTible2(db);
		// Copies by position as well: the old programme table must hold these nine columns in this
		// order, and the new columns stay NULL.
		db.execSQL("INSERT INTO programme(id, start, stop, channel_id, title, desc, category_id, fav, rem) SELECT * FROM tmp_programme;");
		db.execSQL("DROP TABLE tmp_programme;");
	}
	private void upgrade_db_v4_to_v5(SQLiteDatabase db){
		// The caught SQLException lets the step pass when the column is already present instead of
		// aborting the whole upgrade.
		try {
			db.execSQL("ALTER TABLE channel ADD COLUMN channel_num INTEGER DEFAULT '-1';");
		} catch (SQLException e) {}
	}
	private void upgrade_db_v5_to_v6(SQLiteDatabase db){
		// Maps a stored 0 onto -1, the default that upgrade_db_v4_to_v5 gives the column.
		db.execSQL("UPDATE channel SET channel_num = -1 WHERE channel_num == 0;");
	}
	/**
	 * An empty step, kept so that every chain in onUpgrade can call the steps in sequence.
	 */
	private void upgrade_db_v6_to_v7(SQLiteDatabase db){}
	private void upgrade_db_v7_to_v8(SQLiteDatabase db){
		// All four statements share one try, so if the first one throws, the other three are
		// skipped.
		try {
			db.execSQL("ALTER TABLE channel ADD COLUMN channel_gr INTEGER DEFAULT '0';");
			db.execSQL("CREATE INDEX c_channel_gr_idx on channel (channel_gr);");
			db.execSQL("ALTER TABLE channel ADD COLUMN name_low TEXT;");
			db.execSQL("CREATE INDEX c_channel_name_idx on channel (name);");
		} catch (SQLException e) {}
		try {
			execTible3(db);
		} catch (RuntimeException e) {}
		
		int len;
		int channel_id[];
		String channel_name[];
		int i;
		
		// Reads every channel first and updates afterwards; a table with no rows ends the step
		// here.
		Cursor c = db.rawQuery("SELECT channel_id, name FROM channel", null);
		len = c.getCount();
		if (len < 1) return;
		channel_id = new int[len];
		channel_name = new String[len];		
		int ch_id = c.getColumnIndex("channel_id");
		int ch_name = c.getColumnIndex("name");
		for (i = 0; i < len; i++) {
			c.moveToPosition(i);
			channel_id[i] = c.getInt(ch_id);
			channel_name[i] = c.getString(ch_name).toLowerCase();
		}		
		// Updates by channel_id, so rows that share an id all receive the lowercased name of the
		// last such row read. For example, two rows with id 5 and names "A" and "B" both end up
		// with name_low "b".
		for (i = 0; i < len; i++) {
			db.execSQL("UPDATE channel SET name_low = ? WHERE channel_id == ?;", new Object[] { channel_name[i], channel_id[i] });
		}
	}
	private void upgrade_db_v8_to_v9(SQLiteDatabase db){
		try {
			db.execSQL("ALTER TABLE programme ADD COLUMN date TEXT;");
		} catch (SQLException e) {}
	}
	
	private void upgrade_db_v9_to_v10(SQLiteDatabase db){
		// DJazID.DB_LOCK is raised here and cleared on the last line of this method.
		DjazID.DB_LOCK = true;
		// Detects the table by trying a query on it; the table and its ch_love column are added
		// only when that query fails.
		if (!is_user_channel_exists(db, "")) {
			execTible4(db);
			// Versions 10 to 13 keep ch_love in user_channel; upgrade_db_v13_to_v14 reads it.
			db.execSQL("ALTER TABLE user_channel ADD COLUMN ch_love INTEGER DEFAULT '0';");
		}
		// Ordered by ord so that rows enter user_channel in channel order.
		Cursor c = db.rawQuery("SELECT channel_id, ord, timeshift, channel_num, newname, selected, icon FROM channel ORDER BY ord", null);
		int len = c.getCount();

		int channel_id_ = c.getColumnIndex("channel_id");
		int ord_ = c.getColumnIndex("ord");
		int shift_ = c.getColumnIndex("timeshift");
		int num_ = c.getColumnIndex("channel_num");
		int newname_ = c.getColumnIndex("newname");
		int selected_ = c.getColumnIndex("selected");
		int icon_ = c.getColumnIndex("icon");
		
		int channel_id, ord, shift, num, selected;
		String newname;

		// user_ch_id is the primary key and receives channel_id, so OR IGNORE skips a channel_id
		// that is already present instead of failing.
		String query = "INSERT OR IGNORE INTO user_channel(user_ch_id, channel_id, ord, timeshift, channel_num, user_name, ch_love)"
				+" VALUES(?,?,?,?,?,?,?)";
		SQLiteStatement insert = db.compileStatement(query);		
		byte icon_array[];
		
		for (int i = 0; i < len; i++) {
			c.moveToPosition(i);
			channel_id = c.getInt(channel_id_);
			ord = c.getInt(ord_);
			shift = c.getInt(shift_);
			num = c.getInt(num_);
			newname = c.getString(newname_);
			selected = c.getInt(selected_);							
								
			// Only rows with selected above 0 are copied, and the level becomes ch_love: selected
			// 2 gives "1", selected 1 gives "0", and selected 0 inserts nothing.
			if (selected > 0) {
				// Values are bound as strings; the INTEGER affinity of the target columns converts
				// numeric text back to integers.
				insert.bindString(1, String.valueOf(channel_id));
				insert.bindString(2, String.valueOf(channel_id));
				insert.bindString(3, String.valueOf(ord));
				insert.bindString(4, String.valueOf(shift));
				insert.bindString(5, String.valueOf(num));
				if (newname != null) {
					insert.bindString(6, newname);
				} else {
					insert.bindNull(6);
				}
				insert.bindString(7, selected > 1 ? "1" : "0");
				insert.execute();
			}
			
			// Saves the logo of every row, selected or not, to a file named after its channel_id,
			// for example 42.png.
			icon_array = c.getBlob(icon_);
			if(icon_array != null && icon_array.length > 0) {
				DjazFile.saveLogo(context, icon_array, channel_id + ".png");
			}
		}
		
		c.close(); 
		// Clears the icon blobs once they are saved to files; this runs after the cursor is
		// closed.
		db.execSQL("UPDATE channel SET icon = null WHERE channel_id > 0");
		
		DjazID.DB_LOCK = false;
	}
	
	private void upgrade_db_v10_to_v11(SQLiteDatabase db){
		// The global timeshift is adjusted only when the overall upgrade starts at version 9 or
		// below and reaches 11 or above. For example, a stored 0 becomes -3600, and the auto
		// setting is switched off.
		if (oldVersion <= 9 && newVersion >= 11) {
			int timeshift = TvConfig.getInt("102:global_timeshift:Integer:0");
			timeshift = timeshift - 3600;
			TvConfig.set("102:global_timeshift:Integer:0", timeshift);
			TvConfig.set("113:auto_global_timeshift:Boolean:1", false);
		}
		int db_timeshift = 10800;
		
		try {
			// Shifts every programme's start and stop down by 10800; a start of 1000000 becomes
			// 989200.
			db.execSQL("UPDATE programme SET start = start - "+db_timeshift+", stop = stop - "+db_timeshift);
		} catch (SQLException e) {}
	}
	
	private void upgrade_db_v11_to_v12(SQLiteDatabase db){
		// Drops all programme rows and rebuilds the table empty. Setting loaded to 0 on every
		// channel marks each channel as not yet loaded.
		db.execSQL("DROP TABLE programme;");
		execTible2(db);
		db.execSQL("UPDATE channel SET loaded = 0");
	}
	
	private void upgrade_db_v12_to_v13(SQLiteDatabase db){
		db.execSQL("ALTER TABLE channel ADD COLUMN icon_type INTEGER DEFAULT '0';");
	}
		
	private void upgrade_db_v13_to_v14(SQLiteDatabase db){
		// Creates ch_list together with its default list 1 row.
		execTible5(db);
		// LIMIT 1 makes the count 0 or 1, which only tells whether any channel has ch_love set.
		Cursor c = db.rawQuery("SELECT ch_love FROM user_channel WHERE ch_love > 0 LIMIT 1", null);
		int len = c.getCount();
		c.close();
		
		if (len > 0) {
			ContentValues cv = new ContentValues();

			// A second list with id 2 and ord 1, so it sorts after the default row, whose ord is
			// 0.
			cv.put("id", 2);
			cv.put("icon", DjazID.ICON_LOVE);
			cv.put("color", TvTheme.RED);
			cv.put("name", "Любимые");
			cv.put("ord", 1);
			db.insert("ch_list", null, cv); 
			
			// user_channel2 holds the members of list 2; delete(db, "2") removes the same table.
			execTible4(db, "2");
			c = db.rawQuery("SELECT user_ch_id, channel_id, user_group_id, ord, timeshift, channel_num," 
					   + " user_name, ch_love FROM user_channel WHERE ch_love > 0 ORDER BY ord", null);
			int count = c.getCount();

			int user_ch_id = c.getColumnIndex("user_ch_id");
			int channel_id = c.getColumnIndex("channel_id");
			int user_group_id = c.getColumnIndex("user_group_id");
			int ord = c.getColumnIndex("ord");
			int timeshift = c.getColumnIndex("timeshift");
			int channel_num = c.getColumnIndex("channel_num");
			int user_name = c.getColumnIndex("user_name");
			
			// Copies each channel with ch_love set into list 2, in ord order. ch_love itself is
			// not carried over, since user_channel2 has no such column.
			for (int i = 0; i < count; i++) {
				c.moveToPosition(i);

				cv.clear();
				cv.put("user_ch_id",c.getInt(user_ch_id));
				cv.put("channel_id", c.getInt(channel_id));
				cv.put("user_group_id", c.getInt(user_group_id));
				cv.put("ord", c.getInt(ord));
				cv.put("timeshift", c.getInt(timeshift));
				cv.put("channel_num", c.getInt(channel_num));
				cv.put("user_name", c.getString(user_name));
				
				db.insert("user_channel2", null, cv);				
			}
			
			c.close();

	
			// IF EXISTS makes this a no-op when the index was never created.
			db.execSQL("DROP INDEX IF EXISTS с_ch_love_idx;");
		}
	}
	
	/**
	 * Inserts the default list 1 row; ord is not set, so it takes the column default of 0.
	 */
	private void comon_db_v13_to_v14(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();

		cv.put("id", 1);
		cv.put("icon", DjazID.ICON_HOUSE);
		cv.put("color", TvTheme.BLUE);
		cv.put("name", "Дома");
		db.insert("ch_list", null, cv); 
	}
	
	private void upgrade_db_v14_to_v15(SQLiteDatabase db) {
		// One try covers all four statements, so if the first ALTER fails, the column and index
		// steps after it are skipped.
		try {
			db.execSQL("ALTER TABLE programme ADD COLUMN content_rating INTEGER DEFAULT '-1';");
			db.execSQL("ALTER TABLE programme ADD COLUMN second_title TEXT;");
			db.execSQL("CREATE INDEX p_content_rating_idx on programme (content_rating);");
			db.execSQL("CREATE INDEX p_second_title_idx on programme (second_title);");
		} catch (SQLException e) {}
	}
	
	public void delete(SQLiteDatabase db, String tible_num) {
		// List "1" maps to the unsuffixed table, so list 1 is user_channel and list N is
		// user_channelN. For example, "2" drops user_channel2 and its six indexes.
		if (tible_num.equals("1")) tible_num = "";
		db.execSQL("DROP TABLE IF EXISTS user_channel" + tible_num);
		db.execSQL("DROP INDEX IF EXISTS с_user_ch_id"+tible_num+"_idx;");
		db.execSQL("DROP INDEX IF EXISTS с_channel_id"+tible_num+"_idx;");
		db.execSQL("DROP INDEX IF EXISTS с_user_group_id"+tible_num+"_idx;");
		db.execSQL("DROP INDEX IF EXISTS с_ord"+tible_num+"_idx;");
		db.execSQL("DROP INDEX IF EXISTS с_timeshift"+tible_num+"_idx;");
		db.execSQL("DROP INDEX IF EXISTS с_channel_num"+tible_num+"_idx;");
	}
	
	public void execTible4(SQLiteDatabase db, String tible_num){
		// IF NOT EXISTS on the table and on every index lets this run again on a database that
		// already has them.
		db.execSQL("CREATE TABLE  if not exists user_channel"+tible_num+" ("
				+ "user_ch_id INTEGER PRIMARY KEY,"
				+ "channel_id INTEGER,"
				+ "user_group_id INTEGER DEFAULT '-1',"
				+ "ord INTEGER DEFAULT '0',"
				+ "timeshift INTEGER DEFAULT '0',"
				+ "channel_num INTEGER DEFAULT '-1',"
				+ "user_name TEXT "
				+ ");");
		// Runs for every suffix. Only a call with an empty suffix recreates this index, on the
		// last line of this method.
		db.execSQL("DROP INDEX IF EXISTS с_channel_num_idx;");
		db.execSQL("CREATE INDEX if not exists с_user_ch_id"+tible_num+"_idx on user_channel"+tible_num+" (user_ch_id);");
		db.execSQL("CREATE INDEX if not exists с_channel_id"+tible_num+"_idx on user_channel"+tible_num+" (channel_id);");		
		db.execSQL("CREATE INDEX if not exists с_user_group_id"+tible_num+"_idx on user_channel"+tible_num+" (user_group_id);");
		db.execSQL("CREATE INDEX if not exists с_ord"+tible_num+"_idx on user_channel"+tible_num+" (ord);");
		db.execSQL("CREATE INDEX if not exists с_timeshift"+tible_num+"_idx on user_channel"+tible_num+" (timeshift);");
		db.execSQL("CREATE INDEX if not exists с_channel_num"+tible_num+"_idx on user_channel"+tible_num+" (channel_num);");
	}
	
	public synchronized SQLiteDatabase getDatabase() {		
		SQLiteDatabase db = null;
		try {
			// Calls super because this class overrides getWritableDatabase to return here; calling
			// it without super would recurse forever.
			db = super.getWritableDatabase();
			db.setLockingEnabled(false);
			db.execSQL("PRAGMA read_uncommitted = true;");
			db.execSQL("PRAGMA synchronous = OFF");
			db.execSQL("PRAGMA encoding = UTF8");
			db.execSQL("PRAGMA count_changes = OFF");
			db.execSQL("PRAGMA page_size = 8192");
			db.execSQL("PRAGMA default_cache_size = 300000");
			db.execSQL("PRAGMA cache_size = 300000");
			Cursor c = db.rawQuery( "PRAGMA journal_mode = WAL", null ); 
			c.moveToNext();
			c.getString(0); 
			c.close();
		} catch (SQLiteFullException e) {
			if (errHandler != null) {
				errHandler.sendEmptyMessage(0);
			}
		}
		return db;
	}
	@Override
	public synchronized SQLiteDatabase getReadableDatabase(){
		return getDatabase();
	}
	@Override
	public synchronized SQLiteDatabase getWritableDatabase(){
		return getDatabase();
	}
	
	public boolean is_user_channel_exists(SQLiteDatabase db, String tible_num) {
		boolean result = false;
		try {
			// If the table is missing, rawQuery throws SQLException, which leaves result false.
			db.rawQuery("SELECT ord FROM user_channel"+tible_num+" LIMIT 1", null);
			result = true;
		} catch (SQLException e) {}
		return result;
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		try {
			// If any step throws, setTransactionSuccessful is skipped and endTransaction in the
			// finally block rolls back every step.
			db.beginTransaction();			
			// The recursive call for version 7 and older sets these fields again, so during its
			// second call oldVersion is 8.
			this.oldVersion = oldVersion;
			this.newVersion = newVersion;
			
			if (oldVersion == 1 && newVersion == 2) {
				upgrade_db_v1_to_v2(db);
			} else if (oldVersion == 2 && newVersion == 3) {
				upgrade_db_v2_to_v3(db);
			} else if (oldVersion == 1 && newVersion == 3) {
				upgrade_db_v1_to_v2(db);
				upgrade_db_v2_to_v3(db);
			} else if (oldVersion == 3 && newVersion == 4) {
				upgrade_db_v3_to_v4(db);
			} else if (oldVersion == 2 && newVersion == 4) {
				upgrade_db_v2_to_v3(db);
				upgrade_db_v3_to_v4(db);
			} else if (oldVersion == 1 && newVersion == 4) {
				upgrade_db_v1_to_v2(db);
				upgrade_db_v2_to_v3(db);
				upgrade_db_v3_to_v4(db);
			} else if (oldVersion == 4 && newVersion == 5) {
				upgrade_db_v4_to_v5(db);
			} else if (oldVersion == 3 && newVersion == 5) {
				upgrade_db_v3_to_v4(db);
				upgrade_db_v4_to_v5(db);
			} else if (oldVersion == 2 && newVersion == 5) {
				upgrade_db_v2_to_v3(db);
				upgrade_db_v3_to_v4(db);
				upgrade_db_v4_to_v5(db);
			} else if (oldVersion == 1 && newVersion == 5) {
				upgrade_db_v1_to_v2(db);
				upgrade_db_v2_to_v3(db);
				upgrade_db_v3_to_v4(db);
				upgrade_db_v4_to_v5(db);
			} else if (oldVersion == 5 && newVersion == 6) {
				upgrade_db_v5_to_v6(db);
			} else if (oldVersion == 4 && newVersion == 6) {
				upgrade_db_v4_to_v5(db);
				upgrade_db_v5_to_v6(db);
			} else if (oldVersion == 3 && newVersion == 6) {
				upgrade_db_v3_to_v4(db);
				upgrade_db_v4_to_v5(db);
				upgrade_db_v5_to_v6(db);
			} else if (oldVersion == 2 && newVersion == 6) {
				upgrade_db_v2_to_v3(db);
				upgrade_db_v3_to_v4(db);
				upgrade_db_v4_to_v5(db);
				upgrade_db_v5_to_v6(db);
			} else if (oldVersion == 1 && newVersion == 6) {
				upgrade_db_v1_to_v2(db);
				upgrade_db_v2_to_v3(db);
				upgrade_db_v3_to_v4(db);
				upgrade_db_v4_to_v5(db);
				upgrade_db_v5_to_v6(db);
			} else if (oldVersion == 6 && newVersion == 7) {
				upgrade_db_v6_to_v7(db);
			} else if (oldVersion == 5 && newVersion == 7) {
				upgrade_db_v5_to_v6(db);
				upgrade_db_v6_to_v7(db);
			} else if (oldVersion == 4 && newVersion == 7) {
				upgrade_db_v4_to_v5(db);
				upgrade_db_v5_to_v6(db);
				upgrade_db_v6_to_v7(db);
			} else if (oldVersion == 3 && newVersion == 7) {
				upgrade_db_v3_to_v4(db);
				upgrade_db_v4_to_v5(db);
				upgrade_db_v5_to_v6(db);
				upgrade_db_v6_to_v7(db);
			} else if (oldVersion == 2 && newVersion == 7) {
				upgrade_db_v2_to_v3(db);
				upgrade_db_v3_to_v4(db);
				upgrade_db_v4_to_v5(db);
				upgrade_db_v5_to_v6(db);
				upgrade_db_v6_to_v7(db);
			} else if (oldVersion == 1 && newVersion == 7) {
				upgrade_db_v1_to_v2(db);
				upgrade_db_v2_to_v3(db);
				upgrade_db_v3_to_v4(db);
				upgrade_db_v4_to_v5(db);
				upgrade_db_v5_to_v6(db);
				upgrade_db_v6_to_v7(db);
			} else if (oldVersion == 7 && newVersion == 8) {
				upgrade_db_v7_to_v8(db);
			} else if (oldVersion == 6 && newVersion == 8) {
				upgrade_db_v6_to_v7(db);
				upgrade_db_v7_to_v8(db);
			} else if (oldVersion == 5 && newVersion == 8) {
				upgrade_db_v5_to_v6(db);
				upgrade_db_v6_to_v7(db);
				upgrade_db_v7_to_v8(db);
			} else if (oldVersion == 4 && newVersion == 8) {
				upgrade_db_v4_to_v5(db);
				upgrade_db_v5_to_v6(db);
				upgrade_db_v6_to_v7(db);
				upgrade_db_v7_to_v8(db);
			} else if (oldVersion == 3 && newVersion == 8) {
				upgrade_db_v3_to_v4(db);
				upgrade_db_v4_to_v5(db);
				upgrade_db_v5_to_v6(db);
				upgrade_db_v6_to_v7(db);
				upgrade_db_v7_to_v8(db);
			} else if (oldVersion == 2 && newVersion == 8) {
				upgrade_db_v2_to_v3(db);
				upgrade_db_v3_to_v4(db);
				upgrade_db_v4_to_v5(db);
				upgrade_db_v5_to_v6(db);
				upgrade_db_v6_to_v7(db);
				upgrade_db_v7_to_v8(db);
			} else if (oldVersion == 1 && newVersion == 8) {
				upgrade_db_v1_to_v2(db);
				upgrade_db_v2_to_v3(db);
				upgrade_db_v3_to_v4(db);
				upgrade_db_v4_to_v5(db);
				upgrade_db_v5_to_v6(db);
				upgrade_db_v6_to_v7(db);
				upgrade_db_v7_to_v8(db);
			} else if (oldVersion == 8 && newVersion == 9) {
				upgrade_db_v8_to_v9(db);
			} else if (oldVersion == 9 && newVersion == 10) {
				upgrade_db_v9_to_v10(db);
			} else if (oldVersion == 8 && newVersion == 10) {
				upgrade_db_v8_to_v9(db);
				upgrade_db_v9_to_v10(db);
			} else if (oldVersion == 10 && newVersion == 11) {
				upgrade_db_v10_to_v11(db);
			} else if (oldVersion == 9 && newVersion == 11) {
				upgrade_db_v9_to_v10(db);
				upgrade_db_v10_to_v11(db);
			} else if (oldVersion == 8 && newVersion == 11) {
				upgrade_db_v8_to_v9(db);
				upgrade_db_v9_to_v10(db);
				upgrade_db_v10_to_v11(db);
			} else if (oldVersion == 11 && newVersion == 12) {
				upgrade_db_v11_to_v12(db);
			} else if (oldVersion == 10 && newVersion == 12) {
				upgrade_db_v10_to_v11(db);
				upgrade_db_v11_to_v12(db);
			} else if (oldVersion == 9 && newVersion == 12) {
				upgrade_db_v9_to_v10(db);
				upgrade_db_v10_to_v11(db);
				upgrade_db_v11_to_v12(db);
			} else if (oldVersion == 8 && newVersion == 12) {
				upgrade_db_v8_to_v9(db);
				upgrade_db_v9_to_v10(db);
				upgrade_db_v10_to_v11(db);
				upgrade_db_v11_to_v12(db);
			} else if (oldVersion == 12 && newVersion == 13) {
				upgrade_db_v12_to_v13(db);
			} else if (oldVersion == 11 && newVersion == 13) {
				upgrade_db_v11_to_v12(db);
				upgrade_db_v12_to_v13(db);
			} else if (oldVersion == 10 && newVersion == 13) {
				upgrade_db_v10_to_v11(db);
				upgrade_db_v11_to_v12(db);
				upgrade_db_v12_to_v13(db);
			} else if (oldVersion == 9 && newVersion == 13) {
				upgrade_db_v9_to_v10(db);
				upgrade_db_v10_to_v11(db);
				upgrade_db_v11_to_v12(db);
				upgrade_db_v12_to_v13(db);
			} else if (oldVersion == 8 && newVersion == 13) {
				upgrade_db_v8_to_v9(db);
				upgrade_db_v9_to_v10(db);
				upgrade_db_v10_to_v11(db);
				upgrade_db_v11_to_v12(db);
				upgrade_db_v12_to_v13(db);
			} else if (oldVersion == 13 && newVersion == 14) {
				upgrade_db_v13_to_v14(db);
			} else if (oldVersion == 12 && newVersion == 14) {
				upgrade_db_v12_to_v13(db);
				upgrade_db_v13_to_v14(db);
			} else if (oldVersion == 11 && newVersion == 14) {
				upgrade_db_v11_to_v12(db);
				upgrade_db_v12_to_v13(db);
				upgrade_db_v13_to_v14(db);
			} else if (oldVersion == 10 && newVersion == 14) {
				upgrade_db_v10_to_v11(db);
				upgrade_db_v11_to_v12(db);
				upgrade_db_v12_to_v13(db);
				upgrade_db_v13_to_v14(db);
			} else if (oldVersion == 9 && newVersion == 14) {
				upgrade_db_v9_to_v10(db);
				upgrade_db_v10_to_v11(db);
				upgrade_db_v11_to_v12(db);
				upgrade_db_v12_to_v13(db);
				upgrade_db_v13_to_v14(db);
			} else if (oldVersion == 8 && newVersion == 14) {
				upgrade_db_v8_to_v9(db);
				upgrade_db_v9_to_v10(db);
				upgrade_db_v10_to_v11(db);
				upgrade_db_v11_to_v12(db);
				upgrade_db_v12_to_v13(db);
				upgrade_db_v13_to_v14(db);
			} else if (oldVersion == 14 && newVersion == 15) {
				upgrade_db_v14_to_v15(db);
			} else if (oldVersion == 13 && newVersion == 15) {
				upgrade_db_v13_to_v14(db);
				upgrade_db_v14_to_v15(db);
			} else if (oldVersion == 12 && newVersion == 15) {
				upgrade_db_v12_to_v13(db);
				upgrade_db_v13_to_v14(db);
				upgrade_db_v14_to_v15(db);
			} else if (oldVersion == 11 && newVersion == 15) {
				upgrade_db_v11_to_v12(db);
				upgrade_db_v12_to_v13(db);
				upgrade_db_v13_to_v14(db);
				upgrade_db_v14_to_v15(db);
			} else if (oldVersion == 10 && newVersion == 15) {
				upgrade_db_v10_to_v11(db);
				upgrade_db_v11_to_v12(db);
				upgrade_db_v12_to_v13(db);
				upgrade_db_v13_to_v14(db);
				upgrade_db_v14_to_v15(db);
			} else if (oldVersion == 9 && newVersion == 15) {
				upgrade_db_v9_to_v10(db);
				upgrade_db_v10_to_v11(db);
				upgrade_db_v11_to_v12(db);
				upgrade_db_v12_to_v13(db);
				upgrade_db_v13_to_v14(db);
				upgrade_db_v14_to_v15(db);
			} else if (oldVersion == 8 && newVersion == 15) {
				upgrade_db_v8_to_v9(db);
				upgrade_db_v9_to_v10(db);
				upgrade_db_v10_to_v11(db);
				upgrade_db_v11_to_v12(db);
				upgrade_db_v12_to_v13(db);
				upgrade_db_v13_to_v14(db);
				upgrade_db_v14_to_v15(db);
			} else if (oldVersion <= 7 && newVersion > 8) {
				// Version 7 or older: the steps up to version 8, then those from 8 on.
				onUpgrade(db, oldVersion, 8);
				// For example, 7 to 15 runs v7_to_v8, then v8_to_v9 up to v14_to_v15, all nested
				// inside this call's transaction.
				onUpgrade(db, 8, newVersion);
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Opens a transaction that stays open until bigDataEnd is called on the same database.
	 */
	public static void bigDataBegin(SQLiteDatabase _db) {
		_db.beginTransaction();
	}
	/**
	 * Always marks the transaction successful before ending it, so every write made since
	 * bigDataBegin is committed. The progress messages are logged at error level under the tag
	 * "000".
	 */
	public static void bigDataEnd(SQLiteDatabase _db) {
		try {
			Log.e("000", "transaction1");
			_db.setTransactionSuccessful();
			Log.e("000", "transaction2");
		} finally {
			Log.e("000", "transaction3 "+_db);
			_db.endTransaction();
			Log.e("000", "transaction4");
		}
	}
	
	/**
	 * The handler receives an empty message with what 0 when getDatabase meets a full disk.
	 */
	public void setErrHandler(Handler handler) {
		errHandler = handler;
	}

}
