/*
 * Declares only the calls the canvas makes on a banner; each concrete banner is a LinearLayout
 * that builds its own content and decides what Start, resume, pause and destroy do.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Ad banner shown at the bottom of the canvas while the full version is not bought. The canvas
 * places it with getParams(), calls Start() once it is laid out, and passes on resume, pause and
 * destroy.
 */
public abstract class DjazBaner extends LinearLayout {

	public DjazBaner(Context context) {
		super(context);
	}

	public abstract RelativeLayout.LayoutParams getParams();

	public abstract void Start();

	public abstract void resume();

	public abstract void pause();

	public abstract void destroy();
}
