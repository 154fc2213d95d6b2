/*
 * SAX handler that writes a parsed channel document straight into the database and TvConfig as its
 * elements arrive, or, in import mode, only gathers channels and writes them in endDocument.
 * Per-document state is reset in startDocument, so one handler can parse several documents in
 * turn. Element text is collected in builder between startElement and endElement.
 */
package ru.melterix.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.melterix.tv.sync.TVCloud;

/**
 * Reads the channel document that TVCloud.generateChanelSettingFile writes: channel_list rows go
 * to ch_list, channel rows to their list's table (user_channel for list 1, user_channel<id>
 * otherwise), a channel without id deletes that row, and the rater and share values go to
 * TvConfig.
 *
 * While DjazID.importing_del is set (another account's list imported in ChannelDropList) nothing
 * of the document is stored as it is: the channels of its first list are written into the current
 * list when the document ends, and only if that account allows sharing.
 */
public class SAXChannelSettingHandler extends DefaultHandler{

	SQLiteDatabase db;
	Context context;

	private StringBuilder builder;

	boolean importing;
	int import_list_id;
	boolean share;
	List<ContentValues> import_channels;

	public SAXChannelSettingHandler(Context con) {
		super();
		this.context = con;
		// The database is taken once, from the DataHelper instance, and used by every write below.
		db = DataHelper.getInstance(context,null).getDatabase();
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Any external entity the document names is read as empty, so parsing never fetches it.
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
		// The mode is read once per document; changing DjazID.importing_del during a parse does
		// not switch it.
		importing = DjazID.importing_del;
		import_list_id = -1;
		share = false;
		import_channels = new ArrayList<ContentValues>();
	}

	// List 1 lives in the table without a suffix.
	private static String tableSuffix(String list_id) {
		return list_id.equals("1") ? "" : list_id;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Cleared on every start tag, so text between elements never leaks into the next value.
		builder.setLength(0);
		if (qName.equals("channel_list")) {
			String id = atts.getValue("id");
			if (importing) {
				// The lists come first, in their order; the first one is imported.
				if (import_list_id == -1) import_list_id = Integer.parseInt(id);
				return;
			}
			ContentValues values = new ContentValues();
			values.put("id", Integer.parseInt(id));
			values.put("icon", Integer.parseInt(atts.getValue("icon")));
			values.put("color", Integer.parseInt(atts.getValue("color")));
			values.put("ord", Integer.parseInt(atts.getValue("ord")));
			values.put("name", atts.getValue("name"));
			// Updates the row with this id, and inserts it only when no row was updated.
			if (db.update("ch_list", values, "id = ?", new String[] { id }) == 0) db.insert("ch_list", null, values);
			// The list's channel table is made here, before the channel elements that fill it
			// arrive.
			DataHelper.getInstance(context,null).createNewUserTable(tableSuffix(id));

		} else if (qName.equals("channel")) {
			String list_id = atts.getValue("ch_list_id");
			String u_ch_id = atts.getValue("u_ch_id");
			if (atts.getValue("id") == null) {
				// A deletion marker: ch_list_id and u_ch_id only. Its list may be gone already.
				if (!importing) {
					try {
						// Removes the row from its list's table; for example, ch_list_id 3 and
						// u_ch_id 12 delete row 12 of user_channel3. A missing table throws
						// SQLiteException, which is ignored.
						db.delete("user_channel" + tableSuffix(list_id), "user_ch_id = ?", new String[] { u_ch_id });
					} catch (SQLiteException e) {}
				}
				return;
			}
			ContentValues values = new ContentValues();
			values.put("user_ch_id", Integer.parseInt(u_ch_id));
			// Any missing numeric attribute makes parseInt throw NumberFormatException, which ends
			// the parse.
			values.put("channel_id", Integer.parseInt(atts.getValue("id")));
			values.put("user_group_id", Integer.parseInt(atts.getValue("u_gr_id")));
			values.put("ord", Integer.parseInt(atts.getValue("ord")));
			values.put("timeshift", Integer.parseInt(atts.getValue("timeshift")));
			values.put("channel_num", Integer.parseInt(atts.getValue("channel_num")));
			// The generator writes "null" for a channel without a user name.
			String newname = atts.getValue("newname");
			if (newname == null || newname.equals("null")) values.putNull("user_name");
			else values.put("user_name", newname);

			if (importing) {
				if (Integer.parseInt(list_id) == import_list_id) import_channels.add(values);
			} else {
				// CONFLICT_REPLACE makes the document's row replace a channel already in the
				// table.
				db.insertWithOnConflict("user_channel" + tableSuffix(list_id), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String value = builder.toString().trim();
		if (qName.equals("solve_share_channel_list")) {
			// Read in both modes, because endDocument needs it to decide whether an import may go
			// ahead.
			share = Boolean.parseBoolean(value);
			if (!importing) TvConfig.set("168:solve_share_channel_list:Boolean:0", share);
		} else if (!importing) {
			if (qName.equals("DONT_SHOW_AGAIN_APP_RATER")) {
				TvConfig.set("140:dont_show_again_app__rater:Boolean:0", Boolean.parseBoolean(value));
			} else if (qName.equals("LAUNCH_COUNT_APP_RATER")) {
				// Empty or non-numeric text throws NumberFormatException here.
				TvConfig.set("141:count_launch_app__rater:Integer:0", Integer.parseInt(value));
			} else if (qName.equals("DATE_FIRST_LAUNCH_APP_RATER")) {
				TvConfig.set("142:first_date_launch_app__rater:String:0", value);
			}
		}
		builder.setLength(0);
	}

	@Override
	public void endDocument() throws SAXException {
		if (!importing) return;
		// ChannelDropList shows "Аккаунт не найден" for 2 and "не разрешен" for 1, and then keeps
		// the current list as it is.
		if (import_list_id == -1) {
			// No channel_list element was seen, so there is nothing to import.
			DjazID.error = DjazID.ODER_ERROR;
		} else if (!share) {
			DjazID.error = DjazID.ACCESS_ERROR;
		} else {
			SelectedChannelList channelLists = SelectedChannelList.getInstance(context);
			int current_list = channelLists.getCurrentChannelList();
			// Imported channels go to the table of the list that is current now, not to the table
			// named in the document.
			String table = channelLists.getCurrentUserTableName();
			// bigDataBegin and bigDataEnd bracket the whole batch of inserts.
			DjazSQL.bigDataBegin(db);
			for (int i = 0; i < import_channels.size(); i++) {
				ContentValues values = import_channels.get(i);
				db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				// A received channel stays: ChannelDropList deletes only what is left in the list.
				TVCloud.removeDeleteChannel(values.getAsInteger("user_ch_id"), current_list);
			}
			DjazSQL.bigDataEnd(db);
		}
	}
}
