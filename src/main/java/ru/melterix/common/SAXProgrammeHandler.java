/*
 * Parses a programme-guide XML stream with SAX and inserts each programme into the programme
 * table. Each p element's attributes give start and end times, channel, genre and date, and its t
 * and a children give title and description. When a p closes, the first programme of each new run
 * of channel ids decides whether that channel's old rows are deleted first. Rows are then added
 * through one precompiled statement. When the channel id changes, common records the previous
 * channel's last stop time as its loaded time. endDocument does this for the last channel and
 * closes any open bulk segment.
 */
package ru.melterix.common;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.ParseException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.melterix.tv.calendars.DjazCalendar;

public class SAXProgrammeHandler extends DefaultHandler{
	
	SQLiteDatabase db;

	
	DjazCalendar dc;
	Context context;

	
	private StringBuilder builder;



	long start_time;
	long stop_time;
	int channel_id;
	int cat=8;
	String title;
	String desc;
	String date;
	int count=0;

	int previos_chan_id=-1;
	long previos_time=-1;
	boolean start=true;

	int upgrade_chan_id=-1;
	boolean upgrade=false;
	
	/**
	 * Ids of channels written during this parse; common updates channel.loaded only for these.
	 */
	ArrayList<Integer> UpgradedChannel;
	
	private long del_time;

	private SQLiteStatement insert;
	/**
	 * OR IGNORE makes a row that breaks a uniqueness constraint on programme be skipped instead of
	 * failing the parse.
	 */
	private String sql="INSERT OR IGNORE INTO programme(start, stop, channel_id, desc, category_id, title, date) VALUES(?,?,?,?,?,?,?)";
	
	private boolean BIG_DATA_BEGIN;
	int BIG_DATA_COUNT=0;
	
	
	public SAXProgrammeHandler(Context con) {
		super();
		this.context=con;
		dc = new DjazCalendar();

		db = DataHelper.getInstance(context,null).getDatabase();
		insert=db.compileStatement(sql);
		UpgradedChannel = new ArrayList<Integer>();
		BIG_DATA_BEGIN=false;

		// channels loaded before this moment get their programme replaced
		del_time=dc.getCurrentSeconds()-(TvConfig.getBool("146:load_past:Boolean:0") ? 86400*8 : 86400*1);
		
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if(localName.intern() == "p") {

			try {
				// On a ParseException the times keep the values of the previous programme.
				start_time=dc.getDatesTimesToSeconds(atts.getValue("b"));
				stop_time=dc.getDatesTimesToSeconds(atts.getValue("e"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			channel_id=Integer.parseInt(atts.getValue("c"));
			String category=atts.getValue("g");
			// each programme starts from the default category, not the previous programme's
			cat=8;
			if(category != null){
				if(category.intern() == "Детям"){ cat=1;	
				}else if(category.intern() == "Новости"){ cat=2;	
				}else if(category.intern() == "Познавательная"){ cat=3;	
				}else if(category.intern() == "Развлекательная"){ cat=4;	
				}else if(category.intern() == "Сериал"){ cat=5;	
				}else if(category.intern() == "Спорт"){ cat=6;	
				}else if(category.intern() == "Фильм"){ cat=7;	
				}
			}
			date=atts.getValue("d");
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}
	
	@SuppressLint("UseValueOf")
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		
		if(localName.intern()=="t") {
			// Apostrophes are removed from title and description before they are bound.
			title=builder.toString().replaceAll("'", "");			
		} else if (localName.intern()=="a") {				
			desc=builder.toString().replaceAll("'", "");			
		} else if (localName.intern()=="p") {			

		    boolean delete=false;
		   
			// The block runs only when the channel differs from the current run. The first channel
			// run is written outside bulk mode because start is still true. Later, a bulk segment
			// with more than 10000 writes is closed and a new one begun, but only at a channel
			// boundary.
			if(upgrade_chan_id!=channel_id){
				if(!start && BIG_DATA_BEGIN && BIG_DATA_COUNT>10000){
					BIG_DATA_COUNT=0;
					DjazSQL.bigDataEnd(db); BIG_DATA_BEGIN=false;
				}	
				if(!start && !BIG_DATA_BEGIN){
					DjazSQL.bigDataBegin(db); BIG_DATA_BEGIN=true;
				}
				
				upgrade=false; upgrade_chan_id=channel_id;
				UpgradedChannel.add(upgrade_chan_id);
				long loaded_time=SelectedChannel.getInstance(context).getLoadedChannelLoadedTimeFromID(channel_id);
				
				// Example with the flag off: del_time is now minus 86400. A channel never loaded
				// (0) or loaded an hour ago is only appended to. One loaded two days ago, or any
				// channel when AllDataDowdnload is set, has its rows deleted first. Both branches
				// leave upgrade true for the rest of the run.
				if(!DjazID.AllDataDowdnload && (loaded_time<=0 || loaded_time>=del_time)){
					upgrade=true;
				} else { delete=true; }
			}

			if(delete){
				db.execSQL("DELETE FROM programme WHERE channel_id = "+upgrade_chan_id); BIG_DATA_COUNT++; 
				upgrade=true;
			}
			if(upgrade){
				// All numbers are bound as strings. Missing description or date become NULL, and
				// desc is reset after each programme so it is not carried over.
				insert.bindString(1, String.valueOf(start_time));
				insert.bindString(2, String.valueOf(stop_time));
				insert.bindString(3, String.valueOf(channel_id));
				if(desc!=null){ insert.bindString(4, desc); } else { insert.bindNull(4); }
				insert.bindString(5, String.valueOf(cat));
				insert.bindString(6, title);
				if(date!=null){ insert.bindString(7, date); } else { insert.bindNull(7); }
	    		insert.execute(); BIG_DATA_COUNT++;
			}
				
			if( start) { start=false; previos_chan_id=channel_id;
			}else {
				if(previos_chan_id!=channel_id){ 
					// common runs before previos_time is overwritten, so the previous channel gets
					// its own last stop time as its loaded time.
					common(false);
				}
			}
	    	
			previos_time=stop_time;
			
			desc=null;
			count++;	    
		}
		builder.setLength(0);
	}
	
	private void common(boolean end){
		ContentValues val = new ContentValues();
		// At document end, the current channel and its stop time are finalised instead of the
		// previous one.
		if(end){ previos_time=stop_time; previos_chan_id=channel_id; }
		val.put("loaded", previos_time);    	
    	if(UpgradedChannel.contains(previos_chan_id)){ db.update("channel",val, "channel_id = "+previos_chan_id,null); BIG_DATA_COUNT++; }
    	val.clear();
    	SelectedChannel.getInstance(context).setLoadingFromID(previos_chan_id, false);		
		SelectedChannel.getInstance(context).setLoadedChannelLoadedTimeFromID(previos_chan_id, previos_time);    	
		previos_chan_id=channel_id;
	}
	
	@Override
	public void endDocument() throws SAXException {
		common(true);
		if(BIG_DATA_BEGIN){
			DjazSQL.bigDataEnd(db); BIG_DATA_BEGIN=false;
		}
	}
}
