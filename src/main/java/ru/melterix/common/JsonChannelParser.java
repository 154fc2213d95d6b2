/*
 * Reads a channel-list JSON document with Jackson and stores it in SQLite through the DataHelper
 * database. The "categories" and "groups" objects are upserted into ch_group directly while
 * parsing. Each channel object is collected into a ContentValues and posted to a Handler, whose
 * write decides whether to keep the stored logo type, saves a decoded logo file and upserts the
 * row into channel. The logo directory is listed once in the constructor, so isFileExits sees only
 * files that were present when the parser was created.
 */
package ru.melterix.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;

import java.io.File;
import java.io.IOException;

import ru.melterix.tv.calendars.DjazCalendar;

public class JsonChannelParser extends JsonBaseParser {
	
	private Context context;
	
	private long channel_groups;
	private String channel_icon;
	private int channel_icon_type;
	private String channel_name;
	private int channel_id;
	
	private int category_id;
	private int group_id;
	private String group_category_name;
	/**
	 * Snapshot of the logo directory taken at construction; it is null when listFiles cannot list
	 * it, which isFileExits treats as no file.
	 */
	private File[] contents;
	
    private Handler writer;
	
	private SQLiteDatabase db;
	private ContentValues values;
	private DjazCalendar dc;
	
	public JsonChannelParser(Context context){
		this.context = context;
		dc = new DjazCalendar();
		System.gc();
		db = DataHelper.getInstance( context, null ).getDatabase();
		values = new ContentValues();
    	File dir = DjazFile.getDirectory(context);
    	contents = dir.listFiles();

		// The Handler is created without a Looper argument, so its messages are handled on the
		// looper of the thread that constructs this parser, and write runs there one message at a
		// time.
		writer = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				write(msg.what, (ContentValues) msg.obj);
			}
		};

	}

	/**
	 * Matches by file-name prefix, so for id 12 a file named "12.png" counts, and so does
	 * "120.png".
	 */
	private boolean isFileExits(int id){
		if (contents==null) return false;
		if (0==contents.length) return false;
		
		String filename;
		for (File file: contents){
			filename=file.getName();
			if (filename.startsWith(String.valueOf(id))) return true;
		}
		return false;
	}

	@Override
	public void parse(JsonParser jsonParser) throws JsonParseException, IOException {
		JsonToken token = jsonParser.nextToken();
 
		if (token == JsonToken.START_OBJECT) {
			String objectName;
			while (token != JsonToken.END_OBJECT) {
				token = jsonParser.nextToken();
 
				if (token == JsonToken.START_OBJECT) {
					objectName = jsonParser.getCurrentName();
 
					// intern() makes the == comparison with the string literal behave like equals.
					if ( objectName.intern() == "categories") {
						// Parsing Groups category
						while (token != JsonToken.END_OBJECT) {
							token = jsonParser.nextToken();
							if (token == JsonToken.VALUE_STRING) {
								// Each entry is "id": "name", e.g. "5": "Sport" gives category_id
								// 5 and name "|Sport". The row is updated by category_id and
								// inserted only when no row matched.
								category_id = Integer.parseInt(jsonParser.getCurrentName());
								group_category_name = "|"+jsonParser.getText();
								values.put("category_id", category_id);
								values.put("name", group_category_name);
								
 								try {
									db.beginTransaction();
									int updated = db.update("ch_group", values, "category_id = "+String.valueOf(category_id), null);
									if (updated == 0){
										db.insert("ch_group", null, values);
									}
									db.setTransactionSuccessful();
								} finally {
									db.endTransaction();
								}

								values.clear();
							}
						}

						if (token == JsonToken.END_OBJECT) {
							token = jsonParser.nextToken(); 
						}

					} else if ( jsonParser.getCurrentName().intern() == "groups" ){
						// Parsing Groups
						while (true) {
							token = jsonParser.nextToken();
							// Exit condition for object
							if (token == JsonToken.END_OBJECT && jsonParser.getCurrentName().intern()=="groups") {
								token = jsonParser.nextToken();
								break;
							}
	 
							if (token == JsonToken.START_OBJECT) {
								while (token != JsonToken.END_OBJECT) {
									token = jsonParser.nextToken();
									objectName = jsonParser.getCurrentName();
									if (token == JsonToken.VALUE_STRING && objectName.intern() == "n") {
										group_category_name = jsonParser.getText();
									} else if (token == JsonToken.VALUE_STRING && objectName.intern() == "c") {
										category_id = Integer.parseInt(jsonParser.getText());
									} else if (token == JsonToken.END_OBJECT) {
										// At a group's closing brace the current name is the
										// group's own key, so that key becomes group_id, e.g. "7":
										// {"n": "News", "c": "5"} gives group_id 7, category_id 5
										// and name "News".
										group_id = Integer.parseInt(objectName);
									}
								}
								values.put("category_id", category_id);
								values.put("group_id", group_id);
								values.put("name", group_category_name);
								
 								try {
									db.beginTransaction();
									// Upsert by group_id: update first, insert only when no row
									// matched.
									int updated = db.update("ch_group", values, "group_id = "+String.valueOf(group_id), null);
									if (updated == 0){
										db.insert("ch_group", null, values);
									}
									db.setTransactionSuccessful();
								} finally {
									db.endTransaction();
								}

								values.clear();
							}
						}
					} else if ( jsonParser.getCurrentName().intern() == "channels" ){
						// Load channel parameters
						while (true) {
							token = jsonParser.nextToken();
							// Exit condition for object
							if (token == JsonToken.END_OBJECT && jsonParser.getCurrentName().intern()=="channels") {
								token = jsonParser.nextToken();
								break;
							}
	 
							if (token == JsonToken.START_OBJECT) {
								String		tmp=null;
								while (token != JsonToken.END_OBJECT) {
									token = jsonParser.nextToken();
									objectName = jsonParser.getCurrentName();
									if (token == JsonToken.VALUE_STRING && objectName.intern() == "n") {
										channel_name = jsonParser.getText();
									} else if (token == JsonToken.VALUE_STRING && objectName.intern() == "t") {
										// "letters" gives icon type 1 and any other value gives 2;
										// write always lets a type-2 channel replace its logo.
										channel_icon_type= jsonParser.getText().intern()=="letters" ? 1 : 2;
									} else if (token == JsonToken.VALUE_STRING && objectName.intern() == "g") {
										tmp=jsonParser.getText();
									} else if (token == JsonToken.VALUE_STRING && objectName.intern() == "i") {
										// The first 22 characters are dropped; write
										// Base64-decodes the rest.
										channel_icon = jsonParser.getText().substring(22);
									} else if (token == JsonToken.END_OBJECT) {
										channel_id = Integer.parseInt(objectName);
									}
								}
								// "g" lists group numbers, and each one sets one bit of
								// channel_groups: "1,3" gives (1<<1)|(1<<3) = 10, and "4" alone
								// gives 16.
								if (tmp!=null){
									if (tmp.contains(",")){
										String[] tmp_m= tmp.split(",");
										long[] tmp_g = new long[64];
										int i;
										for (i=0;i<64;i++){
											tmp_g[i]=0;
										}
										for (i=0;i<tmp_m.length;i++){
											tmp_g[i]= (1L<<Long.parseLong(tmp_m[i]));
										}
										channel_groups =
												tmp_g[0] |tmp_g[1] |tmp_g[2] |tmp_g[3] |tmp_g[4] |tmp_g[5] |tmp_g[6] |tmp_g[7] |
												tmp_g[8] |tmp_g[9] |tmp_g[10]|tmp_g[11]|tmp_g[12]|tmp_g[13]|tmp_g[14]|tmp_g[15]|
												tmp_g[16]|tmp_g[17]|tmp_g[18]|tmp_g[19]|tmp_g[20]|tmp_g[21]|tmp_g[22]|tmp_g[23]|
												tmp_g[24]|tmp_g[25]|tmp_g[26]|tmp_g[27]|tmp_g[28]|tmp_g[29]|tmp_g[30]|tmp_g[31]|
												tmp_g[32]|tmp_g[33]|tmp_g[34]|tmp_g[35]|tmp_g[36]|tmp_g[37]|tmp_g[38]|tmp_g[39]|
												tmp_g[40]|tmp_g[41]|tmp_g[42]|tmp_g[43]|tmp_g[44]|tmp_g[45]|tmp_g[46]|tmp_g[47]|
												tmp_g[48]|tmp_g[49]|tmp_g[50]|tmp_g[51]|tmp_g[52]|tmp_g[53]|tmp_g[54]|tmp_g[55]|
												tmp_g[56]|tmp_g[57]|tmp_g[58]|tmp_g[59]|tmp_g[60]|tmp_g[61]|tmp_g[62]|tmp_g[63];
									} else channel_groups = (1L<<Long.parseLong(tmp));
								}
								values.put("channel_id", channel_id);
								// The mask is stored only when positive and is then reset, so a
								// channel without "g" leaves channel_gr out of its row values.
								if ( channel_groups > 0) {
									values.put("channel_gr", channel_groups);
									channel_groups=0;
								}
								values.put("name", channel_name);
								values.put("name_low", channel_name.toLowerCase());
								values.put("icon_type", channel_icon_type);
								if (channel_icon != null) values.put("channel_icon", channel_icon);

								// Send values to async write
	        					Message msg = new Message();
	        					// The channel id travels in what and the row values in obj, which
	        					// is how write receives both.
	        					msg.what = channel_id;
	        					msg.obj  = values;
	        					writer.sendMessage(msg);

								// The posted message still holds the old object, so a fresh
								// ContentValues is needed before the next channel is filled.
								values = new ContentValues();
							}
						}
					} 
				} // if (token == JsonToken.START_OBJECT)
			} // while (token != JsonToken.END_OBJECT)
		} // if (token == JsonToken.START_OBJECT)
	}

	/**
	 * Does nothing; the handler passed in is not kept.
	 */
	@Override
	public void setChangeHandler(Handler mHandler) {
	}

	/**
	 * Each channel is written in turn on the download's thread, so every row is stored before the
	 * download reports its end and the channel list is rebuilt.
	 */
	private void write(final int channel_id, final ContentValues values){
		// The database reference is replaced when it has been closed since construction.
		if (!db.isOpen()) db =  DataHelper.getInstance( context, null ).getDatabase();
		Thread start=new Thread(){
			@Override
			public void run() {
				
				int current_icon_type = SelectedChannel.getInstance(context).getLogoTypeFromID(channel_id);
				int channel_icon_type = values.getAsInteger("icon_type");

				// The stored logo type is kept only when a logo file already exists, the stored
				// type differs and the new type is not 2; in that case icon_type is removed from
				// the update. In every other case icon_type is written and any icon string is
				// decoded and saved as the channel id followed by ".png".
				if ( (isFileExits(channel_id) && (current_icon_type != channel_icon_type))
						&& (channel_icon_type != 2) ){
					values.remove("icon_type");
				} else {
					values.put("icon_type", channel_icon_type);
					byte[] tmp_icon=null;
					String channel_icon = values.getAsString("channel_icon");
					if (channel_icon!=null) tmp_icon=Base64.decodeBase64(channel_icon);
					if (tmp_icon != null) DjazFile.saveLogo(context, tmp_icon, channel_id+".png");
				}
				// channel_icon is removed in both branches, so it is never part of the channel
				// row.
				values.remove("channel_icon");

				try {
					db.beginTransaction();
					// Upsert by channel_id: update first, insert only when no row matched.
					int updated = db.update("channel", values, "channel_id = "+String.valueOf(channel_id), null);
					if (updated == 0){
						db.insert("channel", null, values);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		};
		// Calling run() rather than start() executes the body directly on the calling thread.
		start.run();
	}
}
