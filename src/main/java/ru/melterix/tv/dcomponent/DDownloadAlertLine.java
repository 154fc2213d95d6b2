/*
 * Shows a warning row of a large red bullet followed by a smaller red message, both centered
 * vertically, with all spacing derived from the padding argument.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DDownloadAlertLine extends RelativeLayout {
	public DDownloadAlertLine(Context context, String message, int padding) {
		super(context);
		setPadding(padding-padding/16, 0, padding, 0);
		setGravity(Gravity.CENTER_VERTICAL);

		TextView bullet = new TextView(context);
		bullet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		bullet.setText("•");
		bullet.setTextColor(0xFFD66D6D);
		RelativeLayout.LayoutParams bullet_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bullet_params.addRule(RelativeLayout.CENTER_VERTICAL);
		// A negative top margin lifts the oversized bullet glyph, e.g. -64px for a padding of 32.
		bullet_params.topMargin = -padding*2;
		addView(bullet, bullet_params);

		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		text.setText(message);
		// Both children start at the left edge, so the text is padded past the bullet: with
		// padding 32 that is 16 + 30 = 46px.
		text.setPadding(padding/2+(padding-padding/16), 0, 0, 0);
		text.setTextColor(0xFFD66D6D);
		RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		text_params.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(text, text_params);
	}
}
