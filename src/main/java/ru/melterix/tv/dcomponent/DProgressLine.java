/*
 * A TextView that paints a progress indicator beneath its text on every draw while the current
 * calendar time lies inside the component's start and stop window.
 */
package ru.melterix.tv.dcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.tv.calendars.DjazCalendar;

@SuppressLint("ViewConstructor")
public class DProgressLine extends TextView {

	Context context;
	DComponent component;
	
	public DProgressLine(Context _context, DComponent _component) {
		super(_context);

		context = _context;
		component = _component;
	}
	
	@Override
	protected void onDraw(Canvas canvas){

		long CurrSeconds = DjazCalendar.getInstance().getCurrentSeconds();

		// The window is half-open: with start 100 and stop 200, progress is drawn from 100 through
		// 199 and not at 200.
		if (CurrSeconds >= component.getStart() && CurrSeconds < component.getStop()) {
			setSelected(false);
			DjazCommon.drawProgress(context, component, CurrSeconds, canvas, 2);
		}
		
		// Progress is painted before super.onDraw, so the text is drawn on top of it.
		super.onDraw(canvas);
	}
	
}
