/*
 * Holds one PopupWindow and the window manager for subclasses. preShow sets the window's size and
 * touch behaviour, and the other methods pass straight through to the window.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of QuickAction: a focusable PopupWindow that closes on an outside touch.
 */
public class PopupWindows {
	protected PopupWindow mWindow;
	protected WindowManager mWindowManager;

	public PopupWindows(Context context) {
		mWindow = new PopupWindow(context);
		// Kept for subclasses; nothing in this class uses it.
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Called before showing: the window wraps its content.
	 */
	protected void preShow() {
		// A transparent background lets the window close on a touch outside it.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		// Focusable, so the popup takes key input and the Back key closes it.
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	public void setContentView(View root) {
		mWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
