/*
 * Abstract base for list row views, holding the shown DComponent and a context that subclasses
 * assign.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

public abstract class DItem extends RelativeLayout {
	protected DComponent component;
	Context context;

	public DItem(Context context) {
		super(context);
	}
	
	/**
	 * Drops both references. getType reads the component, so setComponent must run before the row
	 * is used again.
	 */
	public void Recucle(){
		context = null;
		component = null;
	}
	public DComponent getComponent(){return component;}
	public int getType(){return component.getType();}
	public abstract void setComponent(DComponent component);
	public abstract boolean isLocked();
	public abstract void startAnimation();
	public abstract void stopAnimation();
	public abstract void setImage(final Bitmap bitmap);
}
