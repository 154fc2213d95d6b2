/*
 * Draws one dot per adapter page and keeps the dot of the current page opaque. Attaching a pager
 * registers the view as its page listener, so onPageSelected updates current and repaints;
 * setCurrentItem moves the pager and sets current at once. Scroll events pass straight through to
 * the optional listener. Drawing reads the page count from the pager's adapter on every frame, so
 * a pager with an adapter must be attached before the first draw.
 */
package ru.melterix.subscreens.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

/**
 * A row of dots in the header colour, one per page; the dot of the page on screen is solid.
 */
public class PointPageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Index of the solid dot; set from the pager on attach and on each selection.
	 */
	private int current;
	/**
	 * Dot radius in pixels; the strip height and the dot spacing are multiples of it.
	 */
	private int radius;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PointPageIndicator(Context context) {
		super(context);
		radius = DjazCommon.dpToPx(3, context);
		setBackgroundColor(TvTheme.HEADER_BACKGROUND_COLOR);
		paint.setColor(TvTheme.HEAD_SWITCH_POINT_COLOR);
	}

	@Override
	public void setViewPager(ViewPager view) {
		pager = view;
		pager.addOnPageChangeListener(this);
		current = pager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		pager.setCurrentItem(item);
		current = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Dots have no tabs.
	 */
	@Override
	public LinearLayout getTabLayout() {
		return null;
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
		current = position;
		invalidate();
		if (listener != null) listener.onPageSelected(position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The strip is three dots high.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(radius * 6, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pager.getAdapter().getCount();
		// Dot centres are four radii apart, the row centred in the strip.
		int step = radius * 4;
		// Example: radius 6px gives step 24; with 3 pages on a 200px strip the first centre is
		// (200 - 2 * 24) / 2 = 76, so the dots sit at 76, 100 and 124.
		float x = (getWidth() - (count - 1) * step) / 2f;
		for (int i = 0; i < count; i++) {
			// Unselected dots keep the same colour at about 40% opacity, 100 of 255.
			paint.setAlpha(i == current ? 255 : 100);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
		}
	}
}
