/*
 * Feeds a ViewPager from a list it keeps by reference. Every page is a new
 * DjazDescriptionSubScreen built when the pager asks, and the page the pager marks as primary is
 * remembered for getCurrentItem.
 */
package ru.melterix.subscreens.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.melterix.subscreens.DjazDescriptionSubScreen;
import ru.melterix.tv.calendars.DjazCalendar;
import ru.melterix.tv.dcomponent.DComponent;

/**
 * One description page per programme; a page's title is the programme's start time.
 */
public class DescriptionSliderAdapter extends PagerAdapter {

	private Context context;
	private List<DComponent> components;
	private View.OnClickListener listener;
	private View current;

	public DescriptionSliderAdapter(Context context, List<DComponent> components, View.OnClickListener listener) {
		this.context = context;
		this.components = components;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// The list is not copied, so after changing it the pager must be told through
		// notifyDataSetChanged.
		return components.size();
	}

	public DComponent getComponent(int position) {
		return components.get(position);
	}

	/**
	 * The page on screen; null until the pager has laid out its pages.
	 */
	public View getCurrentItem() {
		return current;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return DjazCalendar.getInstance().To_HHmm_Format(components.get(position).getStart());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are not cached; a page that was destroyed and is asked for again is built anew.
		View page = new DjazDescriptionSubScreen(context, components.get(position), listener);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The pager calls this for the page it currently shows.
		current = (View) object;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page view is its own key object.
		return view == object;
	}
}
