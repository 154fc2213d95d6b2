/*
 * A full-screen view that dims the activity, leaves a ringed hole over a target view and shows a
 * title and text beside it until tapped. Builder collects the settings, and show() adds the view
 * to the activity's content frame and starts an animation that drives revealed from 0 to 1. Every
 * onDraw computes the hole again from the target's current window position, so the hole follows
 * the target. A tap goes through onTouchEvent to performClick, which tests the down position
 * against the hole, tells the listener, removes the view and posts the completion call.
 */
package ru.melterix.common;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * A help tip laid over the activity's content: the screen is dimmed, a circle on the target is
 * left clear with the icon in it, the texts sit above or below it. Any tap hides the tip.
 */
@SuppressLint("ViewConstructor")
public class MaterialTapTargetPrompt extends View {

	public interface OnHidePromptListener {
		/**
		 * The tip was tapped; tappedTarget tells whether the tap was inside the circle.
		 */
		public void onHidePrompt(MotionEvent event, boolean tappedTarget);

		/**
		 * The tip is gone from the screen.
		 */
		public void onHidePromptComplete();
	}

	public static class Builder {
		private Activity activity;
		private String primaryText;
		private String secondaryText;
		/**
		 * -1 means no icon; the constructor loads only positive resource ids.
		 */
		private int icon = -1;
		private View target;
		private int position = 0;
		/**
		 * count and index add the "n / count" line only when count is above 1.
		 */
		private int count = 0;
		private int index = 0;
		private Interpolator interpolator;
		private OnHidePromptListener listener;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setPrimaryText(String text) {
			primaryText = text;
			return this;
		}

		public Builder setSecondaryText(String text) {
			secondaryText = text;
			return this;
		}

		public Builder setIcon(int resource) {
			icon = resource;
			return this;
		}

		public Builder setTarget(View target) {
			this.target = target;
			return this;
		}

		/**
		 * Where the circle sits on the target: 1 left, 2 right, anything else the centre.
		 */
		public Builder setPosition(int position) {
			this.position = position;
			return this;
		}

		/**
		 * count tips in all, this one is number index (from 0).
		 */
		public Builder setIndex(int count, int index) {
			this.count = count;
			this.index = index;
			return this;
		}

		public Builder setAnimationInterpolator(Interpolator interpolator) {
			this.interpolator = interpolator;
			return this;
		}

