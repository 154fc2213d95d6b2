/*
 * A list row that is just a button: the row pads itself, fills the list width and holds one label
 * with the shared button face. setComponent takes id, title and click listener from the component,
 * so a recycled row can be refilled with another component. The lock, animation and image hooks of
 * DItem do nothing here.
 */
package ru.melterix.tv.dcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

/**
 * List row with one full-width button showing the title. The button carries the component's
 * listener; the row itself takes no clicks.
 */
@SuppressLint("ViewConstructor")
public class DButtonLine extends DItem {
	private TextView button;

	public DButtonLine(Context context, DComponent component) {
		super(context);
		this.context = context;

		float component_scale = DjazCommon.getComponentScale();
		float font_scale = DjazCommon.getFontScale();
		int padding_l_r = DjazCommon.dpToPx(16, context);
		int padding_t_b = DjazCommon.dpToPx(8 * component_scale, context);

		setPadding(padding_l_r, padding_t_b, padding_l_r, padding_t_b);
		// AbsListView params, since the row is placed directly in a list.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		button = new TextView(context);
		button.setGravity(Gravity.CENTER);
		button.setPadding(padding_l_r, 0, padding_l_r, 0);
		// Height follows the component scale: 48dp at scale 1, 72dp at 1.5.
		button.setMinHeight(DjazCommon.dpToPx(48 * component_scale, context));
		button.setTextColor(TvTheme.DOWNLOAD_BUTTON_TEXT_COLOR);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * font_scale);
		button.setBackgroundDrawable(DButton.background(context));
		addView(button, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// Runs last, since it fills the button created above.
		setComponent(component);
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
		// Only the row gets the component's id; the button that click listeners receive has no id
		// set here.
		setId(component.getID());
		button.setText(component.getTitle());
		// Replaces any earlier listener, so a reused row calls only the new component's listener.
		button.setOnClickListener(component.getListener());
	}
}
