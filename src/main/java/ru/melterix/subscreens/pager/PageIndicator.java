/*
 * Contract shared by the dot and tab indicators: one pager is attached, the indicator follows its
 * page changes, and page events reach a single listener through the indicator.
 */
package ru.melterix.subscreens.pager;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

/**
 * A strip that shows which page of a ViewPager is on screen. Implemented by views.
 */
public interface PageIndicator {

	/**
	 * Must come before setCurrentItem, because the implementations shown move the pager held here;
	 * they also register themselves on the pager and later read its adapter.
	 */
	void setViewPager(ViewPager view);

	/**
	 * Moves the pager to the page and marks it on the strip.
	 */
	void setCurrentItem(int item);

	/**
	 * The indicator listens to the pager itself and hands every event on to this listener.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * The row with one tab per page, or null when the indicator has no tabs.
	 */
	LinearLayout getTabLayout();
}
