/*
 * Draws an animated icon as three line segments, each end point blended in a straight line between
 * two fixed shapes. Coordinates are kept in dp from the centre of the bounds and scaled by the
 * display density at draw time. setTransformationValue clamps and stores the blend and asks for a
 * redraw, while setIconState jumps to either end.
 */
package ru.melterix.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Menu icon: three lines (burger) that morph into a back arrow as the transformation value goes
 * from 0 to 1.
 */
public class MaterialMenuDrawable extends Drawable {

	public enum Stroke {
		THIN(2);

		final int dp;

		Stroke(int dp) {
			this.dp = dp;
		}
	}

	public enum IconState {
		BURGER, ARROW
	}

	/**
	 * Line ends in dp from the centre: x1, y1, x2, y2 of the top, middle and bottom lines.
	 */
	private static final float[][] BURGER = {{-10, -6, 10, -6}, {-10, 0, 10, 0}, {-10, 6, 10, 6}};
	/**
	 * Same layout as BURGER. All three arrow lines start at (-8, 0), the arrow's tip.
	 */
	private static final float[][] ARROW = {{-8, 0, -1, -7}, {-8, 0, 8, 0}, {-8, 0, -1, 7}};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp;
	private final int size;
	private float value = 0;

	public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
		dp = context.getResources().getDisplayMetrics().density;
		// A square of 40 dp, 80 px at density 2, reported as both intrinsic width and height.
		size = Math.round(40 * dp);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The stroke width is the enum's dp times the density.
		paint.setStrokeWidth(stroke.dp * dp);
	}

	public void setIconState(IconState state) {
		setTransformationValue(state == IconState.ARROW ? 1 : 0);
	}

	/**
	 * 0 is the burger, 1 the arrow; values between give the shapes between.
	 */
	public void setTransformationValue(float value) {
		// Clamped to 0..1, so 1.3 draws the plain arrow instead of going past it.
		this.value = Math.max(0, Math.min(1, value));
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float cx = b.exactCenterX();
		float cy = b.exactCenterY();
		for (int i = 0; i < 3; i++) {
			float[] p = new float[4];
			for (int k = 0; k < 4; k++) {
				// Each coordinate is blended, then turned from dp to px. At value 0.5 the top
				// line's x1 is -10 + (-8 - -10) × 0.5 = -9 dp.
				p[k] = (BURGER[i][k] + (ARROW[i][k] - BURGER[i][k]) * value) * dp;
			}
			// Lines are drawn around the centre of the bounds, so the icon stays centred in bounds
			// of any size.
			canvas.drawLine(cx + p[0], cy + p[1], cx + p[2], cy + p[3], paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// TRANSLUCENT because only the strokes are drawn and the rest stays transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
