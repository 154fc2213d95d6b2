package ru.melterix.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * The <b>SelectedChannelList</b> class is used to select which user channel
 * list to use. It stores information (name, icon, color, order) for all
 * channel lists in DB and provides access to currently selected list (and
 * any other list optionally).
 */
public class SelectedChannelList {
	/**
	 * This class contains the data of a single channel list row.
	 */
	private class SelChannelListHelper {
		public int LIST_ID;

		/**
		 * List color.
		 */
		public int COLOR;

		/**
		 * List icon.
		 */
		public int ICON;

		/**
		 * List name stored as string.
		 */
		public String NAME;

		/**
		 * List order declared as int.
		 */
		public int ORDER;

		/**
		 * Initialize class instance with default values.
		 */
		public SelChannelListHelper() {
			this.LIST_ID = -1;
			this.NAME = null;
			this.ICON = 0;
			this.COLOR = -1;
			this.ORDER = 0;
		}
	}

	/**
	 * SelectedChannelList making guaranteed that only one instance can
	 * be declared and known outside the class can be accessed only with
	 * the help of {@link #getInstance(Context)}.
	 */
	private static SelectedChannelList instance;

	/**
	 * Singleton wrapper context to call DB.
	 */
	private Context context;

	/** Contains current channel list ID. */
	private int current_channel_list = -1;

	/**
	 * ID of the previously used channel list, or -1.
	 */
	private int last_channel_list = -1;

	/**
	 * Channel lists loaded from the ch_list table, ordered by their order
	 * value.
	 */
	private SelChannelListHelper[] elements = null;

	/**
	 * Initializes Singleton's wrapper context here.
	 *
	 * @param context pointer that will be used further by DB related calls.
	 */
	private SelectedChannelList(Context context) {
		this.context = context;
	}

	/**
	 * During all SelectedChannelList lifecycle called first to
	 * access its instance.
	 *
	 * Makes sure that only one SelectedChannelList instance can be
	 * created per application.
	 * 
	 * @see SelectedChannelList#instance
	 * @param context pointer that will be used further by DB related calls.
	 * @return an instance of channel list.
	 */
	public static SelectedChannelList getInstance(Context context) {
		if (instance == null) {
			instance = new SelectedChannelList(context);
		}
		// Unlike SelectedChannel, the context is replaced on every call.
		instance.context = context;

		return instance;
	}

	/**
	 * Writes the current channel list ID to applications configuration
	 * and resets the selected channels.
	 *
	 * @param channel_list the ID of channel list to make current.
	 *
	 * @see SelectedChannelList#getCurrentChannelList()
	 * @see SelectedChannelList#getLastChannelList()
	 */
	public void setCurrentChannelList(int channel_list) {
		instance.current_channel_list = channel_list;
		TvConfig.set("163:channel_list:Integer:1",
				instance.current_channel_list);
		// The selected channels are marked for reload, so the next access queries the new list's
		// table.
		SelectedChannel.getInstance(this.context).reset();
	}

	/**
	 * Checks channel list availability in DB, finds and returns its ID.
	 *
	 * @return ID of current channel list. If it is not present in DB,
	 * the first list becomes current (or -1 if there are no lists).
	 *
	 * @see SelectedChannelList#setCurrentChannelList(int)
	 * @see SelectedChannelList#getLastChannelList()
	 */
	public int getCurrentChannelList() {
		// A value of -1 also means the ID has not been read yet, so the configured value is loaded
		// here.
		if(instance.current_channel_list==-1) {
			instance.current_channel_list = TvConfig.getInt(
				"163:channel_list:Integer:1");
		}

		// getListId(0) gives -1 when ch_list is empty, and that -1 is stored as well; nothing is
		// stored while the lists could not be read.
		int iindex = this.indexOfListID(instance.current_channel_list);
		if((iindex<0 || iindex >= this.size()) && instance.elements != null) {
			instance.current_channel_list = this.getListId(0);

			TvConfig.set("163:channel_list:Integer:1",
					instance.current_channel_list);
		}

		return instance.current_channel_list;
	}

	/**
	 * Writes {@linkplain SelectedChannelList#last_channel_list}
	 * value to configuration.
	 *
	 * @param channel_list describes the last channel list value to set.
	 *
	 * @see SelectedChannelList#setCurrentChannelList(int)
	 * @see SelectedChannelList#getCurrentChannelList()
	 */
	public void setLastChannelList(int channel_list) {
		instance.last_channel_list = channel_list;

		TvConfig.set("165:last_channel_list:Integer:-1",
				instance.last_channel_list);
	}

