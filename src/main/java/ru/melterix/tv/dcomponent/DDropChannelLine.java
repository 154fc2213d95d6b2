/*
 * Builds a reorderable channel row for a list. The constructor creates two fixed children, a logo
 * at child index 0 and a two-line text column at index 1, and setComponent rebinds the row to a
 * DComponent each time it is reused. Binding strips the extra children added by the previous bind
 * and sets the logo or tinted drawable and the texts. It then appends a channel number badge and,
 * when the component is not selected, a drag handle on the right.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

public class DDropChannelLine extends DItem {
	/**
	 * Kept so setComponent can size the badge, the handle and the number text.
	 */
	private float font_scale;
	private ImageView img;
	TextView text;
	TextView text2;

	public DDropChannelLine(Context context) {
		super(context);
		this.context = context;

		this.font_scale = DjazCommon.getFontScale();
		float component_scale = DjazCommon.getComponentScale();
		int padding_l_r = DjazCommon.dpToPx(16, context);
		int padding_t_b = DjazCommon.dpToPx(8 * component_scale, context);
		setMinimumHeight(DjazCommon.dpToPx(64 * component_scale, context));
		setPadding(padding_l_r, padding_t_b, padding_l_r, padding_t_b);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

		int size = DjazCommon.dpToPx(32 * font_scale, context);
		img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(size, size);
		ip.addRule(RelativeLayout.CENTER_VERTICAL);
		img.setLayoutParams(ip);
		addView(img);

		// The text column is padded past the logo plus a 20dp gap, e.g. 32 + 20 = 52dp at a font
		// scale of 1.
		int padding_l = size + DjazCommon.dpToPx(20, context);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(padding_l, 0, 0, 0);
		RelativeLayout.LayoutParams cont_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cont_p.addRule(RelativeLayout.CENTER_VERTICAL);
		container.setLayoutParams(cont_p);
		addView(container);
		
		text = new TextView(context);
		text.setLines(1);
		text.setTextColor(TvTheme.DROP_LINE_TEXT_COLOR);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * this.font_scale);
		RelativeLayout.LayoutParams text_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		text_p.addRule(RelativeLayout.CENTER_VERTICAL);
		text.setLayoutParams(text_p);
		container.addView(text);

		text2 = new TextView(context);
		text2.setVisibility(View.GONE);
		text2.setGravity(Gravity.CENTER_VERTICAL);
		text2.setTextColor(TvTheme.DROP_LINE2_TEXT_COLOR);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11 * this.font_scale);
		text2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		container.addView(text2);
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
		// Children past the logo and the text column are an earlier component's badge and handle.
		removeViews(2, getChildCount() - 2);
		this.setId(component.getChannelID());
		Bitmap bitmap = component.getImage();
		this.img.setImageBitmap(bitmap);
		// Clears any tint left from an earlier bind before a drawable may set a new one.
		this.img.clearColorFilter();
		// A drawable takes precedence over the bitmap and is tinted with the component color in
		// multiply mode.
		if (component.getDrawable() != null) {
			this.img.setImageDrawable(component.getDrawable());
			this.img.setColorFilter(component.getColor(), PorterDuff.Mode.MULTIPLY);
		}
		String new_name = component.getSecondTitle();
		String name = component.getTitle();
		// Example: title "A" with second title "B" shows "B" plus the time-shift string on the
		// first line and "A" below; an empty, null or equal second title shows only the title
		// line.
		if (new_name != null && new_name.length() > 0 && name != null && !name.equals(new_name)) {
			this.text.setText(new_name + " " + component.getTimeShiftStr());
			this.text2.setText(name);
			this.text2.setVisibility(View.VISIBLE);
		} else {
			this.text.setText(name + " " + component.getTimeShiftStr());
			this.text2.setVisibility(View.GONE);
		}

		int size = DjazCommon.dpToPx(34 * font_scale, context);
		if (component.getChannelNum() > -1) {
			String ch_num;
			// One-digit numbers get two spaces on each side and longer ones get one, e.g. 5
			// becomes "  5  " and 12 becomes " 12 ", which widens short badges.
			if (String.valueOf(component.getChannelNum()).length() == 1)
				ch_num = "  "+String.valueOf(component.getChannelNum())+"  ";
			else 
				ch_num = " "+String.valueOf(component.getChannelNum())+" ";
			NumTextView num = new NumTextView(context, TvTheme.DROP_LINE_NUM_COLOR);
			num.setText(ch_num);
			num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * font_scale);
			num.setTextColor(TvTheme.BACKGROUND_COLOR);
			RelativeLayout.LayoutParams num_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			num_p.addRule(RelativeLayout.CENTER_VERTICAL);
			num_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The right margin of 34dp times the font scale keeps room for the drag handle, even
			// when the handle is not added.
			num_p.rightMargin = size;
			num.setLayoutParams(num_p);
			addView(num);
		}

		// The drag handle appears only for unselected components; the local img below is the
		// handle, separate from the logo field.
		if (!component.getSelected()) {
			int padding_l = DjazCommon.dpToPx(8, context);
			ImageView img = new ImageView(context);
			img.setPadding(padding_l, 0, 0, 0);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setId(R.id.drag);
			img.setImageResource(R.drawable.drag);
			img.setColorFilter(TvTheme.MENU_ICON_COLOR, PorterDuff.Mode.MULTIPLY);
			RelativeLayout.LayoutParams img_p = new RelativeLayout.LayoutParams(size, size);
			img_p.addRule(RelativeLayout.CENTER_VERTICAL);
			img_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			img.setLayoutParams(img_p);
			addView(img);
		}
	}
}
