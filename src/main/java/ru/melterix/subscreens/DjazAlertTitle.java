/*
 * Builds a custom dialog title view: a large coloured heading stacked over a smaller line in the
 * theme's drop-line colour, inside a vertical container. setTitle and setPath fill the two lines
 * after construction.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

public class DjazAlertTitle extends RelativeLayout {
	
	LinearLayout cont;
	TextView title, path;
	
	public DjazAlertTitle(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		// All insets derive from 24 dp: the heading gets a quarter above and a tenth below, the
		// lower line a tenth above and a sixth below.
		int padding = DjazCommon.dpToPx(24, context);

		cont = new LinearLayout(context);
		cont.setGravity(Gravity.CENTER_VERTICAL);
		cont.setOrientation(LinearLayout.VERTICAL);

		title = new TextView(context);
		title.setPadding(padding, padding/4, padding, padding/10);
		title.setTextColor( 0xFF00B6E7 );
		title.setGravity(Gravity.CENTER_VERTICAL);
		// Sizes are in sp, so both lines follow the user's font scale; the heading is 20 sp
		// against 16 sp for the lower line.
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		LayoutParams title_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title_params.addRule(CENTER_VERTICAL);
		cont.addView(title, title_params);

		path = new TextView(context);
		path.setPadding(padding, padding/10, padding, padding/6);
		path.setTextColor( TvTheme.DROP_LINE_TEXT_COLOR );
		path.setGravity(Gravity.CENTER_VERTICAL);
		path.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LayoutParams path_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		path_params.addRule(CENTER_VERTICAL);
		cont.addView(path, path_params);

		LayoutParams contParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The container wraps its content, so the title's width follows the longer of the two
		// texts.
		addView(cont, contParams);

	}
	
	public void setTitle(String text){
		title.setText(text);
	}

	public void setPath(String text){
		path.setText(text);
	}

}
