/*
 * Builds DHeader views on demand from SelectedChannel and caches them by page, so getHeader and
 * the pager share one view per page while it lives. setStr2Text reaches both cached headers and
 * ones built later, through the str2 field.
 */
package ru.melterix.subscreens.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import ru.melterix.common.SelectedChannel;
import ru.melterix.subscreens.DjazAlertChannelProperties;
import ru.melterix.tv.dcomponent.DHeader;
import ru.melterix.tv.dcomponent.DHeaderBase;

/**
 * One channel header per page. Page n+1 shows channel n, and one extra page at each end wraps
 * around: page 0 shows the last channel and the page after the last channel shows the first.
 */
public class HeaderSliderAdapter extends PagerAdapter {

	private Context context;
	private DjazAlertChannelProperties.OnChangePropertiesListener listener;
	private SelectedChannel selectedChannel;
	// The headers built so far, by page; a page's header is dropped when the pager destroys it.
	private SparseArray<DHeaderBase> headers = new SparseArray<DHeaderBase>();
	/**
	 * Null until setStr2Text is called; headers built before then get null.
	 */
	private String str2;

	public HeaderSliderAdapter(Context context, DjazAlertChannelProperties.OnChangePropertiesListener listener) {
		this.context = context;
		this.listener = listener;
		selectedChannel = SelectedChannel.getInstance(context);
	}

	@Override
	public int getCount() {
		// Two more than the channels, for the wrapping page at each end.
		return selectedChannel.size() + 2;
	}

	/**
	 * The second line of every header, built or still to be built.
	 */
	public void setStr2Text(String text) {
		str2 = text;
		// Headers already built are updated too; destroyed pages are no longer in the array.
		for (int i = 0; i < headers.size(); i++) {
			headers.valueAt(i).setStr2Text(text);
		}
	}

	/**
	 * The header of the page, the same view the pager shows there.
	 */
	public DHeaderBase getHeader(int position) {
		DHeaderBase header = headers.get(position);
		if (header == null) {
			// With 5 channels there are 7 pages: page 3 shows channel 2, page 0 wraps to channel 4
			// and page 6 to channel 0.
			int index = position - 1;
			if (index > selectedChannel.size() - 1) {
				index = 0;
			} else if (index == -1) {
				index = selectedChannel.size() - 1;
			}
			int id = selectedChannel.getUserChannelID(index);
			DHeader tmp = new DHeader(context);
			tmp.setID(id);
			tmp.setStr1Text(selectedChannel.getChannelName(index));
			tmp.setStr2Text(str2);
			tmp.SetOnChangePropertiesListener(listener);
			// Tappable, so the logo opens the channel properties; setImage then draws on its own
			// copy and leaves the cached logo alone.
			tmp.setImage(selectedChannel.getChannelLogoFromID(id), true, selectedChannel.getChannelNUM(index));
			header = tmp;
			// Kept so that instantiateItem adds the very header getHeader returns.
			headers.put(position, header);
		}
		return header;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View header = getHeader(position);
		container.addView(header);
		return header;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// The next request for this page builds a new header from the current channel data.
		headers.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
