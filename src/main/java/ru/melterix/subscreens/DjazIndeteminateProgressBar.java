/*
 * Shows a centered horizontal row made of a label and a DCircle that is started at once. The row
 * sits in the middle of this RelativeLayout, which takes the DjazID.PROGRESS id.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DCircle;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;

public class DjazIndeteminateProgressBar extends RelativeLayout{

	public DjazIndeteminateProgressBar(Context context, String label) {
		super(context);
        // The base unit is 8dp converted to pixels; the paddings and margins below are multiples
        // of it.
        final int padding = DjazCommon.dpToPx(8, context);
		setId(DjazID.PROGRESS);
		
		LinearLayout cont = new LinearLayout(context);
		cont.setOrientation(LinearLayout.HORIZONTAL);
		cont.setGravity(Gravity.CENTER);
		
		TextView text = new TextView(context);
		text.setTextColor(TvTheme.TEXT_COLOR);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		text.setGravity(Gravity.CENTER);
		text.setPadding(padding*3, padding *2, padding*3, padding*2);
		text.setText(label);
		
		RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		text_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		cont.addView(text,text_params);
		
		DCircle circle = new DCircle(context);
		circle.setGravity(Gravity.CENTER);
		
		// The circle is square at DCircle's own size, with three units of margin on its right.
		RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(circle.getSize(),circle.getSize());
		circleParams.rightMargin = padding * 3;

		circleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		cont.addView(circle,circleParams);
		
		circle.start(true);

		RelativeLayout.LayoutParams cont_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		cont_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		addView(cont,cont_params);
		
	}

}
