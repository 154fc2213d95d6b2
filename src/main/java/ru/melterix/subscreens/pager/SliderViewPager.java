/*
 * Pager with a switch that makes both touch hooks return false without calling the base class, so
 * no drag starts and no swipe is handled; setCurrentItem still changes pages.
 */
package ru.melterix.subscreens.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off.
 */
public class SliderViewPager extends ViewPager {

	/**
	 * Starts true, so a new pager swipes like a plain ViewPager.
	 */
	private boolean paging_enabled = true;

	public SliderViewPager(Context context) {
		super(context);
	}

	/**
	 * When off, touches are neither intercepted nor handled, so the pages do not swipe.
	 */
	public void setPagingEnabled(boolean enabled) {
		paging_enabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return paging_enabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return paging_enabled && super.onTouchEvent(event);
	}
}
