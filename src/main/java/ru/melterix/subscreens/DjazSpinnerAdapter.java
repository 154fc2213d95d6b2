/*
 * Drop-down adapter for a Spinner that styles its items as plain rows or as group headers. Any
 * item after the first that begins with "|" is shown as a header: the "|" is cut off and the text
 * is upper-cased, grey, smaller and bold. The closed spinner uses ArrayAdapter's default view.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

public class DjazSpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter 
{
	private Context context;
    private String[] items;
    private float font_scale;
    private int padding;
    private int left_up_padding;
    private int down_padding;

    /**
     * Paddings and the font scale are computed once here, and every row reuses them.
     */
    public DjazSpinnerAdapter(Context context, int textViewResourceId, String[] objects) 
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
        font_scale=DjazCommon.getFontScale();
        padding	   = DjazCommon.dpToPx(16,context);
        left_up_padding=DjazCommon.dpToPx(24,context);
        down_padding=DjazCommon.dpToPx(8,context);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) 
	{
		// A new TextView is built for every call, and convertView is not reused.
		TextView view = new TextView(context);
	    view.setPadding(left_up_padding, padding, padding, padding);
	   	view.setTextColor(TvTheme.SPINNER_TEXT_COLOR);
	    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15 * font_scale);
	    String text = items[position];
	    // The first item always uses the normal style, even when it begins with "|".
	    if(position==0)    
	    	view.setPadding(left_up_padding, padding, padding, padding);
	    else
	    	// строки с "|" в начале - заголовки групп
	    	if(text.startsWith("|"))
		    {
	    		// Example: "|Sports" is shown as "SPORTS".
	    		text = text.substring(1).toUpperCase();
			    view.setPadding(padding, left_up_padding, padding, down_padding);
			    view.setTextColor(Color.GRAY);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 * font_scale);
				view.setTypeface(Typeface.create("arial", Typeface.BOLD));
				// A clickable row takes its own touches, so tapping a header does not choose it as
				// the spinner's selection.
				view.setClickable(true);
		    }
	    view.setText(text.toString());
		return view;
	}
	
}
