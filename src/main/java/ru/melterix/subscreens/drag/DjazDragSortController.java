/*
 * Decides whether a touch down lands on a visible drag handle and, if so, has the list start a
 * drag. Once a drag runs, it routes every event to the list until the list ends it. Drags start
 * only in init mode 0 with sorting on, and only from the row's handle view.
 */
package ru.melterix.subscreens.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a DjazDragSortListView. A touch down on a row's drag handle starts a drag;
 * every other touch is left to the list, so click and long click keep working. It also makes the
 * floating picture of the dragged row.
 */
public class DjazDragSortController implements View.OnTouchListener {

	private final DjazDragSortListView list;
	private int drag_handle_id = View.NO_ID;
	private boolean sort_enabled = true;
	// 0 starts a drag on touch down; no other mode starts one.
	private int drag_init_mode = 0;
	// Removal by swipe is not done; both flags are only kept.
	private boolean remove_enabled = false;
	private int remove_mode = 0;

	public DjazDragSortController(DjazDragSortListView list) {
		this.list = list;
	}

	public void setDragHandleId(int id) {
		drag_handle_id = id;
	}

	public void setSortEnabled(boolean enabled) {
		sort_enabled = enabled;
	}

	public void setDragInitMode(int mode) {
		drag_init_mode = mode;
	}

	public void setRemoveEnabled(boolean enabled) {
		remove_enabled = enabled;
	}

	public void setRemoveMode(int mode) {
		remove_mode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// While dragging, moves, the release and cancel all go to the list, which consumes them.
		if (list.isDragging()) return list.onDragTouch(ev);
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN || !sort_enabled || drag_init_mode != 0) return false;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = list.pointToPosition(x, y);
		if (position == DjazDragSortListView.INVALID_POSITION) return false;
		// The child index is the position less the first visible one: position 12 with 10 first
		// visible is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(drag_handle_id);
		if (handle == null || handle.getVisibility() != View.VISIBLE) return false;
		Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		// Turns the handle's own bounds into list coordinates, so they can be compared with the
		// touch point.
		list.offsetDescendantRectToMyCoords(handle, r);
		if (!r.contains(x, y)) return false;
		return list.startDrag(position, row, y);
	}

	/**
	 * The floating picture of a row: a bitmap copy of it.
	 */
	Bitmap makeFloatBitmap(View row) {
		// At least one pixel each way, since createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		return bitmap;
	}
}
