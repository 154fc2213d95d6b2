/*
 * Builds one text tab per adapter page when a pager is attached, and keeps the tab of the pager's
 * current page painted as selected. Selection arrives three ways: a tab tap moves the pager, whose
 * onPageSelected then repaints; setCurrentItem moves the pager and repaints directly; and swipes
 * arrive through onPageSelected. Every path ends in selectTab, which repaints all tabs through the
 * overridable paintTab and scrolls the chosen tab toward the centre.
 */
package ru.melterix.subscreens.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

/**
 * A row of tabs labelled by the adapter's page titles. A tap on a tab selects its page; few
 * tabs share the whole width, many scroll and the selected one is scrolled into view.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator, ViewPager.OnPageChangeListener {

	private LinearLayout tabs;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
		// With fill viewport the row stretches to the strip's width when its tabs are narrower,
		// which lets the tab weights spread them out.
		setFillViewport(true);
		setBackgroundColor(TvTheme.TAB_INDICATOR_BACKGROUND_COLOR);
		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		pager = view;
		pager.addOnPageChangeListener(this);
		// Tabs are rebuilt from the adapter on every attach, so the adapter must be set on the
		// pager first.
		tabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int padding = DjazCommon.dpToPx(12, getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied to a final local so each click listener keeps its own page index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(padding, padding / 2, padding, padding / 2);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Weight 1 on every tab shares spare width equally when the row is wider than the
			// tabs' content; when they overflow, the scroll view scrolls instead.
			tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(pager.getCurrentItem());
	}

	@Override
	public void setCurrentItem(int item) {
		pager.setCurrentItem(item);
		selectTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public LinearLayout getTabLayout() {
		return tabs;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) listener.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (listener != null) listener.onPageSelected(position);
	}

	/**
	 * Colours of one tab; selected is true for the tab of the page on screen.
	 */
	protected void paintTab(TextView tab, boolean selected) {
		// Unselected tabs get background 0, fully transparent, so the strip's colour shows
		// through.
		tab.setBackgroundColor(selected ? TvTheme.TAB_INDICATOR_COLOR : 0);
		tab.setTextColor(selected ? TvTheme.DESCRIPTION_TEXT_ACTIVE_COLOR : TvTheme.SECOND_LINE_TEXT_COLOR);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			paintTab((TextView) tabs.getChildAt(i), i == position);
		}
		// getChildAt gives null for a position outside the tabs, so no scroll is posted then; the
		// loop above has already painted every tab unselected.
		final View tab = tabs.getChildAt(position);
		if (tab != null) {
			// Posted, so the tab has its place once the row is laid out.
			post(new Runnable() {
				@Override
				public void run() {
					// Puts the tab's centre at the strip's centre: a tab at left 300, 100 wide, in
					// a 400px strip gives 300 - (400 - 100) / 2 = 150.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}
}
