/*
 * Fills a DjazList with the user's favourite programmes, read in one SQL query that joins
 * programmes with the current user's channel table and keeps rows with fav above 0, in start-time
 * order. Each programme becomes a list row, and a date header row is inserted whenever the day
 * changes. If the user came from the description screen, the programme they viewed is selected.
 * When there are no rows, a short notice is shown.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazID;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.SelectedChannelList;
import ru.melterix.tv.calendars.DjazCalendar;
import ru.melterix.tv.dcomponent.DComponent;

public class DjazScreenFavorite {

	/**
	 * The whole job runs in the constructor; the object itself holds no state.
	 */
	public DjazScreenFavorite(Context context,DjazList Dlist,int PreviosScreen,int previos_programm_id, DjazScreenCanvas canvas,int SH, int VS) 
	{
		DataHelper db        = DataHelper.getInstance(context,null);
		SQLiteDatabase Sdb 	 = db.getDatabase();
		// current_day starts at -1, so the first programme always gets a date header.
		long channel_day     = -1;
		boolean dannie = false;
		DjazCalendar cal  = DjazCalendar.getInstance();
		
		Cursor c = Sdb.rawQuery("SELECT pr.id, pr.start, pr.stop, pr.title, pr.desc, pr.fav, pr.category_id, pr.date, ch.user_ch_id, pr.content_rating, pr.second_title" +
								" FROM programme pr,"+SelectedChannelList.getInstance(context).getCurrentUserTableName() +" ch"+
								" WHERE pr.channel_id = ch.channel_id AND pr.fav > 0"+
								" ORDER BY pr.start" , null);
				
		
		int id = c.getColumnIndex("id");
		int chid = c.getColumnIndex("user_ch_id");
		int catid = c.getColumnIndex("category_id");
		int start = c.getColumnIndex("start");
		int stop = c.getColumnIndex("stop");
		int title = c.getColumnIndex("title");
		int desc = c.getColumnIndex("desc");
		int fav = c.getColumnIndex("fav");
		int year = c.getColumnIndex("date");
		int content_rating = c.getColumnIndex("content_rating");
		int second_title = c.getColumnIndex("second_title");
		long current_day=-1;
		
        int len = c.getCount();
        for(int i = 0; i < len; i++)
        {
                c.moveToPosition(i);
                int channnel_id  = c.getInt(chid);
                int category_id  = c.getInt(catid);
                int current_ch_timeshift =SelectedChannel.getInstance(context).getChannelShiftFromID(channnel_id); 
                // Times from the database are moved by the channel's own shift before the day is
                // worked out and before they are shown.
                long start_time  = c.getInt(start)+current_ch_timeshift;
                long stop_time   = c.getInt(stop)+current_ch_timeshift;
                int cid  = c.getInt(id);
                String desc_  = c.getString(desc);
                long fav_  = c.getLong(fav);
                String year_  = c.getString(year);
                
                channel_day  = cal.getTotalDayOf(start_time);
                // переход через границу года
                if(channel_day < current_day && current_day >360 )current_day=0;
                
                // The rows are sorted by start time, so the day only grows, and each day gets one
                // header.
                if(current_day < channel_day )
                {
                	DComponent component = new DComponent();
                	component.setType(DComponent.HEAD_DATE_LINE);
                	current_day = channel_day;
                	component.setTitle(cal.SecondsToDate(start_time));
                	// The header row takes the channel id, while programme rows take the programme
                	// id.
                	component.setID(channnel_id);
                	Dlist.addComponent(component);
                }
                    DComponent component = new DComponent();
                    component.setTitle(c.getString(title));
        			component.setAnons(desc_!=null);
        			component.setFav(fav_);
        			component.setType(DComponent.SEARCH_LINE);
        			component.setChannelNum(SelectedChannel.getInstance(context).getChannelNumFromID(channnel_id));
        			component.setID(cid);
        			component.setChannelID(channnel_id);	
        			component.setCategory(category_id);
        			component.setStart(start_time);
        			component.setStop(stop_time);
        			component.setYear(year_);
        			component.setContentRating(c.getInt(content_rating));
        			component.setSecondTitle(c.getString(second_title));
        			Dlist.addComponent(component);   
        			// When coming back from the description screen, the row just added is selected
        			// and scrolled to if it is the programme the user viewed.
        			if(PreviosScreen==DjazID.DESCRIPTION_SCREEN)        			
        				if(previos_programm_id==cid)
        				{
                            Dlist.getComponent(Dlist.getCount()-1).setSelected(true);
                            Dlist.setSelection(Dlist.getCount()-1);
        				}	
        			dannie=true;
        }
    
        c.close();
        
        // "Нет избранных" ("No favourites") is shown at the bottom only when the query returned no
        // rows.
        if(!dannie)
        	DjazAlertSplash.show(context,"Нет избранных", Gravity.BOTTOM);			        			
	}
	
}
