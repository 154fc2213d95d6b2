/*
 * Produces an empty spacer row whose only effect is a minimum height taken from the component's
 * size. It draws nothing, and its DItem hooks are empty.
 */
package ru.melterix.tv.dcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import ru.melterix.common.DjazCommon;

@SuppressLint("ViewConstructor")
public class DNullLine extends DItem {

	public DNullLine(Context _context, DComponent _component) {
		super(_context);
		
		context = _context;
		component = _component;
		
		init();
	}

	public void init() {
		setOnClickListener(null);
		// getSize() is treated as dp, e.g. 8 gives 8dp in pixels, and setComponent reapplies it
		// for a new component.
		setMinimumHeight(DjazCommon.dpToPx(component.getSize(), context));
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
	public void setImage(Bitmap bm) {
		
	}

	@Override
	public void setComponent(DComponent component) {
		this.component = component;
		init();
	}

}
