/*
 * Replaces Toast.makeText in Robolectric tests that use this shadow: each call builds a new Toast
 * whose view is a LinearLayout holding the one message TextView, and the text and duration are put
 * on the toast itself, not on that TextView.
 */
package ru.melterix.tv;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's text toast: on a device with the app's target SDK a text toast carries a view with the
 * TextView android.R.id.message, which DjazAlertSplash reads. Robolectric's own shadow gives none.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = new Toast(context);
		LinearLayout layout = new LinearLayout(context);
		TextView message = new TextView(context);
		message.setId(android.R.id.message);
		layout.addView(message);
		toast.setView(layout);
		toast.setText(text);
		toast.setDuration(duration);
		return toast;
	}
}
