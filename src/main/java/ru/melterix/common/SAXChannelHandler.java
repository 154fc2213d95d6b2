/*
 * Parses a channel-list XML stream with SAX and writes channels, channel groups and group
 * categories into the local SQLite database. startElement reads ids and attributes into fields,
 * characters collects element text into builder, and endElement turns that text plus the fields
 * into rows in the channel and ch_group tables. One ContentValues object is shared by all writes
 * and cleared after each. startDocument opens DjazSQL bulk mode and endDocument closes it, so the
 * handler must be driven through a whole document.
 */
package ru.melterix.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.melterix.tv.calendars.DjazCalendar;

public class SAXChannelHandler extends DefaultHandler{
	
	SQLiteDatabase db;
	
	private StringBuilder builder;

	DjazCalendar dc;
	Context context;
	ContentValues values;
	
	
	
	long channel_groups;
	int channel_id;
	String channel_name;
	String channel_icon;
	
	int group_id;
	int category_id;
	
	String group_category_name;
	
	public SAXChannelHandler(Context con) {
		super();
		this.context=con;
		dc = new DjazCalendar();
		System.gc();
		db = DataHelper.getInstance(context,null).getDatabase();
		values = new ContentValues();
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
		DjazSQL.bigDataBegin(db);
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// The icon is cleared when any element opens, so only an icon whose element is the last
		// one opened before the channel closes reaches the logo save.
		channel_icon=null;
		if(localName.intern() == "channel") {
			channel_id=Integer.parseInt(atts.getValue("id"));

		    String tmp= atts.getValue("groups");
		    if(tmp==null) return;
			// each group id sets its own bit in the channel's group mask
			if(tmp.contains(",") ){ 
				 String tmp_m[] =tmp.split(",");
				 // Group ids become single bits OR-ed together, e.g. "1,3" gives 2|8 = 10; a
				 // single id "5" gives 1L<<5 = 32.
				 long[] tmp_g= new long[32];
				 for(int i=0;i<32;i++) tmp_g[i]=0;
				 for(int i=0;i<tmp_m.length;i++){
					 tmp_g[i]=1L<<(int)Long.parseLong(tmp_m[i]);
				 }
				channel_groups =tmp_g[0]|tmp_g[1]|tmp_g[2]|tmp_g[3]|tmp_g[4]|tmp_g[5]|tmp_g[6]|tmp_g[7]|
		    	tmp_g[8]|tmp_g[9]|tmp_g[10]|tmp_g[11]|tmp_g[12]|tmp_g[13]|tmp_g[14]|tmp_g[15]|tmp_g[16]|tmp_g[17]|tmp_g[18]|tmp_g[19]|tmp_g[20]|
		    	tmp_g[21]|tmp_g[22]|tmp_g[23]|tmp_g[24]|tmp_g[25]|tmp_g[26]|tmp_g[27]|tmp_g[28]|tmp_g[29]|tmp_g[30]|tmp_g[31];
			}else{ channel_groups=1L<<(int)Long.parseLong(tmp); }

		}else if(localName.intern() == "icon") {
			
			// Only the text after the first 22 characters of src is kept; it is later
			// Base64-decoded into the logo bytes.
			channel_icon=atts.getValue("src").substring(22);

		}else if(localName.intern() == "groupCategory") {
			
			category_id=Integer.parseInt(atts.getValue("id"));
			
		}else if(localName.intern() == "group") {
			
			group_id=Integer.parseInt(atts.getValue("id"));
			category_id=Integer.parseInt(atts.getValue("category_id"));
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		if(localName.intern()=="groupCategory") {
			
			// Category rows are stored in the same ch_group table as group rows and are told apart
			// by the leading "|" in their name.
			group_category_name="|"+builder.toString();
			values.put("category_id", category_id);
			values.put("name", group_category_name);

			// Acts as an upsert: update returns the number of rows changed, and the insert runs
			// only when no row with this category_id existed.
			if(db.update("ch_group",values, "category_id = "+String.valueOf(category_id),null)==0) db.insert("ch_group", null, values);
			
			values.clear(); 
			
		} else if(localName.intern()=="group") {
			
			group_category_name=builder.toString();
			values.put("category_id", category_id);
			values.put("group_id", group_id);
			values.put("name", group_category_name);
			
			// Groups are upserted by group_id, so a group that moves to another category has its
			// row updated rather than duplicated.
			if(db.update("ch_group",values, "group_id = "+String.valueOf(group_id),null)==0) db.insert("ch_group", null, values);
			
			values.clear(); 
			
		} else if (localName.intern()=="display-name") {
			
			channel_name=builder.toString();

		} else if (localName.intern()=="channel") {
			values.put("channel_id", channel_id);			
			// The mask is written only when positive and reset afterwards, so a following channel
			// with no groups attribute does not inherit it.
			if(channel_groups>0){ values.put("channel_gr", channel_groups); channel_groups=0; }
			values.put("name", channel_name);
			values.put("name_low", channel_name.toLowerCase());
	    	
			byte[] tmp_icon=null;
	    	if(channel_icon != null){
	    		tmp_icon=Base64.decodeBase64(channel_icon);
	    	}
	    		
	    	// The logo file is named after the channel id, e.g. channel 12 is saved as "12.png".
	    	if(tmp_icon != null) DjazFile.saveLogo(context, tmp_icon, String.valueOf(channel_id)+".png");

	    	// If the database was closed during the parse, it is reopened and bulk mode is started
	    	// again before the write.
	    	if(!db.isOpen()) {
	    		db= DataHelper.getInstance(context,null).getDatabase();
	    		DjazSQL.bigDataBegin(db);
	    	}
			if(db.update("channel",values, "channel_id = "+String.valueOf(channel_id),null)==0) db.insert("channel", null, values);
			
			values.clear(); 
			
	    }
		// Text is reset after every closing tag so the next element's text starts empty.
		builder.setLength(0);
	}
	
	@Override
	public void endDocument() throws SAXException {
		DjazSQL.bigDataEnd(db);
	}
}
