/*
 * Draws a thin horizontal divider row: init sizes it with an empty 16dp-tall child, and onDraw
 * strokes a 2px line in the divider color across its vertical middle.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.RelativeLayout;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

public class DDividerLine extends DItem {
	Paint paint;

	public DDividerLine(Context context, DComponent component) {
		super(context);
		this.context = context;
		this.component = component;
		setGravity(Gravity.CENTER_VERTICAL);
		init();
	}

	public void init() {
		// Needed for a ViewGroup so that onDraw is called and the line appears.
		setWillNotDraw(false);
		setId(this.component.getID());
		setClickable(false);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(TvTheme.DIVIDER_COLOR);
		paint.setStrokeWidth(2);

		int height = DjazCommon.dpToPx(16, context);

		RelativeLayout cont = new RelativeLayout(context);
		RelativeLayout.LayoutParams ContParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
		
		addView(cont, ContParams);
		setOnClickListener(null);
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void startAnimation() {
	}

	@Override
	public void stopAnimation() {
	}

	@Override
	public void setImage(Bitmap bitmap) {
	}

	@Override
	public void setComponent(DComponent component) {
		this.component = component;
		// Removes the old spacer before init adds a new one, so rebinding does not stack spacers
		// and grow the row.
		removeAllViews();
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
	}
}
