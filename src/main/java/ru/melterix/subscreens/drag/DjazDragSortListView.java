/*
 * All drag state lives in this view. startDrag fills it, onDragTouch updates touch_y and float_pos
 * on every event, arrange moves the children to match, and endDrag clears it and reports the move.
 * The adapter is never changed during a drag; only the rows' translation and visibility change,
 * and the floating row is a bitmap drawn over them.
 */
package ru.melterix.subscreens.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place. The controller starts a drag; then a
 * picture of the row follows the finger, the dragged row is hidden, the rows between its old and
 * new place move over to make room, and the list scrolls when the finger is near its top or bottom
 * edge. On release the DropListener gets the old and new adapter positions.
 */
public class DjazDragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener drop_listener;
	private DjazDragSortController float_view_manager;

	private boolean dragging = false;
	// List positions (header views included) of the dragged row and of where it would go now.
	private int src_pos;
	private int float_pos;
	private int row_height;
	private int float_left;
	private int touch_y;
	// Touch y less the row's top when the drag started.
	private int touch_offset;
	private Bitmap float_bitmap;
	private final Paint float_paint = new Paint();

	private final Runnable edge_scroll = new Runnable() {
		@Override
		public void run() {
			scrollAtEdge();
		}
	};

	public DjazDragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The floating picture is drawn at alpha 0xCC of 0xFF, slightly see-through.
		float_paint.setAlpha(0xCC);
	}

	public void setDropListener(DropListener listener) {
		drop_listener = listener;
	}

	public void setFloatViewManager(DjazDragSortController manager) {
		float_view_manager = manager;
	}

	boolean isDragging() {
		return dragging;
	}

	/**
	 * Starts dragging the row at this list position, touched at y. False when the row is a header
	 * or footer.
	 */
	boolean startDrag(int position, View row, int y) {
		if (position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) return false;
		dragging = true;
		src_pos = position;
		float_pos = position;
		row_height = row.getHeight();
		float_left = row.getLeft();
		touch_y = y;
		touch_offset = y - row.getTop();
		float_bitmap = float_view_manager != null ? float_view_manager.makeFloatBitmap(row) : null;
		// Keeps an enclosing scroll view from taking the move events away during the drag.
		if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		arrange();
		return true;
	}

	/**
	 * Takes every touch while a drag runs.
	 */
	boolean onDragTouch(MotionEvent ev) {
		// Taken for every action, so the floating picture and the edge check follow the last
		// finger position.
		touch_y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float_pos = targetPosition();
			arrange();
			scrollAtEdge();
			break;
		case MotionEvent.ACTION_UP:
			float_pos = targetPosition();
			endDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(false);
			break;
		default:
			break;
		}
		return true;
	}

	private void endDrag(boolean drop) {
		dragging = false;
		removeCallbacks(edge_scroll);
		float_bitmap = null;
		// Every child is reset, since ListView reuses row views and a kept offset or hidden state
		// would show on another row.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setTranslationY(0);
			child.setVisibility(View.VISIBLE);
		}
		if (drop && src_pos != float_pos && drop_listener != null) {
			int headers = getHeaderViewsCount();
			// Positions are turned into adapter positions: with one header, list positions 3 and 5
			// reach the listener as 2 and 4.
			drop_listener.drop(src_pos - headers, float_pos - headers);
		}
		invalidateViews();
	}

	/**
	 * The position of the row whose laid-out place holds the middle of the floating row.
	 */
	private int targetPosition() {
		int count = getChildCount();
		if (count == 0) return float_pos;
		// The middle of the floating row: touch_y 300, touch_offset 20 and row_height 100 give a
		// top of 280 and a middle of 330.
		int middle = touch_y - touch_offset + row_height / 2;
		int i = 0;
		while (i < count - 1 && middle >= getChildAt(i).getBottom()) i++;
		int pos = getFirstVisiblePosition() + i;
		int min = getHeaderViewsCount();
		int max = getCount() - getFooterViewsCount() - 1;
		return pos < min ? min : (pos > max ? max : pos);
	}

	/**
	 * Hides the dragged row and moves the rows between it and the drop place by one row.
	 */
	private void arrange() {
		int first = getFirstVisiblePosition();
		int shift = row_height + getDividerHeight();
		for (int i = 0; i < getChildCount(); i++) {
			int pos = first + i;
			View child = getChildAt(i);
			// Dragging down from 3 to 5 moves rows 4 and 5 up one row; dragging up from 5 to 3
			// moves rows 3 and 4 down.
			if (pos > src_pos && pos <= float_pos) child.setTranslationY(-shift);
			else if (pos < src_pos && pos >= float_pos) child.setTranslationY(shift);
			else child.setTranslationY(0);
			child.setVisibility(pos == src_pos ? View.INVISIBLE : View.VISIBLE);
		}
		invalidate();
	}

	/**
	 * Within a sixth of the height from an edge the list scrolls that way, faster nearer the edge,
	 * and keeps scrolling while the finger stays there.
	 */
	private void scrollAtEdge() {
		removeCallbacks(edge_scroll);
		if (!dragging) return;
		int zone = getHeight() / 6;
		if (zone <= 0) return;
		int depth = 0;
		if (touch_y < zone && canScrollList(-1)) depth = touch_y - zone;
		else if (touch_y > getHeight() - zone && canScrollList(1)) depth = touch_y - (getHeight() - zone);
		if (depth == 0) return;
		// With height 600 the zone is 100. A touch_y of 40 gives depth -60, and a row_height of
		// 100 gives a step of -60 × 25 / 100 = -15 pixels.
		int step = depth * Math.max(row_height / 4, 1) / zone;
		if (step == 0) step = depth > 0 ? 1 : -1;
		scrollListBy(step);
		float_pos = targetPosition();
		arrange();
		// Runs again after 16 ms, about once a frame, while the drag lasts; the removeCallbacks
		// above keeps only one run pending.
		postDelayed(edge_scroll, 16);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Reapplies the drag offsets and the hidden row after every layout pass, such as one after
		// scrolling.
		if (dragging) arrange();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so the picture sits on top of them, with its top at the finger
		// less the starting offset.
		if (dragging && float_bitmap != null)
			canvas.drawBitmap(float_bitmap, float_left, touch_y - touch_offset, float_paint);
	}
}
