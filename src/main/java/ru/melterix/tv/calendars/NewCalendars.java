/*
 * Reads the device calendars once, in the constructor, through CalendarContract into parallel id
 * and name arrays, which getCalID and getCalName return. Index 0 is a placeholder meaning no
 * reminder (id -1, name Не напоминать), so two calendars give arrays of length 3. If the query
 * returns null, both arrays stay null.
 */
package ru.melterix.tv.calendars;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class NewCalendars extends DjazPCalendars {
	private String adress = null;
	private String[] name = null;
	private int[] id = null;

	public NewCalendars(Context context) {
		adress = "content://com.android.calendar/";
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = android.provider.CalendarContract.Calendars.CONTENT_URI;
		String[] PROJECTION = new String[] { android.provider.CalendarContract.Calendars._ID, android.provider.CalendarContract.Calendars.CALENDAR_DISPLAY_NAME };
		Cursor c = contentResolver.query(uri, PROJECTION, null, null, null);
		if (c != null) {
			int len = c.getCount() + 1;
			name = new String[len];
			id = new int[len];
			name[0] = "Не напоминать";
			id[0] = -1;
			int idd = c.getColumnIndex(android.provider.CalendarContract.Calendars._ID);
			int aname = c.getColumnIndex(android.provider.CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
			// Cursor row i - 1 fills slot i, which keeps slot 0 for the placeholder.
			for (int i = 1; i < len; i++) {
				c.moveToPosition(i - 1);
				id[i] = c.getInt(idd);
				name[i] = c.getString(aname);
			}
			c.close();
		}
	}

	@Override
	public int[] getCalID() {
		return id;
	}

	@Override
	public String[] getCalName() {
		return name;
	}

	@Override
	public String getCalAdress() {
		return adress;
	}

}
