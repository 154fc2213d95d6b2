/*
 * Adds and removes reminders for TV programmes as events in the device's calendar provider,
 * through one shared instance. The constructor picks a calendar implementation by API level and
 * chooses a calendar by the configured index. It leaves CalID at -1 when there is no calendar, and
 * in that case addReminder and delReminder return -1. removeOldFav reads favourites whose stop
 * time has passed from the local database, deletes their events and then clears their fav marks.
 */
package ru.melterix.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import ru.melterix.tv.calendars.DjazCalendar;
import ru.melterix.tv.calendars.DjazPCalendars;
import ru.melterix.tv.calendars.NewCalendars;
import ru.melterix.tv.calendars.OldCalendars;

public class DjazPimManadger
{
	private static DjazPimManadger instance;
	Context context;
	ContentResolver contentResolver;

	DjazPCalendars pcal = null;
	String CalAdress = null;
	String CalName = null;
	int CalID = -1;
	int reminder_time;
	
	public DjazPimManadger(Context cnt)
	{
		context = cnt;
		contentResolver = context.getContentResolver();
		try
		{
			// API level 14 and above gets NewCalendars, and older levels get OldCalendars. If
			// construction fails, pcal is null and reminders stay off.
			pcal = (Build.VERSION.SDK_INT > 13)?
									new NewCalendars(cnt):
									new OldCalendars(cnt);
			
		}catch(Exception e){
			pcal = null;
		}
		
		if(pcal != null && pcal.getCalID() != null)
		{
			CalAdress = pcal.getCalAdress();
			int selected = TvConfig.getInt("106:pcalendars_index:Integer:1");
			// An index beyond the list of calendars falls back to the first calendar.
			if(selected >= pcal.getCalID().length)
				selected = 0;
			CalID = pcal.getCalID()[selected];
			CalName = pcal.getCalName()[selected];
			// The setting is divided by 60 to get the reminder's minutes, so the default of 180
			// gives 3.
			reminder_time = TvConfig.getInt("110:reminder_time:Integer:180")/60;
		}
		else
			pcal = null;
	}

	/**
	 * Only the first call builds the instance. Later calls replace just the context, so the
	 * resolver and the calendar chosen the first time stay in use.
	 */
	public static DjazPimManadger getInstance(Context cnt)
	{
		if (instance == null)
			instance = new DjazPimManadger(cnt);
		instance.context = cnt;
		return instance;
	}

	/**
	 * Clears the context and the instance, so the next getInstance builds a new instance and reads
	 * the settings again.
	 */
	public static void Recucle()
	{
		if(instance != null)
			instance.context = null;
		instance = null;
	}
	
	public void Reset()
	{
		instance = null;
	}
	
	public DjazPCalendars getPCalendars()
	{
		return pcal;
	}
	
 	/**
 	 * Title and "[num] text" go into the event, with num omitted when it is negative. For num 5
 	 * and text "News" the location is "[5] News". Both times are shifted by the calendar's pim
 	 * correction. The result is the new event id, 0 when the insert returns null or throws
 	 * IllegalArgumentException, or -1 when there is no calendar.
 	 */
 	public long addReminder(String name, String text, long start, long stop, String dtext, int num)
 	{
		long event_id = 0;
 		if(CalID < 0)
 			event_id = -1;
 		else
		{
 			String str_tmp = "";
 			if(dtext != null)
 				str_tmp = " \n \n" + dtext;
 			String str_num = "";
 			if(num>-1)
 				str_num = "[" + num + "] ";
		    if(CalID > -1)
		    {
				long pim_correct = DjazCalendar.getInstance().getPimCorrect();
		        ContentValues values = new ContentValues();
		        values.put("calendar_id", CalID);
		        values.put("eventTimezone", DjazCalendar.getInstance().getTimeZoneID());
		        values.put("eventLocation", str_num + text);
		        values.put("title", name);
		        values.put("description", "TV Control" + str_tmp);
		        values.put("dtstart", start + pim_correct);
		        values.put("dtend",   stop + pim_correct);
		        values.put("allDay", 0);
		        values.put("eventStatus", 0);
		        values.put("hasAlarm", 1);
				// Only providers below API 14 get the transparency and visibility columns.
				if (Build.VERSION.SDK_INT < 14)
				{
					values.put("transparency", 0);
					values.put("visibility", 0);
			    }
		        try
		        {
			        Uri event = contentResolver.insert(Uri.parse(CalAdress+"events"), values);
			        if (event != null)
			        {
				        // The provider's returned URI ends in the row id, and the reminder row is
				        // tied to the event through that id.
				        event_id = Long.parseLong(event.getLastPathSegment());
				        ContentValues reminders = new ContentValues();
				        reminders.put("event_id", event_id);
				        reminders.put("method", 1);
				        reminders.put("minutes", reminder_time);
				        contentResolver.insert(Uri.parse(CalAdress+"reminders"), reminders);
				    }
		        }
		        catch (IllegalArgumentException e)
		        {
		        }
		    }
	    }
		return event_id;
 	}
 	
 	/**
 	 * Returns 0 whether or not a row matched the id, and -1 when there is no calendar.
 	 */
 	public long delReminder(long event_id)
  			throws UnsupportedOperationException
  	{
 		long ret = 0;
 		if(CalID < 0)
 			ret = -1;
 		else
		{
	        contentResolver.delete(Uri.parse(CalAdress+"events"),
	        		"_id=" + event_id, null);
		}
 		return ret;
  	}
 	
 	public void removeOldFav(Handler errHandler)
    {
 		int global_timeshift = TvConfig.getInt("102:global_timeshift:Integer:0");
  		// With a current time of 1000 and a shift of 60, the rows with stop below 940 are
  		// selected.
  		long CurrSeconds = DjazCalendar.getInstance().getCurrentSeconds() - global_timeshift;
  		String[] columnsToReturn = new String[]{
   			 	"fav"
   		};
   		String selection = "fav > 0 AND stop < " + CurrSeconds;
        try
        {	
        	SQLiteDatabase db = DataHelper.getInstance(context, errHandler).getDatabase();
        	Cursor c = db.query("programme", 
        			columnsToReturn, 
        			selection,
        			null,
        			null, null, null);
        	int len = c.getCount();
        	if(len < 1)
        		c.close();
        	else
        	{
        		int fav = c.getColumnIndex("fav");
        		try {
        			for(int i = 0; i < len; i++)
        			{
        				c.moveToPosition(i);
        				// A row's fav value is passed on as the calendar event id to delete.
        				delReminder(c.getLong(fav));
        			}
        		} finally {
        			c.close();
        		}
        		ContentValues val = new ContentValues();
        		val.put("fav", 0);
        		// The same selection string is used again, so the rows whose events were just
        		// deleted are the ones that get fav reset to 0.
        		db.update("programme", val, selection, null);
        	}
        }
        catch (IllegalStateException | UnsupportedOperationException | SQLiteException | NullPointerException e)
       	{
       	}
    }
}
