/*
 * Keeps an in-memory array of the channels in the current user channel list, built by joining that
 * list's table with the channel table, and serves their fields either by position or by user
 * channel ID. The array is loaded lazily by init(), which size() calls, so every accessor can
 * trigger a load; reset() makes the next such call reload it. ID-based accessors first find the
 * position with a linear search and then read the same array. Channel logos are kept in a shared
 * static LruCache keyed by channel ID. A single instance is shared, and Recucle() drops it
 * together with the cache.
 */
package ru.melterix.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import ru.melterix.tv.R;

/**
 * Implements convenient way to access information for currently selected
 * channels. Uses database to select all the information from and stores it
 * using array of SelChannelHelper elements.
 */
public class SelectedChannel {
	/**
	 * Describes events occurred when channel is changed.
	 * @see ru.melterix.common.SelectedChannel#setOnchangetListener(changetListener)
	 * @see ru.melterix.common.SelectedChannel#listener
	 */
	public interface changetListener {
		/**
		 * Changes occurred.
		 */
		public void onChange();
	}

	/**
	 * Contains database data for single channel.
	 */
	private class SelChannelHelper {
		/**
		 * Channel ID from the user table; it is also the logo cache key and the base of the logo
		 * file name.
		 */
		public int CHANNEL_ID;
		/**
		 * Name from the channel table, or "Name" when that column is null.
		 */
		public String LAST_NAME;
		/**
		 * Value of the channel table's loaded column; isProgramPresent treats any value above 0 as
		 * loaded.
		 */
		public long LOADED_TIME;
		public boolean LOADING;
		public int LOGO_TYPE;
		/**
		 * User-given name, falling back to the channel table name when it is null.
		 */
		public String NAME;
		public int NUM;
		public int SHIFT;
		public int USER_CH_ID;

		public SelChannelHelper() {
			CHANNEL_ID = -1;
			LAST_NAME = null;
			LOADING = false;
			LOGO_TYPE = 0;
			NAME = null;
			NUM = -1;
			SHIFT = 0;
			USER_CH_ID = -1;
			LOADED_TIME = 0L;
		}

	}

	private static SelectedChannel instance;
	/**
	 * Created by init on the first load, sized to a tenth of the maximum heap, with each entry
	 * counted in bytes.
	 */
	public static LruCache<Integer, Bitmap> BitmapMemoryCache;
	private Context context;
	/**
	 * Set by reset(); it forces the next init call to run the query again even when data is
	 * already held.
	 */
	private boolean reset;

	/**
	 * Stays null until a query returns rows. A query with no rows leaves the previous array in
	 * place.
	 */
	private SelChannelHelper[] elements = null;

	public changetListener listener;

	private SelectedChannel(Context c) {
		this.context = c;
	}

	/**
	 * The methods read the static instance, so after this call the caller must obtain a new object
	 * through getInstance before using any of them.
	 */
	public static void Recucle() {
		instance.context = null;
		instance = null;
		BitmapMemoryCache = null;
	}

	/**
	 * The context is stored only when the instance is created; later calls ignore their argument.
	 */
	public static SelectedChannel getInstance(Context c) {
		if (instance == null) {
			instance = new SelectedChannel(c);
		}

		return instance;
	}

	/**
	 * IDs come back in the table's ord order, which is the same order as the positions used by the
	 * index-based getters.
	 */
	public int[] getAllSelectedID() {
		int[] ret = new int[this.size()];
		for (int i = 0; i < this.size(); i++) {
			ret[i] = instance.elements[i].USER_CH_ID;
		}
		return ret;
	}

