/*
 * Edit field with a transparent background whose onDraw paints its own underline before the text,
 * 2px in 0xFF00B6E7 while focused and 1px in 0xFF888888 otherwise.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.EditText;

public class DEditText extends EditText {
	private Paint mPaint;
	private Rect mRect;

	public DEditText(Context context) {
		super(context);
		setBackgroundColor(0);
		this.mRect = new Rect();
		this.mPaint = new Paint();
		this.mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect rect = this.mRect;
		Paint paint = this.mPaint;
		if (isFocused()) {
			mPaint.setStrokeWidth(2.0F);
			mPaint.setColor(0xFF00B6E7);
		} else {
			mPaint.setStrokeWidth(1.0F);
			mPaint.setColor(0xFF888888);
		}
		// underline with small ticks at both ends below the first text line
		int baseline = getLineBounds(0, rect);
		// getLineBounds fills rect with the first line's bounds and returns its baseline; the line
		// sits 5px below it and reaches 4px beyond each side.
		canvas.drawLine(rect.left - 4, baseline + 5, rect.right + 4,
				baseline + 5, paint);
		canvas.drawLine(rect.left - 4, baseline, rect.left - 4, baseline + 5,
				paint);
		canvas
				.drawLine(rect.right + 3, baseline, rect.right + 3, baseline + 5,
						paint);
		// Called last so the text is drawn over the lines.
		super.onDraw(canvas);
	}
}
