package ru.melterix.subscreens.drag;

import android.content.Context;

import ru.melterix.subscreens.DjazListAdapter;
import ru.melterix.tv.dcomponent.DComponent;

/**
 * The adapter of DjazDragSortListView: a DjazListAdapter (rows of type 5 become DDropChannelLine)
 * whose list changes are open to the screens that reorder it.
 */
public class DjazDragSortListAdapter extends DjazListAdapter {

	public DjazDragSortListAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public void addComponent(DComponent component) {
		super.addComponent(component);
	}

	@Override
	public void add(int location, DComponent component) {
		super.add(location, component);
	}

	@Override
	public void remove(int location) {
		super.remove(location);
	}
}
