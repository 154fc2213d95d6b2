package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

/**
 * A vertical block with a title above a spinner of the given labels. The initial selection comes
 * from index.
 */
public class DSpinnerLine extends LinearLayout {
	private Spinner sp;

	public DSpinnerLine(Context context, String title, int id, String[] data, int[] values, int index) {
		super(context);
		float scale = DjazCommon.getComponentScale();
		int paddingLeftRight = DjazCommon.dpToPx(16, context);
		int paddingTopDown = DjazCommon.dpToPx(16 * scale, context);


		setOrientation(VERTICAL);
		setId(id);
		setPadding(paddingLeftRight, 0, paddingLeftRight, 0);


		float fontScale = DjazCommon.getFontScale();
		TextView ttitle = new TextView(context);
		// The text color is set only below API 11. Newer versions keep the theme's default color.
		if (Build.VERSION.SDK_INT < 11)
			ttitle.setTextColor(TvTheme.TEXT_COLOR);
		ttitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * fontScale);

		ttitle.setPadding(0, paddingTopDown, 0, 0);
		ttitle.setText(title);
		ttitle.setGravity(Gravity.LEFT);

		ttitle.setGravity(Gravity.BOTTOM);
		addView(ttitle);

		int paddingTopDown1 = DjazCommon.dpToPx(2, context);
		LinearLayout cont = new LinearLayout(context);
		cont.setOrientation(HORIZONTAL);
		cont.setPadding(0, paddingTopDown1, 0, paddingTopDown);
		cont.setGravity(Gravity.CENTER);


		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, data);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp = new Spinner(context);
		sp.setAdapter(spinnerAdapter);
		// Only a too-large index is clamped to the last index: with 5 items, index 7 becomes 4.
		// With no items index becomes -1, and a negative index is passed on as is.
		if (index >= spinnerAdapter.getCount())
			index = spinnerAdapter.getCount()-1;
		sp.setSelection(index, true);
		LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cont.addView(sp, spinnerParams);
		addView(cont);
	}

	/**
	 * This returns the spinner position, or AdapterView.INVALID_POSITION (-1) when nothing is
	 * selected.
	 */
	public int getItemIndex() {
		return sp.getSelectedItemPosition();
	}
}
