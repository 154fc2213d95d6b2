/*
 * Builds a settings row with an optional title, a value label and a SeekBar whose positions index
 * into the items array. Slider moves go to the caller's listener, which updates the label and
 * position through setProgressText and setProgressIndex. For the "Часовой пояс" title a checkbox
 * is added, and checking it disables the bar and switches the label to the disabled color. Both
 * label colors are sampled by drawing a throwaway SeekBar's progress drawable into a 2x2 bitmap.
 */
package ru.melterix.tv.dcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableWrapper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;

@SuppressLint("ViewConstructor")
public class DSeekLine extends LinearLayout {

	private int enable_color;
	private int disable_color;
	/**
	 * Mirrors the checkbox. It is set by the checkbox listener and at the end of the constructor
	 * from the config flag, and stays false for rows without a checkbox.
	 */
	private boolean isChecked;

	/**
	 * Конструктор создания набора текст-полоска
	 * @param _context
	 * @param title Наименование линии
	 * @param id ID компонента
	 * @param items Набор текстовых значений
	 * @param val Набор значений
	 * @param index Индекс текущего значения
	 * @param seek_change_listener Событие перемещения ползунка
	 */
	
	public DSeekLine(Context _context, String title, int id, String[] items,
			int[] val, int index, SeekBar.OnSeekBarChangeListener seek_change_listener) {
		super(_context);
		
		setOrientation(VERTICAL);
		setId(id);
		
		int padding = DjazCommon.dpToPx(16, _context);
		setPadding(padding, 0, padding, 0);

		LinearLayout cont = new LinearLayout(_context);

		cont.setOrientation(HORIZONTAL);
		cont.setPadding(0, padding, 0, padding);
		cont.setGravity(Gravity.CENTER);
		
		CompoundButton.OnCheckedChangeListener cb_listener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				DSeekLine.this.isChecked = isChecked;
				
				// Checked locks the bar and greys the label; unchecked re-enables both.
				if (DSeekLine.this.isChecked) {
					DSeekLine.this.SeekChangeText.setTextColor(DSeekLine.this.disable_color);
					DSeekLine.this.bar.setEnabled(false);
				}
				else {
					DSeekLine.this.SeekChangeText.setTextColor(DSeekLine.this.enable_color);
					DSeekLine.this.bar.setEnabled(true);
				}
			}
		};
		
		if (title != null) {
			TextView tw = new TextView(_context);
			if (android.os.Build.VERSION.SDK_INT < 11) {
				tw.setTextColor(TvTheme.TEXT_COLOR); // for gingerbread
			}
			tw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tw.setPadding(0, padding, 0, 0);
			tw.setText(title);
			tw.setGravity(Gravity.LEFT);
			tw.setGravity(Gravity.BOTTOM);
			addView(tw);
		} else
			setPadding(padding, padding, padding, padding);

		// The checkbox is added only for this exact title, and the same test picks the final
		// enabled state at the end of the constructor.
		if (title != null && title.equals("Часовой пояс")) {
			
			LinearLayout cb_cont = new LinearLayout(_context);
			cb_cont.setPadding(padding/2, padding/4, 0, 0);
			addView(cb_cont);
			
			CheckBox cb = new CheckBox(_context);
			if (android.os.Build.VERSION.SDK_INT < 11) {
				cb.setTextColor(TvTheme.TEXT_COLOR); // for gingerbread
			}
			
			cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			cb.setText("Использовать часовой пояс телефона");
			// The initial state is applied before the listener is attached, so setChecked does not
			// reach SeekChangeText and bar, which are created later.
			cb.setChecked(TvConfig.getBool("113:auto_global_timeshift:Boolean:1"));
			cb.setOnCheckedChangeListener(cb_listener);
			cb_cont.addView(cb);
		}
		
		addView(cont);
		
		SeekChangeText =  new TextView(_context);
		SeekChangeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// index must be a valid position in items, because the label starts with items[index].
		SeekChangeText.setText(items[index]);
		SeekChangeText.setGravity(Gravity.END);
		
		// The label gets a fixed width, taken from the last item plus a space, so the bar beside
		// it keeps its position as the text changes.
		float w = SeekChangeText.getPaint().measureText(items[items.length-1]+" ");
		
		SeekChangeText.setLayoutParams(new LayoutParams((int)w, LayoutParams.WRAP_CONTENT));
		
		cont.addView(SeekChangeText);
				
		bar = new SeekBar(_context);
		bar.setId(id);
		// Bar positions 0 to items.length-1 map one-to-one onto items, e.g. 5 items give a maximum
		// of 4.
		bar.setMax(items.length-1);
		bar.setProgress(index);
		bar.setInterpolator(null);
		bar.setVisibility(VISIBLE);
		// The bar starts disabled and is enabled at the end only when the checkbox state allows
		// it.
		bar.setEnabled(false);
		bar.setOnSeekBarChangeListener(seek_change_listener);
		
		LayoutParams sl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		if (Build.VERSION.SDK_INT < 11) {
			sl.leftMargin = padding/2;
		}
		
		bar.setLayoutParams(sl);
		cont.addView(bar);

		// Sample bar used to read the enabled and disabled progress colors
		SeekBar tbar = new SeekBar(_context);
		tbar.setMax(10);
		// Progress at 9 of 10 fills the left side of the drawable, where the color is sampled.
		tbar.setProgress(9);

		
		Drawable d = null;
		
		// The progress layer is found by drawable type: a layer list, a support wrapper around a
		// layer list, or a state list's current drawable. For any other type d stays null and both
		// colors stay 0.
		if (tbar.getProgressDrawable() instanceof LayerDrawable) {
			LayerDrawable ld = (LayerDrawable)tbar.getProgressDrawable();
			d = ld.findDrawableByLayerId(android.R.id.progress);
		}
		else if (tbar.getProgressDrawable() instanceof DrawableWrapper) {
			DrawableWrapper dw = (DrawableWrapper)tbar.getProgressDrawable();
			
			if (dw.getWrappedDrawable() instanceof LayerDrawable) {
				LayerDrawable ld = (LayerDrawable)dw.getWrappedDrawable();
				d = ld.findDrawableByLayerId(android.R.id.progress);
			}
		}
		else if (tbar.getProgressDrawable() instanceof StateListDrawable) {

			StateListDrawable ld = (StateListDrawable)tbar.getProgressDrawable();
			d = ld.getCurrent();
		}
			
		if (d != null) {
	
			Bitmap bm = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bm);
			d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); 
			d.draw(canvas); 

			// The color is read from the left column, middle row of the 2x2 drawing.
			enable_color = bm.getPixel(0, bm.getHeight()/2);

			// The second sample disables the bar first and draws the whole progress drawable, so
			// the disabled color is read from that state.
			tbar.setEnabled(false);

			d = tbar.getProgressDrawable();
			
			bm = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bm);
			d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); 
			d.draw(canvas); 

			disable_color = bm.getPixel(0, bm.getHeight()/2);
			
			// The label starts in the disabled color and is switched below when the bar ends up
			// enabled.
			SeekChangeText.setTextColor(disable_color);
		}

		if (title != null && title.equals("Часовой пояс")) {

			// When the flag is true the checkbox starts checked, so the bar stays disabled and the
			// label keeps the disabled color.
			if (!TvConfig.getBool("113:auto_global_timeshift:Boolean:1")) {
				isChecked = false;
				SeekChangeText.setTextColor(enable_color);
				bar.setEnabled(true);
			}
			else {
				isChecked = true;
			}
		}
		else {
			SeekChangeText.setTextColor(enable_color);
			bar.setEnabled(true);
		}

	}
	
	public boolean isChecked() {
		return isChecked;
	}
	
	/**
	 * setProgressText and setProgressIndex are independent: one sets only the label, the other
	 * only the bar position.
	 */
	public void setProgressText(String txt) {
		SeekChangeText.setText(txt);
	}
	
	public void setProgressIndex (int index) {
		bar.setProgress(index);
	}

	public final TextView SeekChangeText;
	private SeekBar bar;
}