		public Builder setOnHidePromptListener(OnHidePromptListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Adds the tip over the activity's content; without a target nothing is shown and null
		 * is returned.
		 */
		public MaterialTapTargetPrompt show() {
			if (target == null) return null;
			MaterialTapTargetPrompt prompt = new MaterialTapTargetPrompt(this);
			// Added as the last child at full size, so it draws over the views already there.
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			content.addView(prompt, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			prompt.reveal();
			return prompt;
		}
	}

	private final Builder builder;
	private final float dp;
	private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint primaryPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint secondaryPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private Drawable iconDrawable;
	/**
	 * Reveal fraction: it scales the hole radius and every alpha, and 1 means fully shown.
	 */
	private float revealed = 1;
	private float focusX, focusY, focusR;
	private MotionEvent down;
	private boolean hidden = false;

	private MaterialTapTargetPrompt(Builder builder) {
		super(builder.activity);
		this.builder = builder;
		dp = getResources().getDisplayMetrics().density;
		// Keeps the header colour's RGB and forces alpha to 0xE6, about 90 %, so the content shows
		// faintly through.
		background.setColor((TvTheme.HEADER_BACKGROUND_COLOR & 0x00FFFFFF) | 0xE6000000);
		ring.setColor(Color.WHITE);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(2 * dp);
		primaryPaint.setColor(Color.WHITE);
		primaryPaint.setTypeface(Typeface.DEFAULT_BOLD);
		primaryPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
		secondaryPaint.setColor(0xCCFFFFFF);
		secondaryPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		if (builder.icon > 0) {
			iconDrawable = ContextCompat.getDrawable(builder.activity, builder.icon).mutate();
			// Mutated so the shared resource keeps its colours. SRC_ATOP paints every visible
			// pixel of the icon white.
			iconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		}
		setClickable(true);
	}

	private void reveal() {
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		// 225 ms, with the default interpolator unless the builder set one.
		animator.setDuration(225);
		if (builder.interpolator != null) animator.setInterpolator(builder.interpolator);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				revealed = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/**
	 * Places the circle on the target, in this view's coordinates.
	 */
	private void locateTarget() {
		int[] self = new int[2];
		int[] target = new int[2];
		getLocationInWindow(self);
		builder.target.getLocationInWindow(target);
		// Both positions come from getLocationInWindow, so the difference is the target's offset
		// inside this view, however deeply it is nested.
		float left = target[0] - self[0];
		float top = target[1] - self[1];
		float w = builder.target.getWidth();
		float h = builder.target.getHeight();
		// Half the target's longer side, capped at 40 dp, plus 8 dp: a 48 dp button gives 24 + 8 =
		// 32 dp, and a 300 dp wide bar gives 40 + 8 = 48 dp.
		focusR = Math.min(Math.max(w, h) / 2, 40 * dp) + 8 * dp;
		focusY = top + h / 2;
		focusX = left + w / 2;
		// Left or right placement applies only when the target is wider than the circle. A 300 dp
		// bar with position 1 puts the centre 48 dp from its left edge.
		if (w > 2 * focusR) {
			if (builder.position == 1) focusX = left + focusR;
			if (builder.position == 2) focusX = left + w - focusR;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Computed on every frame, so the hole keeps up with layout changes and moves of the
		// target.
		locateTarget();
		int alpha = (int) (255 * revealed);
		float r = focusR * revealed;

		path.reset();
		// EVEN_ODD makes the circle inside the rectangle a hole, so the dim paint covers
		// everything except the target.
		path.setFillType(Path.FillType.EVEN_ODD);
		path.addRect(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);
		path.addCircle(focusX, focusY, r, Path.Direction.CW);
		// Scales the 0xE6 base alpha by the reveal: at revealed 0.5 the alpha is 127, giving 230 ×
		// 127 / 255 = 114.
		background.setAlpha(0xE6 * alpha / 255);
		canvas.drawPath(path, background);
		ring.setAlpha(alpha);
		canvas.drawCircle(focusX, focusY, r, ring);

		if (iconDrawable != null) {
			// The icon is drawn 24 dp square, centred in the hole, and only its alpha follows the
			// reveal.
			int half = (int) (12 * dp);
			iconDrawable.setBounds((int) focusX - half, (int) focusY - half, (int) focusX + half, (int) focusY + half);
			iconDrawable.setAlpha(alpha);
			iconDrawable.draw(canvas);
		}

		int margin = (int) (32 * dp);
		// At least 1 px, so a view narrower than both margins together still gives StaticLayout a
		// positive width.
		int width = Math.max(1, getWidth() - 2 * margin);
		String secondary = builder.secondaryText == null ? "" : builder.secondaryText;
		// With several tips, count 3 and index 0 add "1 / 3" on a new line.
		if (builder.count > 1) secondary = secondary + "\n" + (builder.index + 1) + " / " + builder.count;
		primaryPaint.setAlpha(alpha);
		// The secondary text's 0xCC alpha is scaled by the reveal, the same way as the
		// background's.
		secondaryPaint.setAlpha(0xCC * alpha / 255);
		StaticLayout primary = new StaticLayout(builder.primaryText == null ? "" : builder.primaryText, primaryPaint, width,
				Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		StaticLayout second = new StaticLayout(secondary, secondaryPaint, width,
				Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		float gap = 8 * dp;
		// The block's total height lets the texts end two gaps above the circle when they are
		// placed above it.
		float textHeight = primary.getHeight() + gap + second.getHeight();
		// The texts go below the circle when it is in the upper half, above it otherwise.
		float top = focusY < getHeight() / 2f ? focusY + focusR + 2 * gap : focusY - focusR - 2 * gap - textHeight;

		canvas.save();
		// Layouts draw from 0,0, so the canvas is moved to the margin and top, then down past the
		// title for the second text. restore undoes both moves.
		canvas.translate(margin, top);
		primary.draw(canvas);
		canvas.translate(0, primary.getHeight() + gap);
		second.draw(canvas);
		canvas.restore();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The previous copy is recycled before a new one is kept. obtain copies the event
			// because the framework may reuse the original after dispatch.
			if (down != null) down.recycle();
			down = MotionEvent.obtain(event);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only the up action hides the tip; moves and cancels are swallowed.
			performClick();
		}
		// Returns true for every event, so the views underneath get no touches while the tip is
		// up.
		return true;
	}

	/**
	 * Hides the tip: the listener hears of the tap at once and of the end once the view is gone.
	 */
	@Override
	public boolean performClick() {
		super.performClick();
		// hidden makes the hiding happen once. A later click only runs the super call.
		if (hidden) return true;
		hidden = true;
		boolean tappedTarget = false;
		// With no recorded down, such as a click that did not come from a touch, the tap counts as
		// outside and the listener gets a null event.
		if (down != null) {
			// Computed again because the target may have moved since the last draw.
			locateTarget();
			float dx = down.getX() - focusX;
			float dy = down.getY() - focusY;
			// The squared distance is compared with the squared full radius, so the whole final
			// circle counts even before the reveal has finished.
			tappedTarget = dx * dx + dy * dy <= focusR * focusR;
		}
		if (builder.listener != null) builder.listener.onHidePrompt(down, tappedTarget);
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) parent.removeView(this);
		// Posted to the main looper, so the completion call runs only after performClick and the
		// current touch dispatch have returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (builder.listener != null) builder.listener.onHidePromptComplete();
			}
		});
		return true;
	}
}
