/*
 * Pager adapter over a fixed list of prebuilt page views: instantiating a position attaches that
 * view to the pager and returns the view itself as the key, so isViewFromObject is a plain
 * identity check.
 */
package ru.melterix.subscreens.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Hosts ready-made pages; the title of page i is titles.get(i).
 */
public class SliderAdapter extends PagerAdapter {

	private List<View> pages;
	private List<String> titles;

	public SliderAdapter(List<View> pages, List<String> titles) {
		this.pages = pages;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are looked up by the page index, so titles needs at least as many entries as
		// pages.
		return titles.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the page view itself, so it can be removed from the container directly.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
