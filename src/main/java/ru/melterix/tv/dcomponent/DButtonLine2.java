/*
 * A list row holding one horizontal button made of an icon and a one-line name for a channel list.
 * setComponent copies the row id, puts the list id on the button and sets icon, colour, title and
 * listener, so a recycled row can be refilled. The lock, animation and image hooks of DItem do
 * nothing here.
 */
package ru.melterix.tv.dcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;

/**
 * List row with one full-width button showing a channel list: its icon tinted with the list's
 * colour and its name. The button's id is the component's channel id (the list id), so the
 * listener it carries knows which list was chosen.
 */
@SuppressLint("ViewConstructor")
public class DButtonLine2 extends DItem {
	private LinearLayout button;
	private ImageView img;
	private TextView text;

	public DButtonLine2(Context context, DComponent component) {
		super(context);
		this.context = context;

		float component_scale = DjazCommon.getComponentScale();
		float font_scale = DjazCommon.getFontScale();
		int padding_l_r = DjazCommon.dpToPx(16, context);
		// Vertical padding is half that of DButtonLine's row: 4dp times the component scale.
		int padding_t_b = DjazCommon.dpToPx(4 * component_scale, context);

		setPadding(padding_l_r, padding_t_b, padding_l_r, padding_t_b);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		button = new LinearLayout(context);
		button.setOrientation(LinearLayout.HORIZONTAL);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setPadding(padding_l_r, 0, padding_l_r, 0);
		button.setMinimumHeight(DjazCommon.dpToPx(48 * component_scale, context));
		button.setBackgroundDrawable(DButton.background(context));
		addView(button, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// The icon grows with the font scale to match the text: 24dp at scale 1, 30dp at 1.25.
		int size = DjazCommon.dpToPx(24 * font_scale, context);
		img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		button.addView(img, new LinearLayout.LayoutParams(size, size));

		text = new TextView(context);
		text.setPadding(DjazCommon.dpToPx(20, context), 0, 0, 0);
		// One line only, so a long list name never makes the row taller.
		text.setLines(1);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * font_scale);
		// The name takes the rest of the button after the icon and its own 20dp left gap.
		button.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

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
		setId(component.getID());
		// Click listeners receive the button, so v.getId() gives them the list id.
		button.setId(component.getChannelID());
		img.setImageDrawable(component.getDrawable());
		// MULTIPLY scales the icon's colours by the list colour and keeps its transparency; a
		// white icon takes the colour exactly.
		img.setColorFilter(component.getColor(), PorterDuff.Mode.MULTIPLY);
		// The name uses the same colour as the icon.
		text.setTextColor(component.getColor());
		text.setText(component.getTitle());
		button.setOnClickListener(component.getListener());
	}
}
