/*
 * Builds a static row with an icon and a label inside a container whose height is 48dp times the
 * component scale. Icon and text sizes follow the font scale from DjazCommon. setImage and setText
 * fill the two views after construction.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

public class DDirLine extends RelativeLayout {
	TextView name;
	ImageView img;

	public DDirLine(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);

		float font_scale = DjazCommon.getFontScale();
		float component_scale = DjazCommon.getComponentScale();

		int height = DjazCommon.dpToPx(48 * component_scale, context);
		RelativeLayout container = new RelativeLayout(context);
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height));

		int size = DjazCommon.dpToPx(32 * font_scale, context);
		int padding_l_r = DjazCommon.dpToPx(16, context);
		img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The icon is tinted with the drop-line text color only on SDK 11 and later; earlier
		// versions show the resource unchanged.
		if (Build.VERSION.SDK_INT >= 11) 
			img.setColorFilter(TvTheme.DROP_LINE_TEXT_COLOR);
		RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(size, size);
		img_params.addRule(RelativeLayout.CENTER_VERTICAL);
		img_params.leftMargin = padding_l_r;
		img.setLayoutParams(img_params);
		container.addView(img);

		// Label left padding: at a font scale of 1 the icon spans 16dp to 48dp from the left, so
		// text starting at 72dp leaves a 24dp gap.
		int padding_n = DjazCommon.dpToPx(72, context);

		name = new TextView(context);
		name.setPadding(padding_n, 0, padding_l_r, 0);
		name.setTextColor(TvTheme.DROP_LINE_TEXT_COLOR);
		name.setGravity(Gravity.CENTER_VERTICAL);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * font_scale);
		RelativeLayout.LayoutParams name_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		name_params.addRule(RelativeLayout.CENTER_VERTICAL);
		name.setLayoutParams(name_params);
		container.addView(name);

		addView(container);
	}

	public void setImage(int res) {
		img.setImageResource(res);
	}

	public void setText(String text) {
		name.setText(text);
	}
}
