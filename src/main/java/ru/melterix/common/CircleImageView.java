/*
 * Draws an ImageView as a disc of fill colour, with the image clipped to a smaller circle at the
 * same centre. setMargin sets both the padding, which shrinks the image, and the clip inset, so
 * the ring of fill colour around the image is margin pixels wide.
 */
package ru.melterix.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * An ImageView drawn in a circle: a disc of the fill colour, the image inside it inset by the
 * margin and cut to a circle.
 */
public class CircleImageView extends ImageView {

	private Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path clip = new Path();
	private int margin = 0;

	public CircleImageView(Context context) {
		super(context);
		// Transparent by default, so no disc shows until setFillColor is called.
		fill.setColor(Color.TRANSPARENT);
	}

	public void setFillColor(int color) {
		fill.setColor(color);
		invalidate();
	}

	public void setMargin(int margin) {
		this.margin = margin;
		setPadding(margin, margin, margin, margin);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius comes from the shorter side, so a non-square view gets the largest circle
		// that fits, centred.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(cx, cy, r, fill);
		clip.reset();
		// Clamped at 0, so a margin larger than the radius leaves an empty clip and no image.
		clip.addCircle(cx, cy, Math.max(0, r - margin), Path.Direction.CW);
		// save and restore keep the clip from reaching later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
