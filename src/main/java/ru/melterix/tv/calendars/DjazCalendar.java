/*
 * Turns epoch-second timestamps into Russian weekday, date and time strings, and supplies the
 * current time shifted by a configured offset. getInstance returns one shared instance. Its
 * constructor reads the offset in seconds from TvConfig once, forces it onto the Calendar's zone,
 * and derives correct, which the current-time methods subtract before adding the offset back. Each
 * Calendar-based method first sets that one Calendar to the given moment and then reads fields, so
 * its result depends only on that call's argument. reset drops the instance so the next
 * getInstance reads the configuration again.
 */
package ru.melterix.tv.calendars;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ru.melterix.common.TvConfig;

public class DjazCalendar {
	public static final int FORMAT1 = 1;
	public static final int FORMAT2 = 2;
	private static DjazCalendar instance;
	/**
	 * Seconds subtracted from the device clock by the current-time methods. The constructor sets
	 * it from the configured offset as seen at the epoch, minus DST, plus an adjustment when the
	 * configured and device offsets differ.
	 */
	private int correct = 0;
	/**
	 * Configured offset minus the device zone's raw offset, in seconds; getPimCorrect returns it
	 * in milliseconds.
	 */
	private int pim_correct = 0;
	/**
	 * Maps Calendar.DAY_OF_WEEK minus 1 (Sunday is 0) to a Monday-first index into the weekday
	 * arrays: Wednesday is 4, so weekpos[3] = 2 selects Среда.
	 */
	private final int[] weekpos = new int[] { 6, 0, 1, 2, 3, 4, 5 };
	public String[] weekdays = new String[] { "Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота", "Воскресенье" };
	/**
	 * The same weekdays in another grammatical case, e.g. Среду and Пятницу; SecondsToDate uses
	 * these for any format other than FORMAT1.
	 */
	public String[] weekdays2 = new String[] { "Понедельник", "Вторник", "Среду", "Четверг", "Пятницу", "Субботу", "Воскресенье" };
	public String[] weekdays3 = new String[] { "Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс" };
	/**
	 * Genitive month names indexed by Calendar.MONTH, from 0 for January to 11.
	 */
	private String[] month_days = new String[] { "января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа", "сентября", "октября", "ноября",
			"декабря" };
	private Calendar calendar;
	private SimpleDateFormat HHmm_format;
	private SimpleDateFormat ddMMyyyy_format;
	private Date date;
	private TimeZone tz;

	/**
	 * Configured offset from UTC in seconds, read once in the constructor; the formatters and the
	 * current-time methods use it.
	 */
	int global_timeshift;
	public DjazCalendar() {
		calendar = Calendar.getInstance(); // Default time zone and locale
		calendar.setFirstDayOfWeek(Calendar.MONDAY);

		int cor = 0;
		// In automatic mode the device zone's raw offset is written to the config first, so the
		// read below returns it.
		if (TvConfig.getBool("113:auto_global_timeshift:Boolean:1"))
			setAutoGlobalTimeShift();
		global_timeshift = TvConfig.getInt("102:global_timeshift:Integer:0");
		pim_correct = global_timeshift - calendar.getTimeZone().getRawOffset() / 1000;

		// When the configured offset equals the device raw offset, automatic mode is switched on;
		// otherwise cor keeps the device offset for the adjustment at the end.
		if (global_timeshift == calendar.getTimeZone().getRawOffset() / 1000) {
			TvConfig.set("113:auto_global_timeshift:Boolean:1", true);
		} else {
			cor = calendar.getTimeZone().getRawOffset() / 1000;
		}


		TimeZone tz = calendar.getTimeZone();
		// The Calendar's zone now carries the configured offset, so all later field reads use it
		// instead of the device offset.
		tz.setRawOffset(global_timeshift * 1000);
		calendar.setTimeZone(tz);
		// Time of day at the epoch in the configured zone, in seconds
		calendar.setTimeInMillis(0);
		int zeroDay = calendar.get(Calendar.DAY_OF_MONTH);
		int zeroHour = calendar.get(Calendar.HOUR_OF_DAY);
		int zeroMinute = calendar.get(Calendar.MINUTE);

		int dst_offset = calendar.get(Calendar.DST_OFFSET) / 1000;
		// Seconds since local midnight at the epoch, less any DST offset in force then.
		correct = (zeroHour * 60 + zeroMinute) * 60 - dst_offset;
		// Negative offsets put the epoch on the previous day, so a day of month above 1 subtracts
		// a full day: for -18000 the epoch reads 19:00, giving 68400 - 86400 = -18000, while
		// +10800 reads 03:00 and gives 10800.
		if (zeroDay > 1)
			correct -= 86400; // 24*60*60
		if (cor != 0) {
			// Example without DST: device +10800 and configured +18000 give correct = 18000 +
			// 18000 - 10800 = 25200.
			correct += global_timeshift - cor;
		}
	}

	/**
	 * Creates the instance on the first call, and configuration is read at that point.
	 */
	public static DjazCalendar getInstance() {
		if (instance == null) {
			instance = new DjazCalendar();
		}
		return instance;
	}

	public static void reset() {
		instance = null;
	}

	/**
	 * Stores the Calendar zone's raw offset as the configured offset. In the constructor this runs
	 * before the zone is changed, so it stores the device offset; later calls store the configured
	 * one.
	 */
	public void setAutoGlobalTimeShift() {
		TvConfig.set("102:global_timeshift:Integer:0", getTimeZone());
	}

	public long getPimCorrect() {
		return pim_correct * 1000;
	}

	public int getTimeZone() {
		return calendar.getTimeZone().getRawOffset() / 1000;
	}
	public String getTimeZoneID() {
		return calendar.getTimeZone().getID();
	}

