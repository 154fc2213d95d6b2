/*
 * Sets the view's layout width and height to one shared size on every animation frame and asks for
 * a new layout, so the parent moves the views around it as it grows.
 */
package ru.melterix.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a square view: width and height go together from one size to the other.
 */
public class ResizeAnimation extends Animation {

	private View view;
	private int from;
	private int to;

	public ResizeAnimation(View view, int from, int to) {
		this.view = view;
		this.from = from;
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// From 40 to 120 at time 0.5 gives 80.
		int size = (int) (from + (to - from) * interpolatedTime);
		view.getLayoutParams().width = size;
		view.getLayoutParams().height = size;
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