	/**
	 * Finds the channel list to switch back to. When no valid last list
	 * is stored, a neighbour of the current list is used.
	 *
	 * @return ID of the last channel list, or -1 if there is none that
	 * differs from the current one.
	 *
	 * @see SelectedChannelList#setLastChannelList(int)
	 * @see SelectedChannelList#getCurrentChannelList()
	 */
	public int getLastChannelList() {
		// A negative value means the ID has not been read yet, so the configured value is loaded
		// first.
		if(instance.last_channel_list<0)
			instance.last_channel_list = TvConfig.getInt(
				"165:last_channel_list:Integer:-1");

		// With no stored last list, the list after the current one is taken, or the one before it
		// when current is last. For example, lists 3, 5, 8 with current 8 give 5. A current ID not
		// found in ch_list gives index 0, the first list.
		if(instance.last_channel_list<0
				&& this.size()>1) {
			int iindex = this.indexOfListID(instance.current_channel_list)+1;
			if(iindex>=0 && iindex < this.size()) {
				instance.last_channel_list = this.getListId(iindex);
			} else {
				instance.last_channel_list = this.getListId(
					this.indexOfListID(instance.current_channel_list)-1);
			}
		} else if(instance.last_channel_list>-1){
			int iindex = this.indexOfListID(instance.last_channel_list);
			if(iindex>=0 && iindex < this.size()) {
				instance.last_channel_list = this.getListId(iindex);
			} else {
				// indexOfListID returns only a valid index or -1. So when the stored list no
				// longer exists, both steps stay out of range and the result is -1.
				iindex--;
				if(iindex>=0 && iindex < this.size()) {
					instance.last_channel_list = this.getListId(iindex);
				} else {
					iindex++;
					if(iindex>=0 && iindex < this.size()) {
						instance.last_channel_list = this.getListId(iindex);
					} else {
						instance.last_channel_list = -1;
					}
				}
			}
		}
		// The current list is never returned as the last one, and the result is written back to
		// the configuration.
		instance.last_channel_list = instance.current_channel_list
			!= instance.last_channel_list? instance.last_channel_list : -1;

		TvConfig.set("165:last_channel_list:Integer:-1",
				instance.last_channel_list);

		return instance.last_channel_list;
	}

	/**
	 * Name of the table that links channels to the current channel list.
	 *
	 * Lists with ID below 2 use {@code user_channel}, the others use
	 * {@code user_channel} followed by
	 * {@link SelectedChannelList#current_channel_list}.
	 *
	 * @return actual, at point of method's call, name of table needed.
	 *
	 * @see SelectedChannelList#getCurrentChannelList()
	 */
	public String getCurrentUserTableName() {
		// This reads the field without loading it, so before getCurrentChannelList runs, -1 also
		// maps to user_channel. For example, list 5 gives user_channel5.
		return this.current_channel_list<2 ? "user_channel"
			: "user_channel" + this.current_channel_list;
	}

	public int indexOfListID(int list_id) {
		this.init();

		if (instance.elements != null) {
			for (int i = 0; i < this.size(); i++) {
				if (list_id == instance.elements[i].LIST_ID) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	public int getListId(int index) {
		if(index >= 0 && index < this.size()) {
			return instance.elements[index].LIST_ID;
		} else return -1;
	}

	public String getListName(int index) {
		if(index>=0 && index < this.size()) {
			return instance.elements[index].NAME;
		} else return "";
	}

	public String getListNameFromID(int id) {
		this.init();
		int index = this.indexOfListID(id);

		if(index>=0 && index < this.size()) {
			return instance.elements[index].NAME;
		} else return "";
	}

	public int getListIcon(int index) {
		if(index>=0 && index < this.size()) {
			return instance.elements[index].ICON;
		} else return -1;
	}

	public int getListIconFromID(int id) {
		this.init();
		int index = this.indexOfListID(id);
		if(index>=0 && index < this.size()) {
			return instance.elements[index].ICON;
		} else return -1;
	}

	public int getListColor(int index) {
		if(index >= 0 && index < this.size()) {
			return instance.elements[index].COLOR;
		} else return -1;
	}

	public int getListColorFromID(int id) {
		this.init();
		int index = this.indexOfListID(id);
		if(index >= 0 && index < this.size()) {
			return instance.elements[index].COLOR;
		} else return -1;
	}

	public int getListOrder(int index) {
		if(index >= 0 && index < this.size()) {
			return instance.elements[index].ORDER;
		} else return -1;
	}

	public int getListOrderFromID(int id) {
		this.init();
		int index = this.indexOfListID(id);
		if(index >= 0 && index < this.size()) {
			return instance.elements[index].ORDER;
		} else return -1;
	}

	public void reset() {
		// init rebuilds on every call, so the next size() or lookup reloads the lists.
		instance.elements = null;
	}

	public void init() {
		// ch_list is re-read on every call, so size() and every lookup that goes through it query
		// the database each time. If the database cannot be opened, the previous elements are
		// kept.
		SQLiteDatabase db;
		try{
			db = DataHelper.getInstance(instance.context, null).getDatabase();
		} catch (SQLiteException e) {
			return;
		}
		// Indexes follow the ord column.
		Cursor cursor = db.rawQuery("SELECT id, name, icon, color, ord" +
				" FROM ch_list" +
				" ORDER BY ord", null);
		int size = cursor.getCount();
		instance.elements = new SelChannelListHelper[size];

		int id_ = cursor.getColumnIndex("id");
		int name_ = cursor.getColumnIndex("name");
		int icon_ = cursor.getColumnIndex("icon");
		int color_ = cursor.getColumnIndex("color");
		int ord_ = cursor.getColumnIndex("ord");

		for(int i=0;i<size;i++) {
			cursor.moveToPosition(i);
			instance.elements[i] = new SelChannelListHelper();
			instance.elements[i].LIST_ID = cursor.getInt(id_);
			instance.elements[i].NAME = cursor.getString(name_);
			instance.elements[i].ICON = cursor.getInt(icon_);
			instance.elements[i].COLOR = cursor.getInt(color_);
			instance.elements[i].ORDER = cursor.getInt(ord_);
		}

		cursor.close();
	}

	public int size() {
		this.init();
		return instance.elements==null?0:instance.elements.length;
	}
}
