/*
 * Builds the same calendar id and name arrays as the CalendarContract version, but from a raw
 * calendars URI with literal column names. Index 0 is the no-reminder placeholder with id -1, and
 * a null cursor leaves both arrays null.
 */
package ru.melterix.tv.calendars;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class OldCalendars extends DjazPCalendars {
	private String adress = null;
	private String[] name = null;
	private int[] id = null;

	public OldCalendars(Context context) {
		adress = "content://calendar/";
		ContentResolver contentResolver = context.getContentResolver();
		// Above API level 7 (ECLAIR_MR1), the address uses the com.android.calendar authority
		// instead of calendar.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
			adress = "content://com.android.calendar/";
		Uri uri = Uri.parse(adress + "calendars");
		String[] PROJECTION = new String[] { "_id", "name", "displayName" };
		Cursor c = contentResolver.query(uri, PROJECTION, null, null, null);
		if (c != null) {
			int len = c.getCount() + 1;
			name = new String[len];
			id = new int[len];
			name[0] = "Не напоминать";
			id[0] = -1;
			int idd = c.getColumnIndex("_id");
			int dname = c.getColumnIndex("displayName");
			int aname = c.getColumnIndex("name");
			for (int i = 1; i < len; i++) {
				c.moveToPosition(i - 1);
				String display_name = c.getString(dname);
				// A row without a displayName falls back to its name column.
				if (display_name == null)
					display_name = c.getString(aname);
				id[i] = c.getInt(idd);
				name[i] = display_name;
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