	public String getChannelLastName(int index) {
		String ret = null;

		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].LAST_NAME;
		}

		return ret;
	}

	public String getChannelLastNameFromID(int id) {
		String ret = "";

		this.init();
		int index = this.indexOfUserChannelID(id);

		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].LAST_NAME;
		}

		return ret;
	}

	/**
	 * The logo is looked up in the cache first, then loaded from the file "<channel id>.png", then
	 * taken from the blank drawable. Whichever result is found is cached, so a missing file is not
	 * read again. An unknown ID returns null.
	 */
	public Bitmap getChannelLogoFromID(int id) {
		Bitmap ret = null;
		int index = this.indexOfUserChannelID(id);

		if(index>=0 && index < this.size()) {
			int CHANNEL_ID = instance.elements[index].CHANNEL_ID;
			ret = BitmapMemoryCache.get(CHANNEL_ID);
			if (ret == null) {
				ret = DjazFile.loadLogo(instance.context,
						CHANNEL_ID + ".png");
				if (ret == null) {
					ret = DjazFile.resToBitmap(context, R.drawable.blank);
				}
				BitmapMemoryCache.put(CHANNEL_ID, ret);
			}
		}

		return ret;
	}

	public int getChannelNUM(int index) {
		int ret = -1;

		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].NUM;
		}

		return ret;
	}

	public String getChannelName(int index) {
		String ret = "";

		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].NAME;
		}

		return ret;
	}

	public String getChannelNameFromID(int id) {
		String ret = "";

		this.init();
		int index = this.indexOfUserChannelID(id);
		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].NAME;
		}
		return ret;
	}

	public int getChannelNumFromID(int id) {
		int ret = 0;

		this.init();
		int index = this.indexOfUserChannelID(id);

		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].NUM;
		}

		return ret;
	}

	public int getChannelSHIFT(int index) {
		int ret = 0;

		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].SHIFT;
		}

		return ret;
	}

	public int getChannelShiftFromID(int id) {
		int ret = 0;

		this.init();
		int index = this.indexOfUserChannelID(id);
		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].SHIFT;
		}

		return ret;
	}

	/**
	 * Example: with user IDs [10, 20, 30], id 20 gives 10 and id 10 gives 30.
	 */
	public int getLastUserChannel(int id) {
		int ret = id;
		// Stepping back from the first entry wraps to the last one. An unknown id gives -2 here,
		// which also lands on the last entry. An empty list gives the id back.
		int index = this.indexOfUserChannelID(id)-1;
		if(index<this.size() && this.size()>0) {
			if(index<0)index=this.size()-1;
			ret = instance.elements[index].USER_CH_ID;
		}
		return ret;

	}

	public long getLoadedChannelLoadedTime(int index) {
		long ret = 0;

		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].LOADED_TIME;
		}

		return ret;
	}

	public long getLoadedChannelLoadedTimeFromID(int id) {
		long ret = 0;

		this.init();
		int index = this.indexOfUserChannelID(id);
		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].LOADED_TIME;
		}

		return ret;
	}

	public boolean getLoading(int index) {
		boolean ret = false;

		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].LOADING;
		}

		return ret;
	}

	public boolean getLoadingFromID(int id) {
		boolean ret = false;

		this.init();
		int index = this.indexOfUserChannelID(id);
		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].LOADING;
		}
		return ret;
	}

	public int getLogoType(int index) {
		int ret = 0;

		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].LOGO_TYPE;
		}

		return ret;
	}

	public int getLogoTypeFromID(int id) {
		int ret = 0;

		this.init();
		int index = this.indexOfUserChannelID(id);
		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].LOGO_TYPE;
		}

		return ret;
	}

	/**
	 * @return Maximum of all time shift values.
	 */
	public int getMaxTimeShift() {
		int shift;
		// Starting at 0 means the result is never negative; an empty list gives 0.
		int ret = 0;

		for(int i=0;i<this.size();i++){
			shift = instance.elements[i].SHIFT;
			if(shift>ret)
				ret = shift;
		}

		return ret;
	}

	/**
	 * @return Minimum of all time shift values.
	 */
	public int getMinTimeShift() {
		int shift;
		// Starting at 0 means the result is never positive; for example, shifts [2, 5] give 0.
		int ret = 0;

		for(int i=0;i<this.size();i++) {
			if(instance.elements==null) {
				return 0;
			} else {
				shift = instance.elements[i].SHIFT;
				if(shift<ret)
					ret = shift;
			}
		}

		return ret;
	}

	/**
	 * Example: with user IDs [10, 20, 30], id 10 gives 20 and id 30 gives 10.
	 */
	public int getNextUserChannel(int id) {
		int ret = id;
		// Stepping past the end wraps to 0. An unknown id also gives 0 here, so it returns the
		// first entry. An empty list gives the id back.
		int index = this.indexOfUserChannelID(id)+1;
		if(index>=0 && this.size()>0) {
			if(index>=this.size())index = 0;
			ret = instance.elements[index].USER_CH_ID;
		}
		return ret;

	}

	public int getParentChannelID(int index) {
		this.init();

		// Returns -1 when nothing is loaded or the index is past the end.
		if(this.size()<1||index>=this.size()) {
			return -1;
		} else {
			return instance.elements[index].CHANNEL_ID;
		}
	}

	public int getParentChannelIDFromUserID(int id) {
		int ret = -1;

		this.init();
		int index = this.indexOfUserChannelID(id);
		if(index>=0 && index < this.size()) {
			ret = instance.elements[index].CHANNEL_ID;
		}

		return ret;
	}

	public int getUserChannelID(int index) {
		this.init();

		if(this.size()<1||index>=this.size()) {
			return -1;
		} else {
			return commonGetUserChannelID(index);
		}
	}

	/**
	 * If reading the entry throws NullPointerException, the exception is logged and the same read
	 * is tried once more; if that also fails, the result stays -1.
	 */
	private int commonGetUserChannelID(int index) {
		int ret = -1;

		try {
			ret = instance.elements[index].USER_CH_ID;
		} catch (java.lang.NullPointerException e) {
			Log.e("000", "SelectedChannel USER_CH_ID == NULL");
			try {
				ret = instance.elements[index].USER_CH_ID;
			} catch (java.lang.NullPointerException e1) {
				Log.e("000", "SelectedChannel USER_CH_ID == NULL ---2");
			}
		}

		return ret;
	}

	/**
	 * Returns the position of the first entry with this user ID, or -1 when the ID is absent or no
	 * data is loaded.
	 */
	public int indexOfUserChannelID(int id) {
		this.init();
		if (instance.elements != null) {
			boolean ret = false;
			for (int i = 0; i < this.size(); i++) {
				try {
					ret = id == instance.elements[i].USER_CH_ID;
				} catch (java.lang.NullPointerException e) {
					Log.e("000", "SelectedChannel USER_CH_ID == NULL");
					try {
						ret = id == instance.elements[i].USER_CH_ID;
					} catch (java.lang.NullPointerException e1) {
						Log.e("000", "SelectedChannel USER_CH_ID == NULL ---2");
					}
				}
				if (ret) {
					return i;
				}
			}
			return -1;
		}
		else {
			return -1;
		}
	}

	public void init() {
		// A reload happens when a reset is pending, when nothing has been loaded yet, or when the
		// held array is empty.
		if (reset||instance.elements == null || instance.elements.length <= 0) {
			// The flag is cleared before the database is opened, so if opening fails the old array
			// stays in use until reset() is called again.
			reset = false;
			if(BitmapMemoryCache ==null) {
				// Logos are counted at 4 bytes per pixel; for example, a 100x50 logo takes 20000
				// of the budget.
				BitmapMemoryCache = new LruCache<Integer, Bitmap> ((int)(Runtime.getRuntime().maxMemory())/10){
					@Override
					protected int sizeOf (Integer key, Bitmap bitmap) {
						return (bitmap.getHeight()*bitmap.getWidth()*4);
					}
				};
			}
			SQLiteDatabase db;
			try{
				db = DataHelper.getInstance(instance.context, null).getDatabase();
			} catch (SQLiteException e) {
				// If the database cannot be opened, init returns without a change and every
				// accessor sees the data held before.
				return;
			}

			Cursor cursor = null;
			int count;
			SelChannelHelper[] buffer_elements;

			try {
				cursor = this.getCursor(db);
				count = cursor.getCount();
				// Rows go into a separate buffer so that the live array is replaced only after all
				// of them have been read.
				buffer_elements = new SelChannelHelper[count];

				int channel_id_ = cursor.getColumnIndex("channel_id");
				int user_ch_id_ = cursor.getColumnIndex("user_ch_id");
				int timeshift_ = cursor.getColumnIndex("timeshift");
				int channel_num_ = cursor.getColumnIndex("channel_num");
				int user_name_ = cursor.getColumnIndex("user_name");
				int loaded_ = cursor.getColumnIndex("loaded");
				int name_ = cursor.getColumnIndex("name");
				int icon_type_ = cursor.getColumnIndex("icon_type");

				for(int i=0;i<count;i++) {
					cursor.moveToPosition(i);

					buffer_elements[i] = new SelChannelHelper();
					buffer_elements[i].CHANNEL_ID = cursor.getInt(channel_id_);
					buffer_elements[i].USER_CH_ID = cursor.getInt(user_ch_id_);
					buffer_elements[i].LOADED_TIME = cursor.getLong(loaded_);
					String name = cursor.getString(user_name_);

					String channel_name = cursor.getString(name_);
					// If the channel name is null, "Name" is used for both names; if only the user
					// name is null, the channel name is used for it.
					if(channel_name==null)channel_name="Name";
					if(name==null) name = channel_name;

					buffer_elements[i].NAME = name;
					buffer_elements[i].LAST_NAME = channel_name;
					buffer_elements[i].SHIFT = cursor.getInt(timeshift_);
					buffer_elements[i].NUM = cursor.getInt(channel_num_);
					buffer_elements[i].LOGO_TYPE = cursor.getInt(icon_type_);

				}
			} finally {
				if (cursor!=null) cursor.close();
			}
			cursor.close();
			// Only a non-empty result replaces the array and notifies the listener, so emptying
			// the table does not clear what is held.
			if(count > 0) {
				instance.elements = new SelChannelHelper[count];
				System.arraycopy(buffer_elements, 0, instance.elements, 0, count);
			}
			if(count > 0 && this.listener!=null) this.listener.onChange();
		}
	}

	private Cursor getCursor(SQLiteDatabase db) {
		// The table name comes from SelectedChannelList, so the rows follow whichever list is
		// current when the reload runs, in the order of uc.ord.
		return db.rawQuery(
				"SELECT uc.channel_id, uc.user_ch_id, uc.timeshift, uc.channel_num, uc.user_name, ch.loaded, ch.name, ch.icon_type" +
						" FROM channel ch, "
						+ SelectedChannelList.getInstance(this.context).getCurrentUserTableName()
						+ " uc" +
						" WHERE ch.channel_id = uc.channel_id ORDER BY uc.ord", null);
	}

	/**
	 * Returns true as soon as any channel has a loaded time above 0, and false for an empty list.
	 */
	public boolean isProgramPresent() {
		for(int i=0;i<this.size();i++) {
			if(instance.elements[i].LOADED_TIME>0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the in-memory flags are cleared; nothing is written to the database.
	 */
	public void removeLoadingAll() {
		for(int i=0;i<this.size();i++) {
			instance.elements[i].LOADING=false;
		}
	}

	/**
	 * The reload is deferred until the next call to init, which nearly every accessor makes
	 * through size().
	 */
	public void reset() {
		this.reset = true;
	}

	public void setLoadedChannelLoadedTimeFromID(int id,
			long time) {
		this.init();
		int index = this.indexOfUserChannelID(id);
		if(index>=0 && index < this.size()) {
			// The new time is kept in memory only and is lost on the next reload.
			instance.elements[index].LOADED_TIME = time;
		}
	}

	public void setLoading(int index, boolean loading) {
		try {
			this.init();
		} catch (Throwable e) {
			// on failure the flag is still set and the error rethrown when the index is valid
			if(index>=0 && index < this.size()) {
				instance.elements[index].LOADING = loading;
				throw e;
			}
			return;
		}

		if(index>=0 && index < this.size()) {
			instance.elements[index].LOADING = loading;
		}
	}

	public void setLoadingFromID(int id, boolean loading) {
		try{
			this.init();
		} catch (Throwable e) {
			// on failure the flag is still set and the error rethrown when the index is valid
			int index = this.indexOfUserChannelID(id);
			if(index>=0 && index <= this.size()) {
				instance.elements[index].LOADING = loading;
				throw e;
			}
			return;
		}

		int index = this.indexOfUserChannelID(id);
		if(index>=0 && index <= this.size()) {
			instance.elements[index].LOADING = loading;
		}
	}

	/**
	 * There is only one listener slot, so a new listener replaces the old one. It is called on the
	 * thread that triggered the reload.
	 */
	public void setOnchangetListener(changetListener listener) {
		this.listener = listener;
	}

	/**
	 * Every call can run the database query when a reload is due, so positions from an earlier
	 * call can become stale after a reset.
	 */
	public int size() {
		init();
		return instance.elements==null?0:instance.elements.length;
	}


}
