/*
 * Wraps a centred TextView so it looks and behaves like a button, and can switch into a busy
 * state. Text, click listener, id and padding all go to the inner label, which is the view
 * listeners get. start_animate disables the label, changes its text and creates a DCircle once,
 * widening the label's left padding to make room. onLayout then pins the spinner into that padding
 * on every pass, and onAttachedToWindow restarts it.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DCircle;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

/**
 * Container holding one clickable label. The click listener and the button id go to the label,
 * so a listener reaches this container through v.getParent(). start_animate disables the label
 * and shows a spinning DCircle to the left of its text.
 */
public class DButton extends RelativeLayout {
	private TextView button;
	private DCircle circle;
	/**
	 * -1 until setCircleSize is called; it is read only when the spinner is first created, so a
	 * later change does not resize it.
	 */
	private int circle_size = -1;
	/**
	 * Left padding the label had before the spinner widened it; also the spinner's offset from the
	 * label's left edge.
	 */
	private int circle_left;

	public DButton(Context context) {
		super(context);
		float font_scale = DjazCommon.getFontScale();
		int padding_l_r = DjazCommon.dpToPx(16, context);
		int padding_t_b = DjazCommon.dpToPx(8, context);

		button = new TextView(context);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(TvTheme.DOWNLOAD_BUTTON_TEXT_COLOR);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * font_scale);
		button.setPadding(padding_l_r, padding_t_b, padding_l_r, padding_t_b);
		button.setMinHeight(DjazCommon.dpToPx(48, context));
		button.setClickable(true);

		// Background is the shared pressed/normal face built below.
		button.setBackgroundDrawable(background(context));

		RelativeLayout.LayoutParams button_p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		button_p.addRule(CENTER_IN_PARENT);
		addView(button, button_p);
	}

	/**
	 * Button face in the theme's colours: a framed fill that changes while pressed. Also used by
	 * the button rows.
	 */
	static Drawable background(Context context) {
		int line = DjazCommon.dpToPx(1, context);
		GradientDrawable pressed = new GradientDrawable();
		pressed.setColor(TvTheme.BUTTON_PRESSED_COLOR);
		pressed.setStroke(line, TvTheme.BUTTON_LINE_COLOR);
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(TvTheme.BUTTON_BACKGROUND_COLOR);
		normal.setStroke(line, TvTheme.BUTTON_LINE_COLOR);
		StateListDrawable background = new StateListDrawable();
		// The first matching state set wins, so the pressed face must come before the empty set,
		// which matches any state; requiring state_enabled keeps a disabled button from looking
		// pressed.
		background.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
		background.addState(new int[]{}, normal);
		return background;
	}

	public void setText(String text) {
		button.setText(text);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// Overridden so the listener lands on the inner label; this container itself gets no click
		// listener.
		button.setOnClickListener(listener);
	}

	/**
	 * Id of the label, the view that click listeners receive.
	 */
	public void setButtonId(int id) {
		button.setId(id);
	}

	public void setButtonPadding(int left, int top, int right, int bottom, int min_height) {
		button.setPadding(left, top, right, bottom);
		button.setMinHeight(min_height);
	}

	/**
	 * Size of the spinner that start_animate shows; -1 keeps DCircle's default of 24dp.
	 */
	public void setCircleSize(int size) {
		circle_size = size;
	}

	public void disableButton() {
		button.setEnabled(false);
		// Unclickable as well as disabled, so the label takes no taps while busy.
		button.setClickable(false);
		button.setTextColor(TvTheme.BUTTON_DISABLE_TEXT_COLOR);
	}

	public void start_animate(Context context, String text) {
		disableButton();
		button.setText(text);
		// The spinner is created only once, so repeated calls restart it without widening the
		// padding again.
		if (circle == null) {
			circle = new DCircle(context, circle_size, R.drawable.progress_c, TvTheme.DOWNLOAD_BUTTON_TEXT_COLOR);
			// The spinner goes into the label's left padding, which grows by its size.
			circle_left = button.getPaddingLeft();
			// Example: left padding 16px and a 24px spinner give 16 * 2 + 24 = 56px, laid out as
			// 16px, the spinner, then 16px before the text.
			button.setPadding(circle_left * 2 + circle.getSize(), button.getPaddingTop(), button.getPaddingRight(), button.getPaddingBottom());
			addView(circle);
		}
		circle.start();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The spinner is placed over the label, vertically centred, wherever the label sits.
		if (circle != null) {
			int left = button.getLeft() + circle_left;
			// Example: a label at top 10 and 48px high with a 24px spinner puts the spinner top at
			// 10 + (48 - 24) / 2 = 22.
			int top = button.getTop() + (button.getHeight() - circle.getSize()) / 2;
			circle.layout(left, top, left + circle.getSize(), top + circle.getSize());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// DCircle stops spinning while it is not shown, so it restarts once the button is shown.
		if (circle != null)
			circle.start();
	}
}
