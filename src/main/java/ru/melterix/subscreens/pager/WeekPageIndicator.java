/*
 * Week variant of the tab strip that only changes how tabs are painted: every tab keeps a day
 * background, weekend or weekday, and the selected one differs by text colour and bold type
 * instead of a fill.
 */
package ru.melterix.subscreens.pager;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import ru.melterix.common.TvTheme;
import ru.melterix.tv.calendars.DjazCalendar;

/**
 * One tab per day, labelled by the adapter's titles ("Пн\n05"); Saturday and Sunday get the
 * weekend colours.
 */
public class WeekPageIndicator extends TabPageIndicator {

	public WeekPageIndicator(Context context) {
		super(context);
		setBackgroundColor(TvTheme.HEADER_SWITCH_BACKGROUND_COLOR);
	}

	@Override
	protected void paintTab(TextView tab, boolean selected) {
		String[] days = DjazCalendar.getInstance().weekdays3;
		String title = tab.getText().toString();
		// A tab counts as a weekend day when its title starts with the short name at index 5 or 6
		// of weekdays3.
		boolean holiday = title.startsWith(days[5]) || title.startsWith(days[6]);
		tab.setBackgroundColor(holiday ? TvTheme.HEADER_SW_WEEK_HOL_BACKGROUND_COLOR : TvTheme.HEADER_SW_WEEK_BACKGROUND_COLOR);
		if (selected) {
			tab.setTextColor(holiday ? TvTheme.HEADER_SW_WEEK_HOL_SEL_TEXT_COLOR : TvTheme.HEADER_SW_WEEK_SEL_TEXT_COLOR);
		} else {
			tab.setTextColor(holiday ? TvTheme.HEADER_SW_WEEK_HOL_TEXT_COLOR : TvTheme.HEADER_SW_WEEK_TEXT_COLOR);
		}
		tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
	}
}
