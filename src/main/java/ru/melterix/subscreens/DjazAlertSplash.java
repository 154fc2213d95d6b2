/*
 * Shows toast messages placed at the top, bottom or centre of the screen, keeping the latest toast
 * and timer in static fields so cancel() and Recucle() can stop them later.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import ru.melterix.common.DjazCommon;

public class DjazAlertSplash {

	private static Toast toast;
	private static CountDownTimer timer;
	
	/**
	 * Duration 0 gives a single short toast.
	 */
	public static void show(Context context, String message, int gravity) {
		show(context, message, gravity, 0);
	}
	
	public static void show(Context context, String message, int gravity, int duration) {
		if( context == null ) return;

        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		// Bottom toasts sit 38 dp above the edge; a gravity other than TOP, BOTTOM or CENTER keeps
		// the toast's default position.
		int bottomOffset = DjazCommon.dpToPx(38, context);
		toast.setText(message);
		if( gravity == Gravity.TOP ) toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		else if( gravity == Gravity.BOTTOM ) toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, bottomOffset);
		else if( gravity == Gravity.CENTER ) toast.setGravity(gravity, 0, 0);
		TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
		if( v != null) v.setGravity(Gravity.CENTER);

		// Values 0 and 1 match Toast.LENGTH_SHORT and Toast.LENGTH_LONG and are passed straight
		// through.
		if( duration < 2 ) {
			toast.setDuration(duration);
			toast.show();
		} else {
			// Longer durations keep re-showing the toast every second
			timer = new CountDownTimer(duration*2000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					toast.show();
				}

				@Override
				public void onFinish() {
					toast.show();
				}
			}.start();
		}
	   }

	public static void cancel(){
		if( timer != null ) timer.cancel();
		if( toast != null ) {
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.cancel();
		}
	}

	/**
	 * Stops the timer and drops the toast reference without hiding it, so a later cancel() has no
	 * toast to hide.
	 */
	public static void Recucle(){
		if( timer != null ) timer.cancel();
		toast = null;
	}

	
}
