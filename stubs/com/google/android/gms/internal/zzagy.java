// Stand-in for the Google Play services internal helper com.google.android.gms.internal.zzagy
// (only runOnUiThread: runs the task on the main looper).
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class zzagy {

	public static void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