	/**
	 * The formatter, the zone and the Date are created on the first call and reused after that.
	 * The zone is TimeZone.getDefault() with its raw offset replaced by the configured one, and
	 * To_ddMMyyyy_Format shares it. With offset 10800, sec 0 gives 03:00.
	 */
	public String To_HHmm_Format(long sec) {
		if (HHmm_format == null) {
			HHmm_format = new SimpleDateFormat("HH:mm");
			if (tz == null) {
				tz = TimeZone.getDefault();
			}
			tz.setRawOffset(global_timeshift * 1000);
			HHmm_format.setTimeZone(tz);
			if (date == null) {
				date = new Date();
			}

		}
		date.setTime(1000 * sec);
		return HHmm_format.format(date);
	}
	public String To_ddMMyyyy_Format(long sec) {
		if (ddMMyyyy_format == null) {
			ddMMyyyy_format = new SimpleDateFormat("dd.MM.yyyy");
			if (tz == null) {
				tz = TimeZone.getDefault();
			}
			tz.setRawOffset(global_timeshift * 1000);
			ddMMyyyy_format.setTimeZone(tz);
			if (date == null) {
				date = new Date();
			}

		}
		date.setTime(1000 * sec);
		return ddMMyyyy_format.format(date);
	}

	/**
	 * Day of year, from 1 to 366, in the configured zone.
	 */
	public long getTotalDayOf(long sec) {
		calendar.setTimeInMillis(1000 * sec);
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	public String SecondsToDate(long sec) {
		return SecondsToDate(sec, DjazCalendar.FORMAT1);
	}

	/**
	 * A Sunday gives DAY_OF_WEEK 1, and weekpos[0] = 6 selects Воскресенье.
	 */
	public String SecondsToWeek(long sec) {
		calendar.setTimeInMillis(1000 * sec);
		return weekdays[weekpos[calendar.get(Calendar.DAY_OF_WEEK) - 1]];
	}

	/**
	 * Gives the day and the genitive month, e.g. 5 марта.
	 */
	public String SecondsToDayAndMont(long sec) {
		calendar.setTimeInMillis(1000 * sec);
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		String mont = month_days[calendar.get(Calendar.MONTH)];
		return day + " " + mont;
	}

	public String SecondsToDate(long sec, int format) {
		calendar.setTimeInMillis(1000 * sec);
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		String mont = month_days[calendar.get(Calendar.MONTH)];
		// A Wednesday on day 5 of month index 2 gives Среда, 5 марта with FORMAT1 and Среду, 5
		// марта with any other format.
		return ((format == DjazCalendar.FORMAT1) ? weekdays[weekpos[calendar.get(Calendar.DAY_OF_WEEK) - 1]]
				: weekdays2[weekpos[calendar.get(Calendar.DAY_OF_WEEK) - 1]])
				+ ", " + day + " " + mont;
	}

	public String SecondsToSWWeekDays(long sec) {
		calendar.setTimeInMillis(1000 * sec);
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

		// Pads a one-digit day to two digits, so the result is the short weekday, a line break,
		// then e.g. 05.
		if (day.length() == 1)
			day = "0" + day;

		String week = weekdays3[weekpos[calendar.get(Calendar.DAY_OF_WEEK) - 1]];
		return week + "\n" + day;
	}

	public String getCurrentDate() {
		// Shifts the device clock by global_timeshift - correct seconds before formatting.
		return SecondsToDate(System.currentTimeMillis() / 1000 - correct+global_timeshift);
	}

	public int getCurrentWeekPos() {
		calendar.setTimeInMillis(System.currentTimeMillis() - correct*1000+global_timeshift*1000);
		return weekpos[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public int gettWeekPosOf(long sec) {
		calendar.setTimeInMillis(1000 * sec);
		return weekpos[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public String getCurrentDateToDownload() {
		calendar.setTimeInMillis(System.currentTimeMillis() - correct*1000+global_timeshift*1000);
		int yyyy = calendar.get(Calendar.YEAR);
		int mm = calendar.get(Calendar.MONTH) + 1;
		int dd = calendar.get(Calendar.DAY_OF_MONTH);
		String com_m = "";
		if (mm < 10)
			com_m = "0";
		// Zero-pads month and day into year-MM-DD: month 3 and day 5 end in -03-05.
		String result = yyyy + "-" + com_m + mm + "-" + (dd < 10 ? "0" : "") + dd;
		return result;
	}
	public String getDateToDownloadFromSec(long sec) {
		calendar.setTimeInMillis(sec*1000-correct*1000+global_timeshift*1000);
		int yyyy = calendar.get(Calendar.YEAR);
		int mm = calendar.get(Calendar.MONTH) + 1;
		int dd = calendar.get(Calendar.DAY_OF_MONTH);
		String com_m = "";
		if (mm < 10)
			com_m = "0";
		// Gives the same fields without separators, as yyyyMMdd. The argument gets the same shift
		// as the current-time methods.
		String result = yyyy + com_m + mm + (dd < 10 ? "0" : "") + dd;
		return result;
	}
	public long getCurrentSeconds() {
		// With matching offsets and no DST at the epoch, correct equals global_timeshift, and this
		// returns the plain epoch second. With device +10800 and configured +18000 it returns now
		// - 25200 + 18000, which is now - 7200.
		return System.currentTimeMillis() / 1000 - correct + global_timeshift;
	}

	public long getCurrentHourSeconds() {
		calendar.setTimeInMillis(System.currentTimeMillis() - correct*1000 + global_timeshift*1000);
		int hh = calendar.get(Calendar.HOUR_OF_DAY);
		int mmm = calendar.get(Calendar.MINUTE);
		// Seconds since midnight, counted in whole minutes only: 14:07 gives 50820.
		return (hh * 60 + mmm) * 60;
	}

}
